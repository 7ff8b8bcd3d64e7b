/*
 * Adapts a list of JSON objects to radio-button rows, with the row at action_index shown in gold.
 * A tap on a row's radio button stores that position and hands it to pick. The controller then
 * acts on it and redraws. label and pick are the two hooks MainCharSlotItemAdapter overrides to
 * reuse these rows for items.
 */
package com.selmenia.firegate.mainCharAdapters;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmenia.firegate.MainCharController;
import com.selmenia.firegate.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the character's equipment slots by name. A list click only shows the slot's description,
 * so the row's radio button picks the slot: it marks the row and has the controller load that
 * slot's items. action_index marks the picked row, where -1 means none.
 */
public class MainCharCategoryAdapter extends BaseAdapter {
    MainCharController context;
    int resource;
    ArrayList<JSONObject> items;
    public long action_index = -1;

    public MainCharCategoryAdapter(MainCharController context, int resource, ArrayList<JSONObject> items) {
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    private class ViewHolder {
        TextView txtViewTitle;
        ImageButton radioButton;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;
        if(rowView == null)
        {
            rowView = inflater.inflate(resource, null);
            // configure view holder
            holder = new ViewHolder();
            holder.txtViewTitle = rowView.findViewById(R.id.textOffer);
            holder.radioButton = rowView.findViewById(R.id.imageButton3);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        // A missing ITEM_SLOT_NAME shows as empty text.
        holder.txtViewTitle.setText(label(items.get(position)));

        // A new listener is set on every bind, so a recycled row's button acts on the position it
        // now shows.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // action_index is set before pick, because the redraw that pick causes reads it to
                // mark the new row.
                action_index = position;
                pick(position);
            }
        });

        // Both branches set the icon and the color, since a recycled row keeps whatever look it
        // was last given.
        if (action_index == position) {
            holder.radioButton.setImageResource(R.drawable.radio_on);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorGold));
        } else {
            holder.radioButton.setImageResource(R.drawable.radio_off);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray));
        }

        return rowView;
    }

    /**
     * Package-private, like pick, so only classes in this package can override them.
     */
    String label(JSONObject slot) {
        return slot.optString("ITEM_SLOT_NAME");
    }

    /**
     * setTblCategoryIndex redraws this list and loads the slot's items.
     */
    void pick(int position) {
        // position is the row index into items as passed to the constructor.
        context.setTblCategoryIndex(position);
    }
}
