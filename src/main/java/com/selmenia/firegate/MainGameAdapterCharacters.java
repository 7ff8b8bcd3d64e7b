package com.selmenia.firegate;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmenia.firegate.models.SRCharacterInfo;

import java.util.ArrayList;

/**
 * The campaign's characters by name, for picking one to kick or nudge. action_index marks the
 * selected row, where -1 means none.
 */
class MainGameAdapterCharacters extends BaseAdapter {

    Activity context;
    int resource;
    ArrayList<SRCharacterInfo> items;
    public long action_index = -1;

    MainGameAdapterCharacters(Activity context, int resource, ArrayList<SRCharacterInfo> items) {
        this.context = context;
        this.resource = resource;
        this.items = items;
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

        holder.txtViewTitle.setText(this.items.get(position).character_name);

        if (this.action_index == position) {
            holder.radioButton.setImageResource(R.drawable.radio_on);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorGold));
        } else {
            holder.radioButton.setImageResource(R.drawable.radio_off);
            holder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray));
        }

        return convertView;
    }
}
