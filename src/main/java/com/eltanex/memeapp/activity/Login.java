/*
 * Entry screen that asks for a name and an optional email and stores them in the MyData
 * preferences, where CommentsPost reads them for the author fields. If a name is already stored,
 * onCreate opens MainActivity straight away and finishes this screen.
 */
package com.eltanex.memeapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eltanex.memeapp.R;
import com.google.android.material.textfield.TextInputEditText;

public class Login extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences perf = getSharedPreferences("MyData", MODE_PRIVATE);
        final String usernam = perf.getString("usernam", "");

        // A stored non-empty name counts as logged in; the empty-string default keeps a first
        // launch on this screen.
        if(!usernam.isEmpty() && usernam != null){

            Intent intent = new Intent(Login.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        final TextInputEditText editTextNam  = findViewById(R.id.editnameLogin);
        final TextInputEditText editTextEmail  = findViewById(R.id.editemailLogin);
        final Button btnlgin  = findViewById(R.id.btnLogin);

        btnlgin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              String  nam  = editTextNam.getText().toString().trim();
                String  email  = editTextEmail.getText().toString().trim();
                // The name is required; an empty entry only shows a toast and the user stays here.
                if(nam.isEmpty()){
                    Toast.makeText(getBaseContext() , "Please Enter Your Name ......",Toast.LENGTH_SHORT).show();
                }
                else{
                    SharedPreferences.Editor edit = perf.edit();
                    edit.putString("usernam", nam);
                    // The email is optional; when it is blank a fixed fallback address is stored,
                    // so the usernmail key always holds a value for comment submissions.
                    if(email.length() > 0){
                        edit.putString("usernmail", email);
                        Log.d("email ha ", email );
                    }
                    else{

                        Log.d("email  nae ha " , email );
                        edit.putString("usernmail", "app@media-host.example");
                    }

                    // apply writes the edits to disk in the background, but later reads of these
                    // preferences in this process already see the new values.
                    edit.apply();
                    Intent intent = new Intent(Login.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();

                }


            }
        });


        //end of onCreate
    }
}
