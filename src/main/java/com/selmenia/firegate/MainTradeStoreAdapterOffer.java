/*
 * Shows the items of one inventory as rows with a check image and toggles their picked state.
 * itemsStatus is the caller's list itself, so a tap here changes the state the controller later
 * reads. Each tap flips the entry at that position and redraws the list.
 */
package com.selmenia.firegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One side of the trade builder: the items of one inventory, each with a check toggle. itemsStatus
 * runs parallel to items and holds "1" for a picked item and "0" otherwise; the controller reads
 * it when the offer is made.
 */
class MainTradeStoreAdapterOffer extends BaseAdapter {

    MainTradeStoreController context;
    int resource;
    public ArrayList<String> itemsStatus;
    /**
     * Each element is an object whose ITEM_NAME is shown. The row count comes from this array, not
     * from itemsStatus.
     */
    JSONArray items;

    /**
     * Keeps the given status list itself rather than a copy, so the controller's list changes
     * with it.
     */
    MainTradeStoreAdapterOffer(MainTradeStoreController context, int resource, ArrayList<String> itemsStatus, JSONArray items) {
        this.context = context;
        this.resource = resource;
        this.itemsStatus = itemsStatus;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an index out of range or for an element that is not an
        // object.
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        TextView txtViewTitle;
        ImageButton checkButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.txtViewTitle = convertView.findViewById(R.id.textOffer);
            holder.checkButton = convertView.findViewById(R.id.imageButton3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-object element makes optJSONObject return null, and this line then throws. A
        // missing ITEM_NAME shows as empty text.
        holder.txtViewTitle.setText(items.optJSONObject(position).optString("ITEM_NAME"));

        // A tap on the toggle or on the row flips the item between picked and not picked. The
        // listener is set on every bind, so a recycled row acts on the position it now shows.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemsStatus needs an entry for every position. Any value other than "1" counts
                // as not picked, and a tap turns it into "1".
                if (itemsStatus.get(position).equals("1")) {
                    itemsStatus.set(position, "0");
                } else {
                    itemsStatus.set(position, "1");
                }
                // The click changes only the list, so this redraw is what updates the check image.
                notifyDataSetChanged();
            }
        };
        holder.checkButton.setOnClickListener(toggle);
        convertView.setOnClickListener(toggle);

        // The image is set in both cases, because a recycled row still shows the previous item's
        // state.
        if (itemsStatus.get(position).equals("1")) {
            holder.checkButton.setImageResource(R.drawable.check_on);
        } else {
            holder.checkButton.setImageResource(R.drawable.check_off);
        }

        return convertView;
    }
}
