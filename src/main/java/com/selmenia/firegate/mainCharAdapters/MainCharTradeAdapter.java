/*
 * Shows the characters as radio rows by name, with the row at action_index in gold. There is no
 * click handling here: the controller sets action_index and refreshes the list.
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
import com.selmenia.firegate.models.SRCharacterInfo;

import java.util.ArrayList;

/**
 * Lists the characters the player can trade with, one name per row. The controller picks the row
 * on a list click and sets action_index, where -1 means none.
 */
public class MainCharTradeAdapter extends BaseAdapter {
    MainCharController context;
    int resource;
    /**
     * Public, so the controller can reach the character at action_index.
     */
    public ArrayList<SRCharacterInfo> items;
    public long action_index = -1;

    public MainCharTradeAdapter(MainCharController context, int resource, ArrayList<SRCharacterInfo> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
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
            // A recycled row carries its ViewHolder in the tag, so the child views are not looked
            // up again.
            holder = (ViewHolder) rowView.getTag();
        }

        // No listener is put on the row's radio button, so picking happens only through the list
        // click.
        holder.txtViewTitle.setText(items.get(position).character_name);

        // Both branches set the icon and the color, because recycled rows keep the previous row's
        // look.
        if (action_index == position) {
            holder.radioButton.setImageResource(R.drawable.radio_on);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorGold));
        } else {
            holder.radioButton.setImageResource(R.drawable.radio_off);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray));
        }

        return rowView;
    }
}
