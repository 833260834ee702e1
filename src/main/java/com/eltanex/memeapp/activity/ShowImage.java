/*
 * Shows one image full screen. onCreate loads the address from the intent's imgpost extra with
 * Glide and shows R.drawable.giphy until the image arrives.
 */
package com.eltanex.memeapp.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.eltanex.memeapp.R;

public class ShowImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        ImageView imageView = findViewById(R.id.imgShowimage);
        Glide.with(this).load(getIntent().getStringExtra("imgpost")).placeholder(R.drawable.giphy).into(imageView);
    }
}
