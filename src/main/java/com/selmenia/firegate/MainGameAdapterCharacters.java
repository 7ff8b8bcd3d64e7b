/*
 * Adapts the campaign's characters to MainGameAdapter by handing it just their names, in list
 * order.
 */
package com.selmenia.firegate;

import android.app.Activity;

import com.selmenia.firegate.models.SRCharacterInfo;

import java.util.ArrayList;

/**
 * The campaign's characters by name, for picking one to kick or nudge, in the rows of
 * MainGameAdapter. action_index marks the selected row, where -1 means none.
 */
class MainGameAdapterCharacters extends MainGameAdapter {

    MainGameAdapterCharacters(Activity context, int resource, ArrayList<SRCharacterInfo> items) {
        super(context, resource, names(items), null);
    }

    /**
     * Static because it runs before the super constructor. Row i shows character i, and passing
     * null as the duration leaves no row marked.
     */
    private static ArrayList<String> names(ArrayList<SRCharacterInfo> items) {
        ArrayList<String> names = new ArrayList<String>();
        for (SRCharacterInfo character : items) {
            names.add(character.character_name);
        }
        return names;
    }
}
