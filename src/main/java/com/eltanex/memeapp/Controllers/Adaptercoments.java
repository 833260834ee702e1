/*
 * Shows a list of comments, one row per entry of the supplied list, with each row showing the
 * commenter's name and the comment text in two TextViews looked up once per inflated row.
 */
package com.eltanex.memeapp.Controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltanex.memeapp.Model.Coments;
import com.eltanex.memeapp.R;

import java.util.ArrayList;

public class Adaptercoments extends RecyclerView.Adapter<Adaptercoments.ViewHolder> {

    /**
     * Set to the caller's list by reference in the constructor, so rows are read from that list.
     */
    private ArrayList<Coments> listComnts=new ArrayList<Coments>();



    private Context context;
public Adaptercoments(Context context,ArrayList<Coments> listComnts){
    this.context=context;
    this.listComnts=listComnts;

}
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.comentlayout,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textViewNam.setText(listComnts.get(position).getComentNam());
        holder.textViewText.setText(listComnts.get(position).getComentText());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly, with no extra rows.
        return listComnts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewNam,textViewText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewNam = itemView.findViewById(R.id.tvnamComentlayout);
            textViewText = itemView.findViewById(R.id.tvcomntComentlayout);
        }
    }
}
