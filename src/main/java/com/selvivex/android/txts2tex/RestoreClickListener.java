/*
 * Handles OK in the hidden-item dialog. It holds the activity, keyword, category and title for
 * RestoreTask, starts the task, closes the dialog and shows the replaced toast at once, before the
 * background restore finishes.
 */
package com.selvivex.android.txts2tex;

import android.widget.Toast;

class RestoreClickListener implements android.content.DialogInterface.OnClickListener {
    final String keyword;
    final String category;
    final String itemTitle;
    final ItemAdd itemAdd;

    RestoreClickListener(ItemAdd addActivity, String keyword, String category, String title) {
        itemAdd = addActivity;
        this.keyword = keyword;
        this.category = category;
        itemTitle = title;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int id) {
        RestoreTask restoreTask = new RestoreTask(this);
        restoreTask.execute((Void) null);
        dialog.cancel();
        // Acknowledgment:
        Toast.makeText(itemAdd.getApplicationContext(), itemAdd.getResources().getString(R.string.toast_rep),Toast.LENGTH_LONG).show();
    }
}
