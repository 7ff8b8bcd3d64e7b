/*
 * Shows the items distributed to the player as a list, lets the player confirm the result, and
 * sends it back through the shared BookHandler. onCreate binds the views and starts
 * item_get_distributed_items. On success it stores the reply in item_data and its "items" array in
 * items, then calls get_item_data and reloadData. get_item_data builds item_array, one "0" or "1"
 * flag per entry of items at the same index. confirmButton reads those flags to split items into
 * lists to create and to delete. Back navigation is swallowed, so the screen closes only through
 * finish() after a successful confirm.
 */
package com.selmenia.firegate;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTrashControllerViewController extends Helper {

    public CoordinatorLayout coordinatorLayout;

    /**
     * Created in onCreate with this activity and the cell layout; get_item_data and reloadData
     * notify it after items changes.
     */
    private MainTrashAdapter adapter;

    ListView tblAttributes;
    public String content;

    public TextView lblTitle;

    public ImageView btnConfirm;

    /**
     * Selection flags kept parallel to items: index i holds "1" or "0" for entry i of items, and
     * get_item_data rebuilds it with all "0".
     */
    public ArrayList<String> item_array;

    /**
     * Whole reply of item_get_distributed_items; get_item_data reads its "inventory" and
     * "inventory_max" values for the title.
     */
    public JSONObject item_data;
    public JSONArray items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_trash_controller);
        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lblTitle          = findViewById(R.id.lblTitle);
        btnConfirm        = findViewById(R.id.btnConfirm);
        tblAttributes     = findViewById(R.id.tblAttributes);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar       = findViewById(R.id.progressBar);

        // Tints the indeterminate spinner gold; SRC_IN keeps the drawable's shape and replaces its
        // colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,
                R.color.colorGold), PorterDuff.Mode.SRC_IN);

        // Starts as an empty array, so a tap or a confirm before the reply arrives sees zero items
        // instead of null.
        items = new JSONArray();
        adapter = new MainTrashAdapter(this,
                R.layout.table_cell_main_trash);
        tblAttributes.setAdapter(adapter);

        tblAttributes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // optJSONObject returns null for an out-of-range position or a non-object entry,
                // so such taps do nothing; an item without DESCRIPTION gives an empty string and
                // also shows nothing.
                JSONObject item =items.optJSONObject(position);
                if (item != null) {
                    String description = item.optString("DESCRIPTION");

                    if ((description != null) && !description.equals("")) {
                        showToastLong(coordinatorLayout, description, 10000);
                    }
                }
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        ((MyApp)getApplication()).getBookHandler().item_get_distributed_items(this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(final Object data) {
                // The thread the handler calls back on is not fixed here, so all view updates are
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        item_data = (JSONObject)data;
                        items = item_data.optJSONArray("items");
                        // A reply without an "items" array counts as empty, which keeps items
                        // non-null for the click handler and confirmButton.
                        if (items == null) items = new JSONArray();
                        // get_item_data runs first so item_array has the new length of items
                        // before the list is redrawn.
                        get_item_data();
                        reloadData();
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // The failure block receives an Exception, and its message is shown as it
                        // is.
                        showAlert(((Exception)data).getMessage());
                    }
                });
            }
        }, true);
        item_data = null;
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

            // Records the touch position in the inherited x and y; on finger lift it dismisses any
            // open snackbar and consumes the event, while other actions return false and pass on.
            x = event.getX();
            y = event.getY();
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                return true;
            }
            return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The confirm button starts disabled on every resume.
        btnConfirm.setEnabled(false);
    }

    /**
     * Requires get_item_data to have run, since item_array is indexed alongside items. An item
     * flagged "1" that has an INVENTORY_ID above 0 goes to to_delete as {"inventory_id":"12",
     * "item_id": "5"}. An unflagged item with INVENTORY_ID of 0 or less goes to to_create as its
     * ITEM_ID. All other items are left out. For example, unflagged new items 5 and 7 give "[
     * 5,7," which is trimmed to "[ 5,7 ]", and with no match the list "[ " becomes "[ ]".
     */
    public void confirmButton(View v) {
        String to_delete, to_create;
        to_delete = "[ ";
        to_create = "[ ";
        if (items != null) {
            for(int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item_array.get(i).equals("1")) {
                    if (item.optLong("INVENTORY_ID") > 0) {
                        to_delete = String.format(Locale.getDefault(), "%s{\"inventory_id\":\"%d\", \"item_id\": \"%d\"},", to_delete, item.optLong("INVENTORY_ID"), item.optLong("ITEM_ID"));
                    }
                } else {
                    if (item.optLong("INVENTORY_ID") <= 0) {
                        to_create = String.format(Locale.getDefault(), "%s%d,", to_create, item.optLong("ITEM_ID"));
                    }
                }
            }
        }
        // drop the trailing comma (or the space of an empty list) and close the list
        to_delete = to_delete.substring(0, to_delete.length() - 1);
        to_delete =String.format("%s ]", to_delete);
        to_create = to_create.substring(0, to_create.length() - 1);
        to_create =String.format("%s ]", to_create);

        ((MyApp)getApplication()).getBookHandler().item_accept_items(((MyApp)getApplication()).getBookHandler().char_id,
                to_create,
                to_delete,
                true,
                this,
                new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(Object data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                btnConfirm.setEnabled(false);
                                // A successful accept closes the screen with the slide animation
                                // pair.
                                finish();
                                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                            }
                        });
                    }
                },
                new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(final Object data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // The activity may already be closing when the reply arrives; in
                                // that case no alert is shown.
                                if (!isFinishing()) {
                                    showAlert(((Exception) data).getMessage());
                                }
                            }
                        });
                    }
                }, true);

    }

    /**
     * Resets the selection to one "0" per item, so nothing is chosen after each load. It then
     * shows the inventory count: inventory "12" and inventory_max "20" render as "Inventory Space:
     * 12 / 20" with 12 in red.
     */
    public void get_item_data() {

        item_array = new ArrayList<>();

        if (items != null) {
            for(int i = 0; i < items.length(); i++) {
                item_array.add("0");
            }
        }

        String title_html;

        lblTitle.setVisibility(View.VISIBLE);
        title_html = String.format("<span style=\" text-align: center; font-size: 14px; font-family:Arial\">Inventory Space: <font color='red'>%s</font> / %s</span>",
                item_data.optString("inventory"), item_data.optString("inventory_max"));
        adapter.notifyDataSetChanged();
        Spanned title;
        // FROM_HTML_MODE_LEGACY exists from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title = Html.fromHtml(title_html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            title = Html.fromHtml(title_html);
        }
        lblTitle.setText(title);
    }

    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

}
