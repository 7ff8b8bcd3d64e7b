/*
 * Shows a mixed list of offer, ability and JSON entries as rows holding a text label and a radio
 * image, one of which can be marked as chosen. getView picks each row's text by the item's runtime
 * type, then sets the radio and text color from action_index. updateAdapter swaps in a whole new
 * list and asks the list view to redraw.
 */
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

import com.selmenia.firegate.models.SRAbility;
import com.selmenia.firegate.models.SRPaypalChoise;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
class MainActionAdapter extends BaseAdapter {

    private String charName;
    Activity context;
    ArrayList<Object> items;
    int resource;
    /**
     * Position of the chosen row; -1 matches no position, so no row is marked.
     */
    public long action_index = -1;

    MainActionAdapter(Activity context, int resource, ArrayList<Object> items, String character_name) {
        this.context = context;
        this.resource = resource;
        this.items = items;
        this.charName = character_name;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private class ViewHolder {
        TextView txtViewTitle;
        ImageButton radioButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;

        // A new row is inflated, and its two child views cached in a ViewHolder tag, only when no
        // recycled view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(this.resource, null);
            holder = new ViewHolder();

            holder.txtViewTitle = convertView.findViewById(R.id.textOffer);
            holder.radioButton = convertView.findViewById(R.id.imageButton3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Object item = this.items.get(position);

        if (item instanceof SRPaypalChoise) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            String str = ((SRPaypalChoise) item).text;
            if (str.contains("credits")) {
                // Put a diamond icon in front of every "credits" word
                String[] separated = str.split("credits", -1);
                // Splitting with limit -1 keeps a trailing empty piece, so text ending in
                // "credits" still gets its icon. For example "Buy 100 credits now" splits into
                // "Buy 100 " and " now". The first piece gets a space appended, the icon span
                // covers that space, and " credits" follows, giving "Buy 100 <icon> credits now ".
                for (int i = 0; i < separated.length; i++) {
                    sb.append(separated[i]).append(" ");

                    if (i + 1 < separated.length) {
                        final ImageSpan diamond = new ImageSpan(context, R.drawable.red_diamond_f80);
                        sb.setSpan(diamond, sb.length() - 1, sb.length(), 0);
                        sb.append(" ").append("credits");
                    }

                }
            } else {
                sb.append(((SRPaypalChoise) item).text);
            }

            holder.txtViewTitle.setText(sb);
        } else if (item instanceof SRAbility) {
            // Prefix and name are joined by a space and trimmed, so an empty prefix leaves just
            // the name.
            holder.txtViewTitle.setText(String.format("%s %s", ((SRAbility) item).ABILITY_PREFIX, ((SRAbility) item).ABILITY_NAME).trim());
        } else if (item instanceof JSONObject) {
            // optString gives an empty string when TEXT is absent.
            String text = ((JSONObject) item).optString("TEXT");
            if (text != null) {
                // The literal "[4]" token becomes the character name, taken as plain text.
                text = text.replace("[4]", this.charName);
            }
            holder.txtViewTitle.setText(text);
        }

        // Every row type marks the chosen state with radio_on and gold text; other rows get
        // radio_off and light gray, which also resets a recycled view.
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
     * Replaces the list reference and then notifies so getView runs again; action_index is left as
     * it was.
     */
    void updateAdapter(ArrayList<Object> array) {
        this.items = array;
        notifyDataSetChanged();
    }
}
