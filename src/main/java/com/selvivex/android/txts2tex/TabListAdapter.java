/*
 * Shows the top-level list of strings as draggable rows, each mirrored as a level-2 record in the
 * items provider whose text is the string itself. The handle's touch listener starts a drag
 * through the ViewHolderBinder on a press when the storage check passes, and shows a warning
 * dialog when it fails. After a move, onRowMoved deletes the list's level-2 records, reorders the
 * shared list with adjacent swaps and inserts the records again in the new order. Re-inserted rows
 * hold only the item text, an empty note and level 2.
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

public class TabListAdapter  extends RecyclerView.Adapter<TabListAdapter.TabViewHolder> implements ListTouchCallback.ListTouchListener {

	private final ViewHolderBinder dragHelper;
	private final Context context;
	/**
	 * The caller's list; onRowMoved reorders it in place.
	 */
	private List<String> items;
	private LayoutInflater inflater;
	private OnTabClickListener listener;
	TabListAdapter(Context context, List<String> items, ViewHolderBinder dragHelper) {
		this.dragHelper = dragHelper;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.tab_row_item, parent, false);
		return new TabViewHolder(view);
	}

	/**
	 * Inserts one level-2 row with an empty note and does not look for an existing row, so
	 * repeated calls store duplicates.
	 */
	public void addItem(String item) {
		ContentValues cv = new ContentValues();
		cv.put("item", item); 
		cv.put("note", "");
		cv.put("level", 2);
		context.getContentResolver().insert(ItemProvider.CONTENT_URI, cv);
	}

	@Override
	public void onBindViewHolder(TabViewHolder holder, int position) {
		final String item = items.get(position);
		holder.titleView.setText(item);
		// The listener returns false, so the touch still reaches the row's own handlers.
		holder.handleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/**
				 * Show dialog warning user if external storage space
				 * is running low, asking user to free up space
				 * on device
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
					// A drag starts only on the initial press; other actions are ignored.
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

	public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
	    TextView titleView;
		ImageView handleView;
		View rowView;
		TabViewHolder(View rowView) {
			super(rowView);
            this.rowView = rowView;
			titleView = rowView.findViewById(R.id.tvAnimalName);
			handleView = rowView.findViewById(R.id.imageView);
			rowView.setOnClickListener(this);
		}

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION (-1) while the row is being removed, and it is
            // passed on as is.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
	}
	public interface OnTabClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Deletes every level-2 row whose text equals the item, duplicates included; rows at other
	 * levels are untouched.
	 */
	public void removeItem(String item) {
		String cont_user = "content://com.selvivex.android.txts2tex.provider.Level/items";
		Uri uri = Uri.parse(cont_user);		
		context.getContentResolver().delete(uri, "item=?" + " AND " + "level=?", 
				new String[] {item, "2"});
	}

	@Override
	public void onRowMoved(int fromPosition, int toPosition) {	
		int last = items.size() - 1;
		// All old rows go before the reorder; the delete matches by text, so the loop order does
		// not matter.
		for (int i = 0; i <= last; i++) { //-- remove former items
			removeItem(items.get(i));
		}
		/**
		 * Check if the user is moving the list item UP or DOWN
		 * and calculate the new order of the items
		 */
		if (fromPosition < toPosition) {	       	 
       	 for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(items, i, i + 1);
			}
		} else { 
			// Moving up from 3 to 1 swaps 3↔2, then 2↔1, turning [A,B,C,D] into [A,D,B,C].
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(items, i, i - 1);
			}
		}
		// Rows are written back one by one in the new list order.
		for (int i = 0; i <= last; i++) { // insert the new list
			addItem(items.get(i));
		}
		// Reports only this move, so RecyclerView animates the row without rebinding all of them.
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public void onRowClear(TabViewHolder holder) {
		// Restores the normal background once the drag ends.
		holder.rowView.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onRowSelected(TabViewHolder holder) {
        // Grey background marks the row being dragged.
        holder.rowView.setBackgroundColor(Color.GRAY);
	}
}
