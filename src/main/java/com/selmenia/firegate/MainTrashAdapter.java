/*
 * Lists the items of MainTrashControllerViewController's items array and lets the user mark each
 * one for trashing. The adapter reads and writes the controller's state directly: the item data,
 * the parallel item_array of "0"/"1" flags, the inventory counters in item_data, the title label
 * and the confirm button. Toggling a row's trash button flips that row's flag and moves the
 * "inventory" count by one. It then updates the inventory-space label, enables confirm only while
 * the count is at most inventory_max, and asks the controller to reload.
 */
package com.selmenia.firegate;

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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class MainTrashAdapter extends BaseAdapter {

    MainTrashControllerViewController context;
    int resource;

    MainTrashAdapter(MainTrashControllerViewController context, int resource) {
        this.context = context;
        this.resource = resource;
    }


    @Override
    public int getCount() {
        // The row count follows the items array, so item_array needs at least as many entries for
        // the get(position) calls below.
        return context.items.length();
    }

    @Override
    public Object getItem(int position) {
        return context.items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        LayoutInflater layoutInflater = context.getLayoutInflater();
        // A new row is inflated only when there is no view to reuse; otherwise the ViewHolder
        // stored in the tag gives the cached child views.
        if (view == null) {
            view = layoutInflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.txtViewTitle = view.findViewById(R.id.textOffer);
            holder.buttonTrash = view.findViewById(R.id.buttonTrash);
            holder.hightlight = view.findViewById(R.id.hightlight);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JSONObject item_json = context.items.optJSONObject(position);

        // An item with IS_EQUIPPED equal to "1" gets a green "(Equipped)" suffix rendered as HTML;
        // any other item shows its plain name.
        final String equippedSpanned = String.format(Locale.getDefault(), "%s %s", item_json.optString("ITEM_NAME"), getColoredSpanned("(Equipped)", ContextCompat.getColor(context, R.color.colorGreen)));
        final String notEquiped     = item_json.optString("ITEM_NAME");

        if (item_json.optString("IS_EQUIPPED").equals("1")) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtViewTitle.setText(Html.fromHtml(equippedSpanned, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.txtViewTitle.setText(Html.fromHtml(equippedSpanned));
            }
        } else {
            holder.txtViewTitle.setText(notEquiped);
        }

        // The listener is set again on each call, so the button in a reused row acts on the
        // current position.
        holder.buttonTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                if (view.isSelected()){
                    ((ImageButton)view).setImageResource(R.drawable.button_trash_red);
                    context.item_array.set(position, "1");

                    // Marking an item removes one from the stored count: with inventory 21 and max
                    // 20 it stores "20", and since 20 > 20 is false, confirm is enabled. The count
                    // is stored as a string, and optLong reads it back as a number next time.
                    long inventory = context.item_data.optLong("inventory");
                    long inventory_max = context.item_data.optLong("inventory_max");

                    try {
                        context.item_data.putOpt("inventory", String.format(Locale.getDefault(), "%d", inventory - 1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String final_text;

                    // While the count is over the limit, it is shown in red and the confirm button
                    // is disabled and shown gray.
                    if (inventory - 1 > inventory_max) {
                        final_text = String.format("<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: <font color='red'>%s</font> / %s</span>", context.item_data.optString("inventory"), context.item_data.optString("inventory_max"));
                        context.btnConfirm.setEnabled(false);
                        context.btnConfirm.setImageResource(R.drawable.confirm_button2_gray);
                    }else {
                        final_text = String.format("<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: %s / %s", context.item_data.optString("inventory"), context.item_data.optString("inventory_max"));
                        context.btnConfirm.setEnabled(true);
                        context.btnConfirm.setImageResource(R.drawable.confirm_button2);
                    }
                    // The controller redraws the rows, which picks up the new flag and highlight.
                    context.reloadData();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context.lblTitle.setText(Html.fromHtml(final_text, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        context.lblTitle.setText(Html.fromHtml(final_text));
                    }


                }else{
                    ((ImageButton)view).setImageResource(R.drawable.button_trash);
                    // Unmarking adds one back: 20 with max 20 becomes 21, which is over the limit,
                    // so confirm is disabled.
                    context.item_array.set(position, "0");

                    long inventory = context.item_data.optLong("inventory");
                    long inventory_max = context.item_data.optLong("inventory_max");

                    try {
                        context.item_data.putOpt("inventory", String.format(Locale.getDefault(), "%d", inventory + 1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String final_text;

                    if (inventory + 1 > inventory_max) {
                        final_text = String.format(Locale.getDefault(), "<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: <font color='red'>%s</font> / %s</span>",context.item_data.optString("inventory"), context.item_data.optString("inventory_max"));
                        context.btnConfirm.setEnabled(false);
                        context.btnConfirm.setImageResource(R.drawable.confirm_button2_gray);
                    }else {
                        final_text = String.format(Locale.getDefault(), "<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: %s / %s", context.item_data.optString("inventory"), context.item_data.optString("inventory_max"));
                        context.btnConfirm.setEnabled(true);
                        context.btnConfirm.setImageResource(R.drawable.confirm_button2);
                    }
                    context.reloadData();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context.lblTitle.setText(Html.fromHtml(final_text, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        context.lblTitle.setText(Html.fromHtml(final_text));
                    }
                }
            }
        });

        // The button's selected state, its image and the highlight are set from item_array on
        // every call, so a reused row shows the flag for its current position.
        if (context.item_array.get(position).equals("1")) {
            holder.buttonTrash.setSelected(true);
            holder.buttonTrash.setImageResource(R.drawable.button_trash_red);
            holder.hightlight.setVisibility(View.VISIBLE);
        } else {
            holder.buttonTrash.setSelected(false);
            holder.buttonTrash.setImageResource(R.drawable.button_trash);
            holder.hightlight.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private String getColoredSpanned(String text, int color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        TextView txtViewTitle;
        ImageButton buttonTrash;
        ImageView hightlight;
    }
}
