/*
 * Adapts a list of SRAttribute entries into rows of attribute name and value, reusing rows through
 * a ViewHolder kept in each row's tag. Negative values are shown as zero, and the value text uses
 * a font loaded from the app assets.
 */
package com.selmenia.firegate.mainCharAdapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmenia.firegate.R;
import com.selmenia.firegate.models.SRAttribute;

import java.util.ArrayList;

public class MainCharAdapterAttributes extends BaseAdapter {

    /**
     * Kept by reference, so edits to the caller's list show once the adapter is notified.
     */
    public ArrayList<SRAttribute> attributes;
    Activity context;
    int resource;
    public long action_index = -1;

    public MainCharAdapterAttributes(Activity context, int resource, ArrayList<SRAttribute> items) {
        this.context = context;
        this.resource = resource;
        this.attributes = items;
    }

    private class ViewHolder {
        TextView attributeName;
        TextView attributeValue;
    }
    @Override
    public int getCount() {
        return attributes.size();
    }
    @Override
    public Object getItem(int position) {
        return attributes.get(position);
    }
    @Override
    public long getItemId(int position) {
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
            // The row layout must contain views with these ids, or the holder fields stay null and
            // binding fails.
            holder.attributeName = rowView.findViewById(R.id.lblGold1);
            holder.attributeValue = rowView.findViewById(R.id.txtGold1);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.attributeName.setText(String.format("%s", attributes.get(position).ATTRIBUTE_NAME));

        // Clamps values below zero: a VALUE of -3 is displayed as 0, while 0 and 7 show unchanged.
        if (attributes.get(position).VALUE < 0){
            holder.attributeValue.setText(String.format("%d", 0));
        } else {
            holder.attributeValue.setText(String.format("%d", attributes.get(position).VALUE));
        }

        // The asset path must match the bundled font file exactly, or createFromAsset throws.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        holder.attributeValue.setTypeface(font);

        return rowView;
    }
}
