/*
 * Callback contract for filling a RecyclerView view holder with data.
 */
package app.tex;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderBinder {

    void bind(RecyclerView.ViewHolder holder);

}
