/*
 * Shows one category's posts as a paged list. onCreate reads the category id and name from the
 * Intent, wires the RecyclerView to an adapter backed by listPost, and requests page 1. Each page
 * response appends posts to listPost and starts one vote request per post, and those responses
 * write likes and dislikes back into the same list objects. Scrolling down near the end asks for
 * the next page, guarded by isLoading; updateRecyclerView clears that flag, refreshes the adapter
 * and restores the remembered scroll position. Volley delivers every callback on the main thread,
 * so listPost is only touched there.
 */
package com.eltanex.memeapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eltanex.memeapp.Controllers.AdapterCategoriesposts;
import com.eltanex.memeapp.Model.categoriesposts;
import com.eltanex.memeapp.MySingleton;
import com.eltanex.memeapp.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPosts extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    AdapterCategoriesposts adapterPosts;
    private AVLoadingIndicatorView indicatorView;
    private ProgressBar progressBar;
    /**
     * Backing list shared with adapterPosts. It is changed in place (appended by page responses,
     * updated by vote responses), so every change is followed by notifyDataSetChanged.
     */
    private ArrayList<categoriesposts> listPost = new ArrayList<>();
    /**
     * Next page to request. It starts at 1 and advances only when a page response arrives, so a
     * failed request leaves it unchanged and the next scroll asks for the same page again.
     */
    private int PageNumber = 1;
    /**
     * First completely visible position seen during the last downward scroll; updateRecyclerView
     * scrolls back to it after each refresh so reloading does not move the list.
     */
    private int CurrentScrollPostion = 0;
    /**
     * Set when a next-page load is triggered from scrolling and cleared in updateRecyclerView;
     * while it is true, further scroll events start no requests.
     */
    private Boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_posts);

        Intent intent = getIntent();
        final String catid = intent.getStringExtra("catid");
        String catnam = intent.getStringExtra("catnam");

        TextView categoryNam = findViewById(R.id.tvnamCategorypost);
        ImageView imgback = findViewById(R.id.imgbackCategorypost);
        recyclerView = findViewById(R.id.recyclerCatpost);
        indicatorView = findViewById(R.id.aviCatpost);
        progressBar = findViewById(R.id.progresCategories);
        mLayoutManager = new LinearLayoutManager(this);
        adapterPosts = new AdapterCategoriesposts(this,listPost);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterPosts);
        recyclerView.getRecycledViewPool().clear();

        categoryNam.setText(catnam);
        // First page load; later pages come only from the scroll listener below.
        getCategoriesPosts(catid);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Load the next page when scrolling down near the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading) {
                    // Only downward scrolls (positive dy) can trigger a load.
                    if (dy > 0) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int StartedItems = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int LastItems = mLayoutManager.findLastCompletelyVisibleItemPosition();
                        CurrentScrollPostion = StartedItems;
                        // Example: with 30 posts loaded, 6 attached child views and the last
                        // completely visible item at 24, 6 + 24 = 30 reaches the total and the
                        // next page is fetched; at position 20 the sum is 26 and nothing happens.
                        if ((visibleItemCount + LastItems) >= totalItemCount) {
                            isLoading = true;
                            progressBar.setVisibility(View.VISIBLE);

                            getCategoriesPosts(catid);
                        }
                    }
                }
            }
        });

        // Scroll to the last item when the view shrinks
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A bottom smaller than oldBottom means the view lost height; layouts that grow or
                // stay the same are ignored.
                if (bottom < oldBottom) {
                    // The scroll is posted so it runs after the current layout pass rather than
                    // inside the layout callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                        }
                    });
                }
            }
        });
    }

    private void getCategoriesPosts(String catid){

        indicatorView.show();
        // Uri.encode percent-encodes the id so characters such as & or spaces cannot change the
        // query; each page holds up to 30 posts, and PageNumber picks which page.
        String url = "http://backend.example/api/post_paginate_cat.php?per_page=30&category_id="+Uri.encode(catid)+"&page="+PageNumber;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("EEE", "posts categories response   " + response);

                        try {
                            // Incremented before parsing, so a body that fails to parse still
                            // moves on to the next page.
                            PageNumber++;
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String postid = jsonObject.getString("post_id");
                                String Img_FEATURED;
                                // Images on the old host are served from the new one
                                if(jsonObject.getString("featured_img").contains("old-media.example")){
                                     Img_FEATURED = jsonObject.getString("featured_img").replace("old-media.example","media-host.example");

                                }
                                else{
                                     Img_FEATURED = jsonObject.getString("featured_img");
                                }

                                String postUrl = jsonObject.getString("post_url");

                                categoriesposts categoriespost = new categoriesposts();
                                categoriespost.setPostId(postid);
                                categoriespost.setPostImg(Img_FEATURED);
                                categoriespost.setPostUrl(postUrl);
                                listPost.add(categoriespost);
                                // Votes are fetched for each post right after it is added, so the
                                // matching entry is already in listPost when the vote response
                                // looks it up.
                                getVotings(postid,Img_FEATURED);

                            }
                            // One refresh after the whole page is appended; the vote responses
                            // refresh again as counts arrive.
                            updateRecyclerView();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The list is refreshed even on a parse failure, which also clears
                            // isLoading and hides the bottom progress bar so scrolling can retry.
                            updateRecyclerView();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            Log.i("EEE", "onErrorResponse: categories newsfeed   " + error.toString());
                            // On network failure the indicator is hidden and updateRecyclerView
                            // clears isLoading, while PageNumber stays as it was.
                            indicatorView.hide();
                            updateRecyclerView();
                    }
                });

        // Volley retry policy: 3000 ms initial timeout, at most 2 retries, and a backoff
        // multiplier of 2500 applied to the timeout on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                2,
                2500.0F));


        // Page requests go through the shared MySingleton queue, while vote requests each get
        // their own queue.
        MySingleton.getInstance(CategoryPosts.this).addToRequestQueue(stringRequest);
    }
    /**
     * Fetches the like and dislike counts for one post and copies them onto every listPost entry
     * whose id equals postid.
     */
    private void getVotings(final String postid,final String imgurl){
        // A new queue is made for each call; the finished listener below stops it once its single
        // request completes.
        RequestQueue queue = Volley.newRequestQueue(CategoryPosts.this);
        String url = "http://backend.example/api/voting.php?post_id="+Uri.encode(postid);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hides the indicator that getCategoriesPosts showed as soon as any vote
                        // response arrives.
                        indicatorView.hide();
                        Log.i("EEE", "get votes response   " + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String getlikes = jsonObject.getString("likes");
                                String getdis = jsonObject.getString("dislikes");
                                // Linear search over all loaded posts; if the same id appears more
                                // than once, every copy gets the counts.
                                for(int j = 0;j < listPost.size();j++){
                                  if(listPost.get(j).getPostId().equals(postid)){
                                      listPost.get(j).setLikes(getlikes);
                                      listPost.get(j).setDislike(getdis);
                                  }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateRecyclerView();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        indicatorView.hide();
                            Log.i("EEE", "onErrorResponse: votings   " + error.toString());
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                2,
                2500.0F));


        queue.add(stringRequest);
        // The finished listener runs for successful and failed requests alike, so the list
        // refreshes and this queue is stopped either way.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                updateRecyclerView();
                queue.stop();
            }
        });
    }
    /**
     * The single refresh point: it hides the bottom progress bar, re-enables scroll loading,
     * redraws from listPost and jumps back to CurrentScrollPostion.
     */
    private void updateRecyclerView() {
        progressBar.setVisibility(View.GONE);
        isLoading = false;
        adapterPosts.notifyDataSetChanged();
        recyclerView.getLayoutManager().scrollToPosition(CurrentScrollPostion);
    }
}
