package com.selvivex.android.txts2tex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows each string of the list as one row. The list reference is kept, not copied, so the
 * caller's later changes appear once the adapter is notified.
 */
public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    private List<String> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    // data is passed into the constructor
    TextListAdapter(Context context, List<String> listItems) {
        this.inflater = LayoutInflater.from(context);
        this.items = listItems;
    }

    // inflates the row layout from xml when needed
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. Passing the parent
        // still gives the row the right layout params.
        View view = inflater.inflate(R.layout.recyclerview_row, parent, false);
        return new TextViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        String text = items.get(position);
        holder.textView.setText(text);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvAnimalName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While no listener is set, row clicks do nothing.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    // callback for row clicks
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
