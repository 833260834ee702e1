/*
 * Shows a category's posts in a RecyclerView with a banner ad row placed among them, so adapter
 * positions and list indexes differ. getItemViewType marks every nonzero multiple of five as an
 * ad, getRealPosition turns the other positions back into listPost indexes, and getItemCount adds
 * the ad rows to the post count; all three depend on LIST_AD_DELTA. Each post row loads its image
 * with Picasso and wires its buttons. Votes go out as Volley GET requests, the image and comment
 * buttons open other activities with the post's data, the menu copies the image URL, and share
 * downloads the image with Glide and hands it to a share chooser.
 */
package com.eltanex.memeapp.Controllers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltanex.memeapp.Model.categoriesposts;
import com.eltanex.memeapp.MySingleton;
import com.eltanex.memeapp.R;
import com.eltanex.memeapp.activity.CommentsPost;
import com.eltanex.memeapp.activity.ShowImage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the permission callback only adds onRequestPermissionsResult, which reacts to
 * storagePermission's request code.
 */
public class AdapterCategoriesposts extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback{
    private ArrayList<categoriesposts> listPost= new ArrayList<>();
    /**
     * Adapter positions that are nonzero multiples of this value are ad rows.
     */
    private static final int LIST_AD_DELTA = 5;
    /**
     * View type ids returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder, so the two values must differ.
     */
    private final int Ad_type=1;
    private final int Content_type= 2;
    private Context context;private int storagePermission =101;

    public AdapterCategoriesposts(Context context, ArrayList<categoriesposts> listPost) {
        this.context = context;
        this.listPost=listPost;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is excluded so the list opens with a post. With a delta of 5, rows 0 to 4 and
        // 6 to 9 are posts and rows 5, 10 and 15 are ads.
        if (position > 0 && (position % LIST_AD_DELTA == 0)) {
            return Ad_type;
        }else {
            return Content_type;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two below, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        View itemlayoutview=null;
        LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
        switch (viewType){
            case Content_type :
                itemlayoutview=  layoutInflater.inflate(R.layout.postslayout, parent, false);
                viewHolder=new PostsImages(itemlayoutview);
                break;
            case Ad_type:
                itemlayoutview=  layoutInflater.inflate(R.layout.layout_bannerads, parent, false);
                viewHolder=new AdsBanner(itemlayoutview);
                break;
        }

        return viewHolder;
    }

    // Maps an adapter position to its index in listPost, skipping the ad slots
    private int getRealPosition(int position) {
        // Subtracts the ad rows at or before this position. For example, at position 11 it gives
        // 11 - 11/5 = 9, because ads fill rows 5 and 10. It is only meaningful for post rows.
        return position - position / LIST_AD_DELTA;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The case is picked from the position, so the cast below holds only while getItemViewType
        // gives the same type as when this holder was created.
        switch (getItemViewType(position)) {
            case Content_type:

                final PostsImages holder=(PostsImages)viewHolder;
                // fit() sizes the image to the ImageView, and the giphy drawable shows until the
                // download finishes.
                Picasso.with(context)
                        .load(listPost.get( getRealPosition(position) ).getPostImg())
                        .fit()
                        .placeholder(R.drawable.giphy)
                        .into(holder.imageViewPost);
                // Likes and dislikes go straight into setText as strings; the vote handlers parse
                // them back to numbers.
                holder.textViewUp.setText(listPost.get( getRealPosition(position) ).getLikes());
                holder.textViewDown.setText(listPost.get( getRealPosition(position) ).getDislike());

                holder.imageViewUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int countupvote;
                        // The shown count becomes the stored count plus one, while the list entry
                        // keeps its old value, so a rebind shows the stored count again. A
                        // non-numeric count makes parseInt throw NumberFormatException.
                        countupvote= Integer.parseInt(listPost.get(getRealPosition(position)).getLikes())+1;
                        holder.textViewUp.setText(String.valueOf(countupvote));
                        // Vote type 1 is an up vote; the down button sends -1 through the same
                        // method.
                        votePost(listPost.get( getRealPosition(position) ).getPostId(), 1,holder.progressBar);
                    }
                });

