/*
 * Lists the items of MainCharController's item_data, each with a trash toggle, and keeps the
 * marking in the controller's item_array, where entry i is "1" when item i is marked and "0"
 * otherwise. Marking or unmarking a row changes item_data.inventory_space by one, rewrites the
 * controller's title with the current and total space, calls reloadDataTblAttributes and updates
 * the Confirm button. Because rows are recycled, getView rebuilds each row's text, listener and
 * trash state from this shared data rather than from the view.
 */
package com.selmenia.firegate.mainCharAdapters;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmenia.firegate.MainCharController;
import com.selmenia.firegate.R;

import java.util.Locale;

import org.json.JSONObject;

public class MainCharTrashAdapter extends BaseAdapter {
    MainCharController context;
    int resource;

    public MainCharTrashAdapter(MainCharController context,
                          int resource) {
        this.context = context;
        this.resource = resource;
    }

    /**
     * Wraps text in a font tag whose color attribute is the color int written in decimal, for
     * Html.fromHtml to render.
     */
    private String getColoredSpanned(String text, int color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    private class ViewHolder {
        TextView txtViewTitle;
        ImageButton buttonTrash;
        ImageView hightlight;
    }
    @Override
    public int getCount() {
        // Returns 0 while the controller, its item data or the item list is null, so the list
        // shows no rows instead of failing.
        return (context == null || context.item_data == null || context.item_data.items == null)?0:context.item_data.items.size();
    }
    @Override
    public Object getItem(int position) {
        return context.item_data.items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;
        if(rowView == null)
        {
            rowView = inflater.inflate(resource, null);
            // configure view holder
            holder = new ViewHolder();
            holder.txtViewTitle = rowView.findViewById(R.id.textOffer);
            holder.buttonTrash = rowView.findViewById(R.id.buttonTrash);
            holder.hightlight = rowView.findViewById(R.id.hightlight);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) rowView.getTag();
        }


        JSONObject item = context.item_data.items.get(position);
        // Equipped rows show the name followed by a green "(Equipped)" label built as HTML; other
        // rows show the plain name.
        String equipped_text = String.format(Locale.getDefault(), "%s %s", item.optString("ITEM_NAME"), getColoredSpanned("(Equipped)", ContextCompat.getColor(context, R.color.colorGreen)));
        String not_equipped_text = item.optString("ITEM_NAME");
        // optString returns the value as text, so a numeric 1 and the string "1" both match, and a
        // missing key counts as not equipped.
        if (item.optString("IS_EQUIPPED").equals("1")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtViewTitle.setText(Html.fromHtml(equipped_text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.txtViewTitle.setText(Html.fromHtml(equipped_text));
            }
        } else {
            holder.txtViewTitle.setText(not_equipped_text);
        }

        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.buttonTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {

                // The selected flag is flipped first, so the branch below acts on the new state.
                button.setSelected(!button.isSelected());

                if (button.isSelected()) {
                    ((ImageButton)button).setImageResource(R.drawable.button_trash_red);

                    // Marking any item enables Confirm.
                    context.btnConfirm.setSelected(true);
                    context.btnConfirm.setEnabled(true);

                    // item_array must have an entry for every position in the item list, since get
                    // and set here throw otherwise.
                    context.item_array.set(position, "1");

                    long space = context.item_data.inventory_space;
                    long space_all = context.item_data.inventory_space_all;

                    // Marking lowers the space count by one; unmarking below raises it back.
                    context.item_data.inventory_space = space - 1;

                    String htmlString;

                    // The count turns red only while it exceeds the total. With a total of 4,
                    // marking one item at a count of 5 drops it to 4 and the red goes away, and
                    // unmarking brings back 5 in red.
                    if (context.item_data.inventory_space > space_all) {
                        htmlString = String.format(Locale.getDefault(), "<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: <font color='red'>%d</font> / %d</span>", context.item_data.inventory_space, context.item_data.inventory_space_all);
                    } else {
                        htmlString = String.format(Locale.getDefault(), "<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: %d / %d", context.item_data.inventory_space, context.item_data.inventory_space_all);
                    }

                    // Refreshes the controller's attribute table after the space count changes.
                    context.reloadDataTblAttributes();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context.lblTitle.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        context.lblTitle.setText(Html.fromHtml(htmlString));
                    }
                } else {
                    ((ImageButton)button).setImageResource(R.drawable.button_trash);

                    // Unmarking reverses the step above: the entry goes back to "0" and the count
                    // rises by one.
                    context.item_array.set(position, "0");

                    long space = context.item_data.inventory_space;
                    long space_all = context.item_data.inventory_space_all;

                    context.item_data.inventory_space = space + 1;

                    String htmlString;

                    if (context.item_data.inventory_space > space_all) {
                        htmlString = String.format(Locale.getDefault(), "<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: <font color='red'>%d</font> / %d</span>", context.item_data.inventory_space, context.item_data.inventory_space_all);
                    } else {
                        htmlString = String.format(Locale.getDefault(), "<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: %d / %d", context.item_data.inventory_space, context.item_data.inventory_space_all);
                    }

                    context.reloadDataTblAttributes();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context.lblTitle.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        context.lblTitle.setText(Html.fromHtml(htmlString));
                    }

                    // Confirm is disabled only when the new space count equals the size of
                    // item_array; for example space 4 with 5 entries disables it.
                    if (context.item_array.size() == (space + 1)) {
                        context.btnConfirm.setSelected(false);
                        context.btnConfirm.setEnabled(false);
                    }
                }
            }
        });

        // Restores the row's look from item_array, since a recycled view may still show another
        // item's state; the highlight is visible only for marked rows.
        if (context.item_array.get(position).equals("1")){
            holder.buttonTrash.setSelected(true);
            holder.buttonTrash.setImageResource(R.drawable.button_trash_red);
            holder.hightlight.setVisibility(View.VISIBLE);
        }
        else {
            holder.buttonTrash.setSelected(false);
            holder.buttonTrash.setImageResource(R.drawable.button_trash);
            holder.hightlight.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }
}
