/*
 * Shows a list of strings as rows of radio buttons, with the row at action_index drawn as selected
 * in gold and the others in light gray. The constructor finds the starting selection. Subclasses
 * reuse the rows by passing their own string list and, where needed, overriding label.
 */
package com.selmenia.firegate;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Action round durations ("5 minutes" ... "1 week") with the selected one marked. action_index
 * marks the selected row, where -1 means none.
 */
class MainGameAdapter extends BaseAdapter {

    Activity context;
    int resource;
    ArrayList<String> items;
    public long action_index = -1;

    /**
     * The current duration is marked at first: the row whose label without spaces equals it, for
     * example "1 hour" for "1hour". No match leaves no row marked.
     */
    MainGameAdapter(Activity context, int resource, ArrayList<String> items, String duration) {
        this.context = context;
        this.resource = resource;
        this.items = items;

        for (int i = 0; i < items.size(); i++) {
            // Only the first match counts. A null duration never equals a string, so subclasses
            // that pass null start with no row marked.
            if (items.get(i).replace(" ", "").equals(duration)) {
                action_index = i;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids.
        return 0;
    }

    private class ViewHolder {
        TextView txtViewTitle;
        ImageButton radioButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(this.resource, null);
            holder = new ViewHolder();

            holder.txtViewTitle = convertView.findViewById(R.id.textOffer);
            holder.radioButton = convertView.findViewById(R.id.imageButton3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // label is the hook that subclasses override to draw something other than the plain item
        // text.
        holder.txtViewTitle.setText(label(position));

        // Both branches set the icon and the color, because recycled rows would otherwise keep the
        // previous row's look.
        if (this.action_index == position) {
            holder.radioButton.setImageResource(R.drawable.radio_on);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorGold));
        } else {
            holder.radioButton.setImageResource(R.drawable.radio_off);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray));
        }

        return convertView;
    }

    /**
     * Returns the item as stored, with its spaces, not the space-free form used for matching.
     */
    CharSequence label(int position) {
        return this.items.get(position);
    }
}
