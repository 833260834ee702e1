/*
 * Builds the main screen: a horizontal strip of categories above a vertical feed of posts. Each
 * adapter is handed a list that the activity keeps and shares by reference. onCreate wires both
 * adapters, then sends two independent GET requests through the shared Volley queue. Each response
 * is parsed as a JSON array, appended to its list, and the adapter is told to redraw. Network
 * errors and bad JSON are only logged, so a failed request leaves its list as it was. Permission
 * results are handed on to the posts adapter.
 */
package com.eltanex.memeapp.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.eltanex.memeapp.Controllers.AdapterCategories;
import com.eltanex.memeapp.Controllers.AdapterPosts;
import com.eltanex.memeapp.Model.Categories;
import com.eltanex.memeapp.Model.posts;
import com.eltanex.memeapp.MySingleton;
import com.eltanex.memeapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private AdapterCategories adapterCategories;
    private AdapterPosts adapterPosts;
    /**
     * The adapters hold these same list objects, so the callbacks only add to them and then
     * notify. Replacing a list object would detach it from its adapter.
     */
    private ArrayList<Categories> listCategories = new ArrayList<>();
    private ArrayList<posts> listPost = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView recyclerCategories = findViewById(R.id.recyclerCategories);
        RecyclerView recyclerPosts = findViewById(R.id.recyclerPosts);
        // Both adapters exist before any request is queued, and Volley delivers responses on the
        // main thread after onCreate returns, so the callbacks find them set.
        adapterCategories = new AdapterCategories(this, listCategories);
        adapterPosts = new AdapterPosts(this, listPost);
        recyclerCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerCategories.setAdapter(adapterCategories);
        recyclerPosts.setLayoutManager(new LinearLayoutManager(this));
        recyclerPosts.setAdapter(adapterPosts);

        // The two requests are independent and may finish in either order; neither list waits for
        // the other.
        getCategories();
        getPosts();
    }

    private void getCategories(){
        String url = "http://backend.example/api/categories.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("EEE", "categories response   " + response);
                        try {
                            // The body must be a top-level JSON array. An object missing any of
                            // the three keys throws JSONException, which ends the loop at that
                            // object and skips the notify below.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Categories categories = new Categories();
                                categories.setCatId(jsonObject.getString("category_id"));
                                categories.setCatNam(jsonObject.getString("name"));
                                categories.setCatPostcount(jsonObject.getString("count"));
                                listCategories.add(categories);
                            }
                            // This runs once after the loop rather than per item, and redraws the
                            // whole list.
                            adapterCategories.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("EEE", "onErrorResponse: categories   " + error.toString());
                    }
                });
        // The first try waits 3000 ms, with up to 2 retries. Volley adds timeout × 2.5 before each
        // retry, so the timeouts run 3000, then 10500, then 36750 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2500.0F));
        MySingleton.getInstance(MainActivity.this).addToRequestQueue(stringRequest);
    }

    private void getPosts(){
        // Only the first page of 30 posts is asked for; the page number and size are fixed in the
        // query string.
        String url = "http://backend.example/api/post_paginate.php?per_page=30&page=1";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("EEE", "posts response   " + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                posts post = new posts();
                                // The JSON keys differ from the setters: featured_img fills
                                // postImg, post_url fills postUrl and dislikes fills dislike.
                                post.setPostId(jsonObject.getString("post_id"));
                                post.setPostImg(jsonObject.getString("featured_img"));
                                post.setPostUrl(jsonObject.getString("post_url"));
                                post.setLikes(jsonObject.getString("likes"));
                                post.setDislike(jsonObject.getString("dislikes"));
                                listPost.add(post);
                            }
                            adapterPosts.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("EEE", "onErrorResponse: newsfeed   " + error.toString());
                    }
                });
        // Same retry schedule as the categories request: 3000, 10500, then 36750 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2500.0F));
        MySingleton.getInstance(MainActivity.this).addToRequestQueue(stringRequest);
    }

    // AdapterPosts asks for the storage permission through this activity; the share resumes there.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, so the framework's own handling still happens. adapterPosts is set in
        // onCreate, so it exists before any result can arrive.
        adapterPosts.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
