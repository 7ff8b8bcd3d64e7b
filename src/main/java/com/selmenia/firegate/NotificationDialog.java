/*
 * Handles a link that carries a "game" query parameter. It stores the game in MyApp as the reenter
 * target and asks whether to return to the app. Yes opens login when there is no session.
 * Otherwise it asks BookHandler to reenter and, on success, stores the campaign and character and
 * opens the game screens. A launch without such a link finishes at once without showing anything.
 */
package com.selmenia.firegate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.selmenia.firegate.models.BookHandler;

import java.util.Locale;

import org.json.JSONObject;

public class NotificationDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String book_name = getResources().getString(R.string.appn);
        String query_str = String.format(Locale.getDefault(), "Do you want return to  %s now?", book_name);

        Intent intent = getIntent();

        Uri data = intent.getData();
        if (data != null) {
            String game_id = data.getQueryParameter("game");
            if (game_id != null) {

                ((MyApp) getApplication()).reenter = true;
                ((MyApp) getApplication()).reenter_id = game_id;

                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                        .setMessage(query_str)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // An empty session_id means there is no login yet; session_id must
                                // not be null here.
                                if (((MyApp) getApplication()).getBookHandler().user_info.session_id.equals("")) {
                                    ((MyApp) getApplication()).login(NotificationDialog.this);
                                } else {
                                    ((MyApp) getApplication()).getBookHandler().reenter(((MyApp) getApplication()).reenter_id, NotificationDialog.this, new BookHandler.successCustomBlock() {
                                        @Override
                                        public void perform(Object data) {

                                            ((MyApp) getApplication()).getBookHandler().campaign_id = ((JSONObject) data).optString("campaign_id");
                                            ((MyApp) getApplication()).getBookHandler().char_id = ((JSONObject) data).optLong("character_id");
                                            ((MyApp) getApplication()).getBookHandler().char_name = ((JSONObject) data).optString("character_name");

                                            ((MyApp) getApplication()).app_status = 0;
                                            // StartGameController is brought forward with
                                            // everything above it cleared, and MainViewController
                                            // opens on top of it, so back from the main view
                                            // returns to the start screen.
                                            Intent intent = new Intent(NotificationDialog.this, StartGameController.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            Intent mainViewIntent = new Intent(NotificationDialog.this, MainViewController.class);
                                            startActivity(mainViewIntent);

                                        }
                                    }, null, true);

                                    // Finishes right after the request starts, without waiting for
                                    // the reply.
                                    finish();
                                }
                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                return;
            }
        }
        // Reached when there is no URI or no game parameter.
        finish();
    }


}
