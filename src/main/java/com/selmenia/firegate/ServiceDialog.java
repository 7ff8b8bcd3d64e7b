/*
 * Shows a non-cancelable alert with the message from the "text" extra and acts on the answer
 * through the shared application object. Yes starts a login when the stored session id is empty.
 * Otherwise it asks the book handler to re-enter with the app's reenter_id. That callback copies
 * campaign and character fields from the JSON result into the book handler, resets app_status to
 * 0, and opens the start screen and then the main view. No just closes the activity.
 */
package com.selmenia.firegate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.selmenia.firegate.models.BookHandler;

import org.json.JSONObject;

/**
 * Activity that shows an alert dialog with the message passed in the "text" extra.
 */

public class ServiceDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Falls back to an empty message when the launching intent has no "text" extra.
        String text="";

        if (intent.hasExtra("text")){
            text = intent.getStringExtra("text");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ServiceDialog.this, R.style.AlertDialogCustom));
        // Not cancelable, so back presses and outside taps leave the dialog up until one of its
        // two buttons is pressed.
        builder.setCancelable(false)
                .setMessage(text)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // An empty session id selects the login path instead of re-entering.
                    if (((MyApp)getApplication()).getBookHandler().user_info.session_id.equals("")){
                        ((MyApp)getApplication()).login(ServiceDialog.this);
                    } else {

                        ((MyApp)getApplication()).getBookHandler().reenter(((MyApp)getApplication()).reenter_id, ServiceDialog.this, new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                ((MyApp)getApplication()).getBookHandler().campaign_id = ((JSONObject)result).optString("campaign_id");
                                ((MyApp)getApplication()).getBookHandler().char_id = ((JSONObject)result).optLong("character_id");
                                ((MyApp)getApplication()).getBookHandler().char_name = ((JSONObject)result).optString("character_name");
                                ((MyApp)getApplication()).app_status = 0;

                                Intent intent = new Intent(ServiceDialog.this, StartGameController.class);
                                // CLEAR_TOP closes any activities stacked above an existing start
                                // screen before the main view is started over it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                Intent mainViewIntent = new Intent(ServiceDialog.this, MainViewController.class);
                                startActivity(mainViewIntent);

                            }
                        }, null, true);

                        // This activity is finished right after reenter is issued, not inside the
                        // callback.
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
    }
}
