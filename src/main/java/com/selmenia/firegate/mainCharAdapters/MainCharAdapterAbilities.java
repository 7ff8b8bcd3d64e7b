/*
 * Adapts a list of SRAbility entries into list rows, each showing an ability name and its numeric
 * value in a bundled font. Rows are recycled through a ViewHolder stored in the row's tag, so
 * layout lookups happen only when a row is first inflated.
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
import com.selmenia.firegate.models.SRAbility;

import java.util.ArrayList;

public class MainCharAdapterAbilities extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to the list appear after
     * notifyDataSetChanged.
     */
    public ArrayList<SRAbility> abilities;
    Activity context;
    int resource;
    public long action_index = -1;

    public MainCharAdapterAbilities(Activity context, int resource, ArrayList<SRAbility> items) {
        this.context = context;
        this.resource = resource;
        this.abilities = items;
    }

    private class ViewHolder {
        TextView abilityName;
        TextView abilityValue;
    }
    @Override
    public int getCount() {
        return abilities.size();
    }
    @Override
    public Object getItem(int position) {
        return abilities.get(position);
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
            // Inflating with a null parent means the layout parameters on the row root from XML
            // are not applied.
            rowView = inflater.inflate(resource, null);
            // configure view holder
            holder = new ViewHolder();
            holder.abilityName = rowView.findViewById(R.id.lblGold1);
            holder.abilityValue = rowView.findViewById(R.id.txtGold1);
            rowView.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder that was set when it was first inflated.
            holder = (ViewHolder) rowView.getTag();
        }

        holder.abilityName.setText(String.format("%s", abilities.get(position).ABILITY_NAME));
        // The %d pattern needs VALUE to be an integer type; any other type makes format throw.
        holder.abilityValue.setText(String.format("%d", abilities.get(position).VALUE));

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        holder.abilityValue.setTypeface(font);

        return rowView;
    }
}
