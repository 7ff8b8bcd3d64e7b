/*
 * Adapts three parallel arrays to a list, one stat per row. getView fills a recycled or newly
 * inflated row with the icon, name and value at that position. The value is drawn in the game's
 * copperplate font.
 */
package com.selmenia.firegate;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stat table of the display screen: one row per index with the icon, the stat name and its value.
 * The three arrays are parallel and must have the same length.
 */
class ListViewAdapterDisplay extends BaseAdapter {

    Activity context;
    String[] names;
    String[] values;
    Integer[] images;

    ListViewAdapterDisplay(Activity context, String[] names, String[] values, Integer[] images) {
        this.context = context;
        this.names = names;
        this.values = values;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The row count comes from names alone. If values or images is shorter, binding the last
        // rows throws.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids to track rows by.
        return 0;
    }

    private class ViewHolder {
        ImageView imgIcon;
        TextView txtName;
        TextView txtValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;

        // No layout is passed in, so the row layout is this adapter's own.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.table_cell_main_display, null);
            holder = new ViewHolder();
            holder.imgIcon = convertView.findViewById(R.id.imgIcon);
            holder.txtName = convertView.findViewById(R.id.lblGold1);
            holder.txtValue = convertView.findViewById(R.id.txtGold1);
            convertView.setTag(holder);
        } else {
            // A recycled row carries its ViewHolder in the tag, so its three child views are not
            // looked up again.
            holder = (ViewHolder) convertView.getTag();
        }

        // images holds drawable resource ids. Each Integer is unboxed here, so a null entry
        // throws.
        holder.imgIcon.setImageResource(images[position]);
        holder.txtName.setText(names[position]);
        holder.txtValue.setText(values[position]);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        holder.txtValue.setTypeface(font);

        return convertView;
    }
}
