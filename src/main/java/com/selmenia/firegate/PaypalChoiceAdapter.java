package com.selmenia.firegate;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmenia.firegate.models.SRPaypalChoise;

import java.util.ArrayList;

/**
 * Credit packs that can be bought, one choice text per row. action_index marks the selected row,
 * where -1 means none.
 */
class PaypalChoiceAdapter extends BaseAdapter {

    Activity context;
    int resource;
    ArrayList<SRPaypalChoise> items;
    public long action_index = -1;

    PaypalChoiceAdapter(Activity context, int resource, ArrayList<SRPaypalChoise> items) {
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

        SpannableStringBuilder sb = new SpannableStringBuilder();
        String str = this.items.get(position).text;
        if (str.contains("credits")) {
            // A diamond icon goes in front of every "credits" word, as in MainActionAdapter: "Buy
            // 5 credits now" becomes "Buy 5 " + icon + " credits" + " now ".
            String[] separated = str.split("credits", -1);
            for (int i = 0; i < separated.length; i++) {
                sb.append(separated[i]).append(" ");

                if (i + 1 < separated.length) {
                    final ImageSpan is = new ImageSpan(context, R.drawable.red_diamond_f80);
                    // The span covers only the space just appended, so the icon takes its place.
                    sb.setSpan(is, sb.length() - 1, sb.length(), 0);
                    sb.append(" ").append("credits");
                }
            }
        } else {
            sb.append(str);
        }

        holder.txtViewTitle.setText(sb);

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
