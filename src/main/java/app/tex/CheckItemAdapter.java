package app.tex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvivex.android.txts2tex.R;

import java.util.ArrayList;

/**
 * Binds CheckItem rows to a checkbox and a label, writing clicks straight back into the items.
 */
public class CheckItemAdapter extends RecyclerView.Adapter<CheckItemAdapter.ItemViewHolder> {
    // ViewHolder - WHich will be stored in the recycler view
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_Name);
            checkBox = itemView.findViewById(R.id.chk_selected);
        }
    }

    // Required Variable - Which will hold the ArrayList passed
    public ArrayList<CheckItem> items;

    // 1. Constructor - To get access to the ArrayList when Adapter class is called
    public CheckItemAdapter(ArrayList<CheckItem> items) {
        // Stores the caller's list itself, not a copy. The caller's later changes show here only
        // after the adapter is notified.
        this.items = items;
    }

    // 2. onBindViewHolder - This will be called to position the ViewHolder to paint the subviews
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getText());
        // Done before the listener is attached. An OnClickListener does not fire on setChecked, so
        // binding never writes back.
        holder.checkBox.setChecked(items.get(position).isChecked());

        // The tag carries the item bound to this recycled view, so a click updates that item, not
        // one bound to this view earlier.
        holder.checkBox.setTag(items.get(position));
        // A new listener is set on every bind, replacing the one from the view's previous row.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                CheckItem checkItem = (CheckItem) cb.getTag();

                checkItem.setChecked(cb.isChecked());
                // position is the one captured at bind time; it names the same item as the tag
                // while the list is unchanged.
                items.get(position).setChecked(cb.isChecked());
            }
        });
    }

    // 3. onCreateViewHolder - This method will get call when ItemViewHolder is needed so we can
    // inflate a custom row_item.xml layout
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, null);
        return new ItemViewHolder(rowItem);
    }

    // 4. getItemCount - OverridRide the RecyclerView.Adapter's required method, to tell it how
    // many items are in the data set.
    @Override
    public int getItemCount() {
        // items must not be null.
        return items.size();
    }
}
