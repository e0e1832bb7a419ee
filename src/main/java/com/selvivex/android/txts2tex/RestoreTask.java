/*
 * Restores a hidden item off the main thread, then loads it into the editor. onPreExecute shows a
 * non-cancelable progress dialog, and doInBackground renames the row to its visible name and adds
 * the title to existingNames. onPostExecute dismisses the dialog and fills currentPage,
 * currentItem and the title, note and date views of the listener's activity. It ends by cancelling
 * the alarm and storing status 2, as opening a visible item from its notification does.
 */
package com.selvivex.android.txts2tex;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;

import com.selvivex.android.txts2tex.ItemProvider.ItemLookup;

import app.tex.ReminderUtils;

class RestoreTask extends AsyncTask<Void, Void, Void> {
    final RestoreClickListener listener;

    RestoreTask(RestoreClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    protected void onPreExecute() {
        //init dialog:
        listener.itemAdd.progressDialog = new ProgressDialog(listener.itemAdd.context);
        listener.itemAdd.progressDialog.setTitle("Restoring hidden item...");
        listener.itemAdd.progressDialog.setMessage("Please wait.");
        listener.itemAdd.progressDialog.setCancelable(false);
        listener.itemAdd.progressDialog.setIndeterminate(true);
        listener.itemAdd.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // The rename must finish before onPostExecute looks the row up by its visible name.
        listener.itemAdd.restoreHiddenItem(listener.keyword, listener.category, listener.itemTitle);
        listener.itemAdd.addExistingName(listener.itemTitle);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // End the animation:
        if (listener.itemAdd.progressDialog != null) {
            listener.itemAdd.progressDialog.dismiss();
        }
        ItemAdd.currentPage = listener.itemAdd.findItemPosition(listener.keyword, listener.category);
        ItemLookup mQuery = new ItemLookup(listener.itemAdd.context);
        // currentItem now has a stored name, so the next save goes through saveExistingItem.
        listener.itemAdd.currentItem = mQuery.getItemByName(listener.keyword + ItemAdd.separator + listener.category + ItemAdd.separator + listener.itemTitle);
        mQuery.close();
        // The status is set to 2 before the date check, so a stored date is always drawn struck
        // through.
        listener.itemAdd.currentItem.setRemStatus(ItemAdd.hiddenStatus);
        listener.itemAdd.titleEdit.setText("" + listener.itemTitle);
        String date = listener.itemAdd.currentItem.getRemDate();
        if (date != null) {
            listener.itemAdd.dateTimeView.setText(date);
            listener.itemAdd.dateTimeView.setVisibility(View.VISIBLE);
            if (listener.itemAdd.currentItem.getRemStatus() == ItemAdd.hiddenStatus) {
                listener.itemAdd.dateTimeView.setTextColor(listener.itemAdd.getResources().getColor(R.color.colorPrimary));
                listener.itemAdd.dateTimeView.setPaintFlags(listener.itemAdd.dateTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            listener.itemAdd.dateTimeView.setVisibility(View.GONE);
        }
        String note = listener.itemAdd.currentItem.getNote();
        long creationTime = listener.itemAdd.currentItem.getCreaDate();
        listener.itemAdd.noteEdit.setText(note);

        // Cancel reminder:
        ReminderUtils.cancelReminderById(listener.itemAdd.context, creationTime);
        // Update reminder status to "hidden":
        listener.itemAdd.updateRemindStatus(listener.keyword, listener.category, listener.itemTitle, ItemAdd.hiddenStatus);
    }
}
