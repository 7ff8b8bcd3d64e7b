/*
 * Shows each given string in one text row and nothing else. There is no selection state and no
 * click handling, so the list is display-only.
 */
package com.selmenia.firegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Read-only list of one side of an incoming trade: the item names and, last, the money line.
 */
class MainTradeAcceptAdapterOffer extends BaseAdapter {

    /**
     * Typed as the trade-accept screen, but only its layout inflater is used here.
     */
    MainTradeAcceptController context;
    int resource;
    ArrayList<String> items;

    MainTradeAcceptAdapterOffer(MainTradeAcceptController context, int resource, ArrayList<String> items) {
        this.context = context;
        this.resource = resource;
        this.items = items;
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
        return 0;
    }

    private class ViewHolder {
        TextView txtViewTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.txtViewTitle = convertView.findViewById(R.id.textOffer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text is shown exactly as given. Order, including the money line coming last, is up
        // to the caller.
        holder.txtViewTitle.setText(items.get(position));

        return convertView;
    }
}
