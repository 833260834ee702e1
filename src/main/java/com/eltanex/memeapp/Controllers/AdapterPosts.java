/*
 * Feeds a RecyclerView with meme posts interleaved with banner ads: every fifth adapter position
 * after the first is an ad row, getRealPosition turns the other positions back into indices of the
 * post list, and getItemCount sizes the list to match. Binding a post row loads its image with
 * Glide and wires buttons that vote through a Volley request, open the image or comment screens
 * with the post id, copy the post link, or share the image. Sharing needs write-storage
 * permission; when that is missing, the tapped position is saved in positionR and
 * onRequestPermissionsResult resumes the share through loadIntent once the grant arrives.
 */
package com.eltanex.memeapp.Controllers;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.eltanex.memeapp.Model.posts;
import com.eltanex.memeapp.MySingleton;
import com.eltanex.memeapp.R;
import com.eltanex.memeapp.activity.CommentsPost;
import com.eltanex.memeapp.activity.ShowImage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterPosts extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set to the caller's list by reference in the constructor, so rows are read from that list;
     * the empty initial list is replaced there.
     */
    private ArrayList<posts> listPost=new ArrayList<posts>();

    private Context context;

    // Every LIST_AD_DELTA-th row (after the first) is a banner ad.
    private static final int LIST_AD_DELTA = 5;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int Ad_type=1;
    private final int Content_type=2;




    public AdapterPosts(Context context, ArrayList<posts>listPost){

        this.context=context;
        this.listPost=listPost;

    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a post; positions 5, 10, 15 and so on are ads.
        if (position > 0 && position % LIST_AD_DELTA == 0) {
            return Ad_type;
        }

        return Content_type;}
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case Ad_type:
               view=layoutInflater.inflate(R.layout.layout_bannerads,parent,false);
               vh= new AdsBanner(view);
                break;
            case Content_type:
               view=layoutInflater.inflate(R.layout.postslayout,parent,false);
               vh= new PostsImages(view);


                break;

        }
        return vh;
    }
    // Maps an adapter position to an index in listPost, skipping the ad rows.
    private int getRealPosition(int position) {
        // Each full block of five positions holds one ad, so position 6 maps to 6 - 1 = 5 and
        // position 11 to 11 - 2 = 9; ad positions are never passed here.
        return position - (position / LIST_AD_DELTA);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        // Ad rows need no binding here because their banner is requested in the AdsBanner
        // constructor.
        int viewType = getItemViewType(position);


        if (viewType == Content_type) {
            final PostsImages ItemHolder = (PostsImages) holder;
            // Clears any image a recycled holder still shows before the new load starts.
            ItemHolder.imageViewPost.setImageDrawable(null);
            // Loads a 300x300 center-cropped image with a placeholder; both listener methods
            // return false so Glide still applies its own result handling, and the progress bar is
            // hidden only on success.
            Glide.with(context).load(listPost.get(getRealPosition(position)).getPostImg())
                    .override(300, 300).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    ItemHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).placeholder(R.drawable.giphy).priority(Priority.IMMEDIATE).into(ItemHolder.imageViewPost);

            ItemHolder.textViewUp.setText(listPost.get(getRealPosition(position)).getLikes());
            ItemHolder.textViewDown.setText(listPost.get(getRealPosition(position)).getDislike());
            ItemHolder.imageViewUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the displayed count changes: it shows the model's like count plus one
                    // and is not stored back; parseInt throws if the count is not a decimal
                    // integer.
                    int upinteger = Integer.parseInt(listPost.get(getRealPosition(position)).getLikes()) + 1;
                    ItemHolder.textViewUp.setText(String.valueOf(upinteger));

                    // +1 votes up and -1 (below) votes down; votePost sends this value as the type
                    // parameter.
                    votePost(listPost.get(getRealPosition(position)).getPostId(), +1, ItemHolder.progressBar);
                }
            });
            ItemHolder.imageViewDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int dowmInteger = Integer.parseInt(listPost.get(getRealPosition(position)).getDislike()) + 1;
                    ItemHolder.textViewDown.setText(String.valueOf(dowmInteger));
                    votePost(listPost.get(getRealPosition(position)).getPostId(), -1, ItemHolder.progressBar);
                }
            });

            ItemHolder.imageViewPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent showimage = new Intent(context, ShowImage.class);
                    showimage.putExtra("imgpost", listPost.get(getRealPosition(position)).getPostImg());
                    showimage.putExtra("postId", listPost.get(getRealPosition(position)).getPostId());

                    context.startActivity(showimage);
                }
            });

            ItemHolder.imageViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    {
                        // The popup is themed with popupMenuStyle; only the copylink item has an
                        // action, and every item click is reported as handled.
                        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popupMenuStyle);
                        PopupMenu popup = new PopupMenu(ctw, view);
                        popup.getMenuInflater().inflate(R.menu.imagoptions, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                             public boolean onMenuItemClick(MenuItem item) {

                                                                 if (item.getItemId() == R.id.copylink) {
                                                                     ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                                     ClipData clip = ClipData.newPlainText("link", listPost.get(getRealPosition(position)).getPostUrl());
                                                                     clipboard.setPrimaryClip(clip);
                                                                     Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show();

                                                                 }
                                                                 return true;
                                                             }
                                                         }
                        );
                        popup.show();

                    }
                }
            });
            ItemHolder.imageViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so the share can resume once the permission is granted.
                    positionR=position;
                    // Without the grant, the request goes out with code storagePermission and the
                    // share waits for onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The adapter's context must be an Activity here; any other Context fails
                        // this cast.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermission);
                        Log.d("inside", "storagePermission");
                    } else {
                        loadIntent(position);
                    }
                }
            });


            ItemHolder.imageViewComent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent comentintent = new Intent(context, CommentsPost.class);
                    comentintent.putExtra("postId", listPost.get(getRealPosition(position)).getPostId());
                    context.startActivity(comentintent);
                }
            });
        }

    }
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int storagePermission=101;
    /**
     * Adapter position of the last share tap, read when the permission result comes back.
     */
    int positionR;

    private void loadIntent(int position) {

        // Decodes the post image as a 300x300 bitmap bypassing Glide's memory and disk caches,
        // saves it to the device's image store, and offers it through a share chooser.
        Glide.with(context).load(listPost.get(getRealPosition(position)).getPostImg()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>(300, 300) {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                // insertImage writes the bitmap as a new MediaStore image and returns its content
                // URI as a string, or null when the insert fails.
                String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), resource, "", null);
                if (imageUri == null) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                intent.setType("image/*");
                context.startActivity(Intent.createChooser(intent, "Share image via..."));
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                super.onLoadFailed(e, errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                // Shown as soon as the load begins, since the bitmap is fetched fresh on every
                // share.
                Toast.makeText(context, "a moment", Toast.LENGTH_SHORT).show();
                super.onLoadStarted(placeholder);
            }

        });

    }
    private void votePost(String postId,final int vote,final ProgressBar progressBar)
    {
        // The row's progress bar stays visible until Volley reports success or error.
        progressBar.setVisibility(View.VISIBLE);
        // Sends the post id and the vote as query parameters of a GET request.
        String url="http://api.example/api/edit_voting.php?post_id="+postId+"&type="+vote;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                Log.i("EEE", "get votes response   " + response);

                // The reply is expected to be JSON with a result key; a malformed body or a
                // missing key throws JSONException, which is only printed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.i("EEE", "onErrorResponse: votings   " + error.toString());

            }

        });
        // 3000 ms initial timeout, two retries, backoff multiplier 2.5: Volley grows the timeout
        // by 2.5 times itself per retry, giving 3000, 10500, then 36750 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2500.0F));
        // Queued on the shared request queue obtained from MySingleton.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);


    }
    /**
     * Holds the views of one post row, looked up once when the row is inflated.
     */
    class PostsImages extends RecyclerView.ViewHolder {
        private ImageView imageViewPost,imageViewComent,imageViewShare, imageViewUp, imageViewDown,imageViewMore;
        private TextView textViewUp, textViewDown;
        private ProgressBar progressBar;
        public PostsImages(@NonNull View itemView) {
            super(itemView);
            imageViewPost=itemView.findViewById(R.id.imgPostslayout);
            imageViewComent=itemView.findViewById(R.id.imgcomentPostlayout);
            imageViewShare=itemView.findViewById(R.id.imgsharePostlayout);
            imageViewUp = itemView.findViewById(R.id.imgupShowimg);
            imageViewDown = itemView.findViewById(R.id.imgdownShowimg);
            imageViewMore = itemView.findViewById(R.id.imgmorePostslayout);
            textViewUp = itemView.findViewById(R.id.tvupShowimg);
            textViewDown = itemView.findViewById(R.id.tvdownShowimg);
            progressBar=itemView.findViewById(R.id.progresPostlayout);
        }


    }


    /**
     * The ad is requested once per holder when it is created; rebinding a recycled ad row keeps
     * the banner it already loaded.
     */
    class AdsBanner extends RecyclerView.ViewHolder {

        AdView  mAdView;
        AdsBanner(View view) {
            super(view);
              mAdView = view.findViewById(R.id.adView);
           AdRequest adRequest = new AdRequest.Builder().build();
              mAdView.loadAd(adRequest);

        }

    }

    @Override
    public int getItemCount() {
        // With 10 posts count is (10 - 2) / 4 = 2, giving 12 rows with ads at 5 and 10; with 5 or
        // fewer posts no ad row is added.
        int count = 0;
        if (listPost.size() > 0 && listPost.size() > LIST_AD_DELTA) {
            // One ad before each further group of up to four posts: (size - 5) / 4 rounded up.
            count = (listPost.size() - 2) / (LIST_AD_DELTA - 1);
        }
        return (listPost.size() + count);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which Android delivers when the request is interrupted, is
        // ignored.
        if (requestCode == storagePermission && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadIntent(positionR);
            }
        }
    }
}
