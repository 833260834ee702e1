/*
 * Shows each category as a row with its name and its post count in parentheses, and opens
 * CategoryPosts for a tapped row, passing the category's id as "catid" and its name as "catnam".
 * The adapter keeps the list object it is given and reads it on every size query and bind, so rows
 * follow that list's current contents.
 */
package com.eltanex.memeapp.Controllers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltanex.memeapp.Model.Categories;
import com.eltanex.memeapp.R;
import com.eltanex.memeapp.activity.CategoryPosts;

import java.util.ArrayList;

public class AdapterCategories extends  RecyclerView.Adapter<AdapterCategories.ViewHolder>{
    private Context context;
    /**
     * The empty list is always replaced in the constructor, which stores the caller's list itself
     * rather than a copy.
     */
    private ArrayList<Categories> listCategories = new ArrayList<>();


    public AdapterCategories(Context context , ArrayList<Categories> listCategories) {
        this.context = context;
        this.listCategories=listCategories;
    }


    @Override
    public AdapterCategories.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categorieslayout, parent, false);
        // create view holder to hold reference
        return new  AdapterCategories.ViewHolder(itemLayoutView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder , final  int position) {
        //get element from your dataset of categories
        holder.textViewCatnam.setText(listCategories.get(position).getCatNam());
        // The count is joined into a string, so a count of 12 shows as "(12)".
        holder.textViewCatcount.setText("("+listCategories.get(position).getCatPostcount()+")");

        // The listener keeps this bind's position and reads the category at that index only when
        // the row is tapped.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the constructor's context, not from the tapped
                // view's.
                Intent intent = new Intent(context, CategoryPosts.class);
                intent.putExtra("catid",listCategories.get(position).getCatId());
                intent.putExtra("catnam",listCategories.get(position).getCatNam());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listCategories.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewCatnam;
        private TextView textViewCatcount;
        private LinearLayout linearLayout;
        public ViewHolder(View itemLayoutView) {

            super(itemLayoutView);
            // These ids must exist in categorieslayout, which onCreateViewHolder inflates for
            // every row.
            textViewCatnam = itemLayoutView.findViewById(R.id.tvCatglayout);
            textViewCatcount = itemLayoutView.findViewById(R.id.tvcountCatglayout);
            linearLayout = itemLayoutView.findViewById(R.id.linearCatglayout);

        }
    }

}
