/*
 * Shows the abilities from the shared book handler's attributes in a ListView, one row per ability
 * with its name, its value and a plus button. Rows read the shared list each time they are bound,
 * so redrawing after a change is enough to show new values. Pressing plus spends a point through
 * distribute_points. It then asks the owning ActionAbilityController to refresh its point label
 * and confirm button, and to redraw the list.
 */
package com.selmenia.firegate;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

class ActionAbilityAdapter extends BaseAdapter {
    ActionAbilityController context;
    int resource;
    ActionAbilityAdapter(ActionAbilityController _context,int _resource)
    {
        context = _context;
        resource = _resource;
    }
    @Override
    public int getCount() {
        // Reports 0 rows while attributes or its abilities list is still null, so the list stays
        // empty until the load finishes instead of throwing.
        return (((MyApp)context.getApplication()).getBookHandler().attributes != null && ((MyApp)context.getApplication()).getBookHandler().attributes.abilities!= null)?((MyApp)context.getApplication()).getBookHandler().attributes.abilities.size():0;
    }
    @Override
    public Object getItem(int position) {
        return ((MyApp)context.getApplication()).getBookHandler().attributes.abilities.get(position);
    }
    @Override
    public long getItemId(int position) {

        return 0;
    }
    private class ViewHolder{
        TextView abilityName,abilityValue;
        ImageButton plusButton;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the three view lookups run
        // only when a row is first inflated.
        if(convertView == null)
        {
            convertView = inflater.inflate(resource,null);
            holder = new ViewHolder();
            holder.abilityName = convertView.findViewById(R.id.lblGold1);
            holder.abilityValue = convertView.findViewById(R.id.txtGold1);
            holder.plusButton = convertView.findViewById(R.id.plusButton);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.abilityName.setText(String.format(Locale.getDefault(),"%s",((MyApp)context.getApplication()).getBookHandler().attributes.abilities.get(position).ABILITY_NAME));
        holder.abilityValue.setText(String.format(Locale.getDefault(),"%d",((MyApp)context.getApplication()).getBookHandler().attributes.abilities.get(position).VALUE));
        // The listener is set again on every bind, so a recycled row's button acts on the position
        // it shows now.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ability_id = String.format(Locale.getDefault(),"%d",((MyApp)context.getApplication()).getBookHandler().attributes.abilities.get(position).ABILITY_ID);
                ((MyApp)context.getApplication()).getBookHandler().distribute_points("ability",ability_id);

                // Counters are refreshed before the redraw, so the label, the confirm button and
                // the row values all reflect the point just spent.
                context.get_attributes_without_reload();
                context.reloadData();
            }
        });
        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf" );
        holder.abilityValue.setTypeface(font);
        return convertView;
    }
}