                holder.imageViewDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int countdownvote;
                        countdownvote= Integer.parseInt(listPost.get(getRealPosition(position)).getDislike())+1;
                        holder.textViewDown.setText(String.valueOf(countdownvote));
                        votePost(listPost.get( getRealPosition(position) ).getPostId(), -1,holder.progressBar);
                    }
                });

                holder.imageViewPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent= new Intent(context, ShowImage.class);
                        // ShowImage receives the image URL as "imgpost" and the post id as
                        // "postId".
                        intent.putExtra("imgpost",listPost.get( getRealPosition(position) ).getPostImg());
                        intent.putExtra("postId",listPost.get( getRealPosition(position) ).getPostId());
                        context.startActivity(intent);
                    }
                });

                holder.imageViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popupMenuStyle);
                        PopupMenu popupMenu = new PopupMenu(ctw, v);
                        popupMenu.getMenuInflater().inflate(R.menu.imagoptions, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Only the copylink item acts, but returning true marks every
                                    // item click as handled.
                                    if (item.getItemId() == R.id.copylink) {
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Copies the post's image URL, not the image, as plain
                                        // text under the label "link".
                                        ClipData clip = ClipData.newPlainText("link", listPost.get( getRealPosition(position) ).getPostImg());
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                                }
                            });
                        popupMenu.show();
                    }
                });

                holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Glide decodes the image to a 300 by 300 bitmap and skips both the memory
                        // and disk caches, so every share downloads the image again.
                        Glide.with(context)
                                .load(listPost.get( getRealPosition(position) ).getPostImg())
                                .asBitmap()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new SimpleTarget<Bitmap>(300, 300) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                        Intent iShare=new Intent(Intent.ACTION_SEND);
                                        // insertImage writes the bitmap into the device's media
                                        // store, so each share adds a new gallery image. Its URI
                                        // is what gets shared; it is null when the store refuses it.
                                        String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"",null);
                                        if (imageUri == null) {
                                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        iShare.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                                        iShare.setType("image/*");
                                        context.startActivity(Intent.createChooser(iShare, "Share image via..."));
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        super.onLoadFailed(e, errorDrawable);
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        // Shown as the download begins, since the chooser opens
                                        // only after the bitmap arrives.
                                        Toast.makeText(context, "a moment", Toast.LENGTH_SHORT).show();
                                        super.onLoadStarted(placeholder);
                                    }
                                });
                    }

                });

                holder.imageViewComent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent commentinet=new Intent(context, CommentsPost.class);
                        // The comments screen gets only the post id.
                        commentinet.putExtra("postId",listPost.get( getRealPosition(position) ).getPostId());
                        context.startActivity(commentinet);
                    }
                });

                break;

            // Ad rows need no binding because AdsBanner requests its ad once, in its constructor.
            case Ad_type:


                break;

            default:

                break;

        }

    }

    /********** ViewHolder Content ************/
    class PostsImages extends RecyclerView.ViewHolder {

        /**
         * Views of one postslayout row, found once when the holder is built so binding does not
         * search the view tree.
         */
        private ImageView imageViewPost;
        private ImageView imageViewComent;
        private ImageView imageViewShare; private ImageView imageViewUp; private ImageView imageViewDown; private ImageView imageViewMore;
        private TextView textViewUp;    private TextView textViewDown;
        private ProgressBar progressBar;

        PostsImages(View itemLayoutView) {
            super(itemLayoutView);
            imageViewPost = itemLayoutView.findViewById(R.id.imgPostslayout);
            imageViewComent = itemLayoutView.findViewById(R.id.imgcomentPostlayout);
            imageViewShare = itemLayoutView.findViewById(R.id.imgsharePostlayout);
            imageViewUp = itemLayoutView.findViewById(R.id.imgupShowimg);
            imageViewDown = itemLayoutView.findViewById(R.id.imgdownShowimg);
            imageViewMore = itemLayoutView.findViewById(R.id.imgmorePostslayout);

            textViewUp = itemLayoutView.findViewById(R.id.tvupShowimg);
            textViewDown = itemLayoutView.findViewById(R.id.tvdownShowimg);

            progressBar = itemLayoutView.findViewById(R.id.progresPostlayout);
        }}


    /********** ViewHolder ADS ************/
    class AdsBanner extends RecyclerView.ViewHolder {
        AdView mAdView;
        AdsBanner(View itemLayoutView) {
            super(itemLayoutView);

            // A new ad request is built and loaded whenever an ad holder is created. A recycled ad
            // holder keeps the ad it already has, since binding does nothing for ads.
            mAdView = itemLayoutView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    private void votePost(String postID,int votetype,final ProgressBar progressBar) {
        // The bar appears before the request, and both the success and error listeners hide it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        // The vote travels as GET query parameters: post_id, added unencoded, and type, which is 1
        // or -1.
        String surl="http://memeapp.example/api/edit_voting.php?post_id="+postID+"&type="+votetype;

        StringRequest stringRequest=new StringRequest(Request.Method.GET, surl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply must parse as a JSON object with a "result" field, but that
                        // value is discarded and a JSON error is only printed. Either way the row
                        // keeps the count the click already showed.
                        progressBar.setVisibility(View.GONE);
                        Log.i("EEE", "get votes response   " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getString("result");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged, so the raised count shown on the row stays.
                progressBar.setVisibility(View.GONE);
                Log.i("EEE", "onErrorResponse: votings   " + error.toString());
            }
        });

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2500f));
        // With the retry policy above, Volley waits 3000 ms, then retries twice, and each retry
        // grows the timeout by 2.5 times its current value. The request then joins the queue kept
        // by MySingleton.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    @Override
    public int getItemCount() {
        // Adds one ad slot before each further group of up to four posts after the first five,
        // that is (size - 5) / 4 rounded up, only when there are more than five. For example,
        // 14 posts give 3 ads and 17 rows, with ads at 5, 10 and 15. Five posts give five rows
        // and no ad. An empty list gives zero rows.
        int itemCount=0;
        // Above five posts, (size - 2) / 4 equals (size - 5) / 4 rounded up. For example, 6 posts
        // give 4/4 = 1 ad and 7 rows, with the ad at 5 and the sixth post at 6.
        if(listPost.size()>0&& listPost.size()>LIST_AD_DELTA){
            itemCount=(listPost.size()-2)/(LIST_AD_DELTA-1);
        }
        itemCount+=listPost.size();
        return itemCount;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is handled; if its first result is not granted, a toast is shown
        // and nothing else changes.
        if (requestCode == storagePermission) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Give Permissions to share images", Toast.LENGTH_SHORT).show();
            }
        }
    }



}
