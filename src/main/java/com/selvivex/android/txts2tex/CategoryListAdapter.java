/*
 * Shows a list of strings as draggable rows and mirrors their order into the items content
 * provider as level-0 records whose text is "category|item". Binding sets each row's text and
 * attaches a touch listener to the drag handle. When the storage check passes and a press begins,
 * that listener hands the holder to the ViewHolderBinder; when the check fails, it shows a warning
 * dialog instead. A reported move reaches onRowMoved, which deletes the list's stored records,
 * reorders the in-memory list and re-inserts every record one by one in list order. onRowSelected
 * and onRowClear colour the row while it is dragged.
 */
package com.selvivex.android.txts2tex;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.tex.ViewHolderBinder;
import app.tex.StorageUtils;

import java.util.Collections;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>  implements TabTouchCallback.TabTouchListener {
	
	private final ViewHolderBinder dragHelper;
	private final Context context;
	/**
	 * The list passed in by the caller; onRowMoved reorders it in place, so the caller sees the
	 * new order too.
	 */
	private List<String> items;
	private LayoutInflater inflater;
	private OnCategoryClickListener listener;
	/**
	 * Joins category and item into the one stored text, e.g. "Work" and "Call" become "Work|Call".
	 */
	private static String SEPARATOR = "|";
    /**
     * Prefix for every record this adapter writes or deletes; it is set once at construction.
     */
    private String category;
	
	CategoryListAdapter(Context context, List<String> items, String category, ViewHolderBinder dragHelper) {
		this.dragHelper = dragHelper;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.category = category;
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.tab_row_item, parent, false);
		return new CategoryViewHolder(view);
	}

	/**
	 * Inserts one level-0 row with an empty note and does not look for an existing row, so calling
	 * it twice with the same pair stores two rows.
	 */
	public void addItem(String category, String item) {
		ContentValues cv = new ContentValues();
    	cv.put("item", category + SEPARATOR + item); 
    	cv.put("note", "");
    	cv.put("level", 0);
    	context.getContentResolver().insert(ItemProvider.CONTENT_URI, cv);
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		final String item = items.get(position);
		holder.titleView.setText(item);
		// The listener returns false, so the touch is not consumed and the row's own handlers
		// still receive it.
		holder.handleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/*
				  Show dialog warning user if external storage space
				  is running low, asking user to free up space
				  on device
				 */
				if (!StorageUtils.hasFreeDataSpaceAlt()) { //-- check if storage has overflown
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getResources().getString(R.string.not_enough_storage));
					// The OK handler is empty and the dialog is not cancelable, so pressing OK is
					// the only way to dismiss it.
					builder.setMessage("Free up space on your device!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setCancelable(false);
					final AlertDialog alert = builder.create();
					alert.show();
				} else {
					// A drag starts only on the initial press; later move and up events of the
					// same gesture do nothing here.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						dragHelper.bind(holder);
					}
				}
				return false;
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	    TextView titleView;
		ImageView handleView;
		View rowView;
		CategoryViewHolder(View rowView) {
			super(rowView);
			this.rowView = rowView;
			titleView = rowView.findViewById(R.id.tvAnimalName);
			handleView = rowView.findViewById(R.id.imageView);
			rowView.setOnClickListener(this);
		}
        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and that value is passed on unchanged.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
	}

	public interface OnCategoryClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Deletes every level-0 row whose text exactly equals category|item, duplicates included; rows
	 * with the same text at other levels stay.
	 */
	public void removeItem(String category, String item) {
		String cont_user = "content://com.selvivex.android.txts2tex.provider.Level/items";
		Uri uri = Uri.parse(cont_user);		
		context.getContentResolver().delete(uri, "item=?" + " AND " + "level=?", 
				new String[] {category + SEPARATOR + item, "0"});
	}

    
	@Override
	public void onRowMoved(int fromPosition, int toPosition) {
		int last = items.size() - 1;
        // All old records are removed while items still holds the old order; the delete matches by
        // text, so the loop order does not matter.
        for (int i = 0; i <= last; i++) { //-- remove former items
			removeItem(category, items.get(i));
		}
		if (fromPosition < toPosition) {	       	 
       	 // Adjacent swaps carry the moved element along; moving 0 to 2 on [A,B,C,D] swaps 0↔1,
       	 // then 1↔2, giving [B,C,A,D].
       	 for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(items, i, i + 1);
			}
		} else { 
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(items, i, i - 1);
			}
		}
		for (int i = 0; i <= last; i++) { 
			addItem(category, items.get(i));
		}
		// Tells RecyclerView that only this row moved, so it can animate it without rebinding the
		// whole list.
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public void onRowClear(CategoryViewHolder holder) {
        // Restores the normal background once the drag ends.
        holder.rowView.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onRowSelected(CategoryViewHolder holder) {
        // Grey background marks the row being dragged.
        holder.rowView.setBackgroundColor(Color.GRAY);
	}
}
