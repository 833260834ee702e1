/*
 * Shows the comments of one post and lets the user submit a new one. onCreate takes the post id
 * from the Intent and the name and email that Login saved under the MyData preferences, then loads
 * the comment list at once. Loaded comments are parsed into Coments objects in listComnts and
 * shown through a newly built adapter. Sending a comment submits it with the stored name and email
 * and, on success, closes the screen without adding the comment to the list.
 */
package com.eltanex.memeapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.eltanex.memeapp.Controllers.Adaptercoments;
import com.eltanex.memeapp.Model.Coments;
import com.eltanex.memeapp.MySingleton;
import com.eltanex.memeapp.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsPost extends AppCompatActivity {

    private RecyclerView recyclerViewComnts ;
    /**
     * Cleared at the start of each load and refilled from the response before the adapter is
     * built.
     */
    private ArrayList<Coments> listComnts = new ArrayList<>();
    private AVLoadingIndicatorView indicatorView;
    private EditText editTextComent ;
    /**
     * Both reads default to an empty string when no login data is stored, and the values are sent
     * as they are with each comment.
     */
    private String usernam;
    private String useremail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_post);
        Intent intent = getIntent();
        final String idpost = intent.getStringExtra("postId");
        SharedPreferences perf = getSharedPreferences("MyData", MODE_PRIVATE);
        usernam = perf.getString("usernam", "");
        useremail = perf.getString("usernmail", "");
        recyclerViewComnts = findViewById(R.id.recyclerComents);
        indicatorView = findViewById(R.id.aviComents) ;
        editTextComent = findViewById(R.id.edComentpost);
        ImageView imgback = findViewById(R.id.imgbackCmntpost);
        ImageView imgSend = findViewById(R.id.imgsendComent);

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so it closes even when the text is
                // blank and nothing is sent.
                View views = getCurrentFocus();
                if (views != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(views.getWindowToken(), 0);
                }
                String yourcoments = editTextComent.getText().toString().trim();
                // Input that is only whitespace trims to empty and is ignored without a message.
                if (yourcoments.isEmpty()) {
                    return;
                }
                sendMycoment(yourcoments,idpost,usernam,useremail);
            }
        });
        getComents(idpost);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Submits one comment as a GET query; on success it tells the user the comment awaits approval
     * and finishes the activity.
     */
    private void sendMycoment(String yourcomments,String idpost,String uername,String useremail){
        indicatorView.show();
        // Each value goes through Uri.encode, so a comment like "a & b" is sent as a%20%26%20b and
        // cannot split into extra query parameters.
        String url = "http://backend.example/api/add_comment.php?post_id="+Uri.encode(idpost)+"&author_name="+Uri.encode(uername)+"&author_email="+Uri.encode(useremail)+"&content="+Uri.encode(yourcomments);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("EEE", "send comment response   " + response);
                        // Any successful response, whatever its body, counts as accepted;
                        // listComnts is left unchanged.
                        Toast.makeText(getBaseContext(),"Comment will be visible after approval" , Toast.LENGTH_SHORT).show();
                        indicatorView.hide();
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            indicatorView.hide();
                            // On failure the screen stays open, so the typed text remains in the
                            // field for another try.
                            Toast.makeText(getBaseContext(),"Something went wrong" , Toast.LENGTH_SHORT).show();
                            Log.i("EEE", "onErrorResponse: send somment   " + error.toString());

                    }
                });
        // Same retry policy as the loads: 3000 ms initial timeout, up to 2 retries, backoff
        // multiplier 2500.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                2,
                2500.0F));
        MySingleton.getInstance(CommentsPost.this).addToRequestQueue(stringRequest);



    }
    /**
     * Loads all comments for the post. The indicator is not shown here, but it is hidden when the
     * response or the error arrives.
     */
    private void getComents(String idpost){
        listComnts.clear();
        String url = "http://backend.example/api/comments.php?post_id="+Uri.encode(idpost);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("EEE", "commnets response   " + response);
                        indicatorView.hide();

                        try {

                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array only shows a toast and leaves the RecyclerView
                            // without an adapter.
                            if(jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String autor = jsonObject.getString("author_name");
                                    String comntxt = jsonObject.getString("content");
                                    Coments coments = new Coments();
                                    coments.setComentNam(autor);
                                    coments.setComentText(comntxt);
                                    listComnts.add(coments);
                                }
                                // The adapter is built once after all entries are parsed, not once
                                // per item.
                                recyclerComents();
                            }
                            else{
                                Toast.makeText(CommentsPost.this,"No comments added",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged; entries parsed before the exception
                            // are not displayed because recyclerComents is not reached.
                            e.printStackTrace();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        indicatorView.hide();

                            Log.i("EEE", "onErrorResponse: newsfeed   " + error.toString());

                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                2,
                2500.0F));
        MySingleton.getInstance(CommentsPost.this).addToRequestQueue(stringRequest);
    }
    /**
     * Attaches a new Adaptercoments over listComnts and a new layout manager each time it is
     * called.
     */
    private void recyclerComents(){

        Adaptercoments adaptercoments = new Adaptercoments(CommentsPost.this,listComnts);
        // One span in vertical orientation lays the comments out as a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewComnts.setLayoutManager(staggeredGridLayoutManager);

        recyclerViewComnts.setAdapter(adaptercoments);
    }
}
