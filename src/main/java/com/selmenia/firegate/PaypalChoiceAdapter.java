/*
 * Adapts the credit packs to MainGameAdapter by passing their choice texts. It overrides label so
 * that each "credits" word is drawn with a diamond icon in front.
 */
package com.selmenia.firegate;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.selmenia.firegate.models.SRPaypalChoise;

import java.util.ArrayList;

/**
 * Credit packs that can be bought, one choice text per row, in the rows of MainGameAdapter.
 * action_index marks the selected row, where -1 means none.
 */
class PaypalChoiceAdapter extends MainGameAdapter {

    PaypalChoiceAdapter(Activity context, int resource, ArrayList<SRPaypalChoise> items) {
        // null as the duration: no pack is marked at first.
        super(context, resource, texts(items), null);
    }

    private static ArrayList<String> texts(ArrayList<SRPaypalChoise> items) {
        ArrayList<String> texts = new ArrayList<String>();
        for (SRPaypalChoise choice : items) {
            texts.add(choice.text);
        }
        return texts;
    }

    @Override
    CharSequence label(int position) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String str = this.items.get(position);
        if (str.contains("credits")) {
            // A diamond icon goes in front of every "credits" word, as in MainActionAdapter: "Buy
            // 5 credits now" becomes "Buy 5 " + icon + " credits" + " now ".
            String[] separated = str.split("credits", -1);
            // The -1 limit keeps trailing empty pieces. "10 credits" splits into "10 " and "", so
            // a last word still gets its icon.
            for (int i = 0; i < separated.length; i++) {
                sb.append(separated[i]).append(" ");

                if (i + 1 < separated.length) {
                    // A new span is made for each occurrence, because one span object marks only
                    // one range of the text.
                    final ImageSpan diamond = new ImageSpan(context, R.drawable.red_diamond_f80);
                    // The span covers only the space just appended, so the icon takes its place.
                    sb.setSpan(diamond, sb.length() - 1, sb.length(), 0);
                    sb.append(" ").append("credits");
                }
            }
        } else {
            sb.append(str);
        }
        // Returned as a CharSequence so the image spans survive into setText.
        return sb;
    }
}
