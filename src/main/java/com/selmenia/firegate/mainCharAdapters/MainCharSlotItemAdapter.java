/*
 * Reuses MainCharCategoryAdapter's radio rows for items. It changes only the text shown and what a
 * pick does, and hands the picked position to setTblItemIndex.
 */
package com.selmenia.firegate.mainCharAdapters;

import com.selmenia.firegate.MainCharController;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the items that fit the picked equipment slot, in the rows of MainCharCategoryAdapter. A
 * list click only shows the item's description, so the row's radio button picks the item to equip.
 * action_index marks the picked row, where -1 means none; the controller starts it at the equipped
 * item.
 */
public class MainCharSlotItemAdapter extends MainCharCategoryAdapter {

    public MainCharSlotItemAdapter(MainCharController context, int resource, ArrayList<JSONObject> items) {
        super(context, resource, items);
    }

    @Override
    String label(JSONObject item) {
        // A missing ITEM_NAME shows as empty text.
        return item.optString("ITEM_NAME");
    }

    /**
     * setTblItemIndex stores the pick on the controller, which the equip button sends, and redraws
     * this list; it does not touch action_index, which the row's button has set.
     */
    @Override
    void pick(int position) {
        context.setTblItemIndex(position);
    }
}
