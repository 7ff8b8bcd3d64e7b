/*
 * Shows the attributes from the shared book handler's attributes in a ListView, one row per
 * attribute with its name, its value and a plus button. Rows read the shared list each time they
 * are bound, so redrawing after a change is enough to show new values. Pressing plus spends a
 * point through distribute_points. It then asks the owning ActionAttributeController to refresh
 * its labels and confirm button, and to redraw the list.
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

class ActionAttributeAdapter extends BaseAdapter {
    ActionAttributeController context;
    int resource;
    ActionAttributeAdapter(ActionAttributeController _context,int _resource)
    {
        context = _context;
        resource = _resource;
    }
    @Override
    public int getCount() {
        // Reports 0 rows while attributes or its inner attributes list is still null, so the list
        // stays empty until the load finishes instead of throwing.
        return (((MyApp)context.getApplication()).getBookHandler().attributes != null && ((MyApp)context.getApplication()).getBookHandler().attributes.attributes != null)?((MyApp)context.getApplication()).getBookHandler().attributes.attributes.size():0;
    }
    @Override
    public Object getItem(int position) {
        return ((MyApp)context.getApplication()).getBookHandler().attributes.attributes.get(position);
    }
    @Override
    public long getItemId(int position) {

        return 0;
    }
    private class ViewHolder{
        TextView attributeName,attributeValue;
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
            holder.attributeName = convertView.findViewById(R.id.lblGold1);
            holder.attributeValue = convertView.findViewById(R.id.txtGold1);
            holder.plusButton = convertView.findViewById(R.id.plusButton);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.attributeName.setText(String.format(Locale.getDefault(),"%s",((MyApp)context.getApplication()).getBookHandler().attributes.attributes.get(position).ATTRIBUTE_NAME));
        holder.attributeValue.setText(String.format(Locale.getDefault(),"%d",((MyApp)context.getApplication()).getBookHandler().attributes.attributes.get(position).VALUE));
        // The listener is set again on every bind, so a recycled row's button acts on the position
        // it shows now.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numeric ATTRIBUTE_ID is passed to distribute_points as decimal text,
                // together with the kind "attribute".
                String attribute_id = String.format(Locale.getDefault(),"%d",((MyApp)context.getApplication()).getBookHandler().attributes.attributes.get(position).ATTRIBUTE_ID);
                ((MyApp)context.getApplication()).getBookHandler().distribute_points("attribute",attribute_id);

                // Counters are refreshed before the redraw, so the labels and the row values
                // reflect the point just spent.
                context.get_attributes_without_reload();
                context.reloadData();
            }
        });
        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf" );
        holder.attributeValue.setTypeface(font);
        return convertView;
    }
}
