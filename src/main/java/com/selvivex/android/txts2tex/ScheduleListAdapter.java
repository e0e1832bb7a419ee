/*
 * Shows the reminder items of one page and section as draggable rows, each backed by a level-1
 * record in the items provider whose text is keyPrimary|keySecondary|item. Binding looks up each
 * row's remstatus to show the pending icon, the done icon or neither, and hands the drag handle to
 * the ViewHolderBinder behind a free-storage check. When a row is moved, onRowMoved saves each
 * record's fields into parallel lists and deletes the records. It then applies the same swaps to
 * the item list and every parallel list, and re-inserts all records in the new order. A long press
 * on a title opens ListTabsToMoveItem for that row.
 */
package com.selvivex.android.txts2tex;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import app.tex.ReminderItem;
import app.tex.StorageUtils;
import app.tex.ViewHolderBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleListAdapter  extends RecyclerView.Adapter<ScheduleListAdapter.ScheduleViewHolder>  implements ItemTouchCallback.ItemTouchListener {

    private final ViewHolderBinder dragHelper;
    private final Context context;
    private List<String> items;
    private LayoutInflater inflater;
    private OnScheduleClickListener listener;
    /**
     * notes and the four lists below run parallel to items during onRowMoved: entry i holds the
     * stored fields of items.get(i). They are cleared and refilled on every move.
     */
    private ArrayList<String> notes = new ArrayList<String>();
    private ArrayList<String> remDates = new ArrayList<String>();
    private ArrayList<Integer> remStatuses = new ArrayList<Integer>();
    private ArrayList<Long> creationDates = new ArrayList<Long>();
    private ArrayList<String> noteExts = new ArrayList<String>();
    /**
     * Passed to ListTabsToMoveItem as the page extra.
     */
    private int pageIndex;
    /**
     * keyPrimary and keySecondary form the first two parts of every stored key this adapter reads,
     * writes or deletes.
     */
    private String keyPrimary;
    private String keySecondary;
    private static String SEPARATOR = "|";
    /**
     * Matched against remstatus in onBindViewHolder; any other value hides both icons.
     */
    private static int STATUS_PENDING = 1;
    private static int STATUS_DONE = 2;

    ScheduleListAdapter(Context context, int pageIndex, List<String> items, String keyPrimary, String keySecondary, ViewHolderBinder dragHelper) {
        this.dragHelper = dragHelper;
        this.context = context;
        this.pageIndex = pageIndex;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.keyPrimary = keyPrimary;
        this.keySecondary = keySecondary;

    }
    /**
     * Reads remstatus from the first row whose text is keyPrimary|keysecondary|item.
     */
    private int getRemStatus(String keyPrimary, String keysecondary, String item) {
        //get reminder status for item
        Cursor c = null;
        String cont_user = "content://com.selvivex.android.txts2tex.provider.Level/items";
        Uri uri = Uri.parse(cont_user);
        String[] mProjection = new String[] {"id", "item", "level", "remdate", "creadate", "note", "remstatus"};
        c = context.getContentResolver().query(uri, mProjection, " item = ?",
                new String[] {keyPrimary + SEPARATOR + keysecondary + SEPARATOR + item}, null);
        if (c != null) {
            c.moveToFirst();
        }
        int remstatus = c.getInt(c.getColumnIndex("remstatus"));	        
        if (!c.isClosed()) {
        	c.close();
         }
        return remstatus;
    }
    /**
     * Writes one level-1 row with all reminder fields. onRowMoved uses it to restore saved values,
     * so creation date, status and notes survive a reorder.
     */
    public void insertItem(String keyPrimary, String keysecondary, String item, String note,
    		               String remDate, int remStatus, long creadate, String note_ext) {		
      ContentValues cv = new ContentValues();
	  cv.put("item", keyPrimary + SEPARATOR + keysecondary + SEPARATOR + item);  			            	 
      cv.put("remdate", remDate);
      cv.put("remstatus", remStatus);     
      cv.put("creadate", creadate);
      cv.put("level", 1);
      cv.put("note", note);
      cv.put("note_ext", note_ext);
   	  context.getContentResolver().insert(ItemProvider.CONTENT_URI, cv);  
   }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tab_row_item_sched, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        String item = items.get(position);
        holder.titleView.setText(item);
        // One provider query runs per bind, so each row bound or scrolled into view costs a query.
        int remstatus = getRemStatus(keyPrimary, keySecondary, item);
        // E.g. remstatus 1 shows the scheduled icon, 2 shows the unscheduled icon, and 0 hides
        // both.
        if (remstatus == STATUS_PENDING) { //-- not completed
        	holder.scheduledIcon.setVisibility(View.VISIBLE);
        	holder.unscheduledIcon.setVisibility(View.GONE);
        } else if (remstatus == STATUS_DONE) { //-- completed
        	holder.scheduledIcon.setVisibility(View.GONE);
        	holder.unscheduledIcon.setVisibility(View.VISIBLE);	        	
        } else {
        	holder.scheduledIcon.setVisibility(View.GONE);
        	holder.unscheduledIcon.setVisibility(View.GONE);
        }
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

				/*
				  Show dialog warning user if external storage space
				  is running low, asking user to free up space
				  on device
				 */
                if (event.getAction() == MotionEvent.ACTION_DOWN && !StorageUtils.hasFreeDataSpaceAlt()) { //-- check if storage has overflown
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.not_enough_storage));
                    builder.setMessage("Free up space on your device!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setCancelable(false);
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Reached with ACTION_DOWN only when storage is sufficient; any other action
                    // reaches this branch and is ignored.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dragHelper.bind(holder);
                    }
                }
                // Returning false leaves the touch unconsumed for the row's other handlers.
                return false;
            }
        });
    }

    /**
     * Limited to level 1, so category and plain item rows with the same text are left alone.
     */
    public void deleteItem(String keyPrimary, String keysecondary, String item) {
        String cont_user = "content://com.selvivex.android.txts2tex.provider.Level/items";
        Uri uri = Uri.parse(cont_user);
            context.getContentResolver().delete(uri, "item=?" + " AND " + "level=?",
                    new String[]{keyPrimary + SEPARATOR + keysecondary + SEPARATOR + item, "1"});
        }
        @Override
        public int getItemCount() {
        return items.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {     	
        String cont_user = "content://com.selvivex.android.txts2tex.provider.Level/items";
        Cursor c = null;
        Uri uri = Uri.parse(cont_user);
        c = context.getContentResolver().query(uri, null, null, null, "item");
        c.close();
    /*
     * We will now save all the records then delete the record
     */    		
        notes.clear();
        remDates.clear();
        remStatuses.clear();
        creationDates.clear();
        noteExts.clear();
        // Looks records up by their full key text, one per item.
        ItemProvider.ItemLookup il = new ItemProvider.ItemLookup(context);
        ReminderItem res;
        
    	for (int i = 0; i <= items.size() - 1; i++) { //-- remove former items
            // The fields are read before deleteItem removes the record, because insertItem needs
            // them to rebuild it afterwards.
            res = il.getItemByName(keyPrimary + SEPARATOR + keySecondary + SEPARATOR + items.get(i));
            notes.add(res.getNote());
            remDates.add(res.getRemDate());
            remStatuses.add(res.getRemStatus());
            creationDates.add(res.getCreaDate());
            noteExts.add(res.getNoteExt());
            deleteItem(keyPrimary, keySecondary, items.get(i));
    	}
    	
    	// Each swap hits all six lists at the same indices so entry i stays tied to one item; e.g.
    	// moving 3 to 1 swaps 3↔2, then 2↔1.
    	if (fromPosition < toPosition) {	       	 
       	 for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(items, i, i + 1);
				Collections.swap(notes, i, i + 1);
				Collections.swap(remDates, i, i + 1);
				Collections.swap(remStatuses, i, i + 1);
				Collections.swap(creationDates, i, i + 1);
				Collections.swap(noteExts, i, i + 1);
			}
		} else { 
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(items, i, i - 1);
				Collections.swap(notes, i, i - 1);
				Collections.swap(remDates, i, i - 1);
				Collections.swap(remStatuses, i, i - 1);
				Collections.swap(creationDates, i, i - 1);
				Collections.swap(noteExts, i, i - 1);
			}
		}
		//-- insert the new list
		for (int i = 0; i <= items.size() - 1; i++) { 
			// Rows are re-inserted in the new list order with their saved values; the creation
			// date is restored, not reset.
			insertItem(keyPrimary, keySecondary, items.get(i), notes.get(i), remDates.get(i), remStatuses.get(i), 
	    			creationDates.get(i), noteExts.get(i));
    		
		}
		// Only the moved row is reported, so RecyclerView animates that move without rebinding
		// everything.
		notifyItemMoved(fromPosition, toPosition);
	}

    @Override
    public void onRowClear(ScheduleViewHolder holder) {
        // Restores the normal background once the drag ends.
        holder.rowView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onRowSelected(ScheduleViewHolder holder) {
        // Grey background marks the row being dragged.
        holder.rowView.setBackgroundColor(Color.GRAY);
    }


    /**
     * A click anywhere on the row goes to the listener; the long press is registered on the title
     * view only.
     */
    public class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        ImageView handleView;
        ImageView scheduledIcon;
        ImageView unscheduledIcon;

        View rowView;
        ScheduleViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            titleView = rowView.findViewById(R.id.tvAnimalName);
            handleView = rowView.findViewById(R.id.imageView);
            scheduledIcon = rowView.findViewById(R.id.imagesched);
            unscheduledIcon = rowView.findViewById(R.id.imageschedno);
            titleView.setOnLongClickListener(this);
            rowView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) listener.onItemLongClick(view, getAdapterPosition());
        	// ListTabsToMoveItem receives the page index, getAdapterPosition() as pcurrPos, keySecondary as pKW0,
        	// the item text as pKW1 and keyPrimary as pKW2.
        	Intent intent = new Intent(context, ListTabsToMoveItem.class);
        	intent.putExtra("pmPage", pageIndex);
        	// The position is read at the moment of the long press, and the same value indexes
        	// items for the title extra.
        	intent.putExtra("pcurrPos", getAdapterPosition());
        	intent.putExtra("pKW0", keySecondary);
        	intent.putExtra("pKW1", items.get(getAdapterPosition()));
        	intent.putExtra("pKW2", keyPrimary);
        	context.startActivity(intent);
            return true;
        }
    }
    public interface OnScheduleClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
