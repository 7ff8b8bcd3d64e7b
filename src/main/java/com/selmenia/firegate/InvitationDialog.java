/*
 * Handles an invitation link. On yes, an empty session id in BookHandler's user_info sends the
 * player to MyApp.login. Otherwise accept_invite is called with the stored invitation_id, and on
 * success StartGameController opens with CreateCharController on top of it.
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

/**
 * Opened with a data URI. Only a URI with an invite query parameter leads to any action: the
 * invitation is recorded in MyApp, and the player is asked whether to join. Any other URI closes it.
 */
public class InvitationDialog extends Activity {

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String book_name = getResources().getString(R.string.appn);
        String text = String.format(Locale.getDefault(), "Do you want to join %s now?", book_name);


        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String invite = data.getQueryParameter("invite");
            if (invite != null) {

                ((MyApp)getApplication()).invitation = true;
                ((MyApp)getApplication()).invitation_id = invite;

                // ContextThemeWrapper gives the dialog the custom alert style; it cannot be
                // cancelled, so only yes or no closes it.
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                        .setMessage(text)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The login path leaves this activity open, and invitation and
                                // invitation_id stay set in MyApp.
                                if (((MyApp)getApplication()).getBookHandler().user_info.session_id.equals(""))
                                {
                                    ((MyApp)getApplication()).login(InvitationDialog.this);
                                } else {
                                    ((MyApp)getApplication()).getBookHandler().accept_invite(((MyApp)getApplication()).invitation_id, InvitationDialog.this, new BookHandler.successCustomBlock() {
                                        @Override
                                        public void perform(Object result) {
                                            ((MyApp)getApplication()).app_status = 0;

                                            Intent intent = new Intent(InvitationDialog.this, StartGameController.class);
                                            // CLEAR_TOP removes any activities above an existing
                                            // StartGameController, and CreateCharController then
                                            // starts above it, leaving start screen then character
                                            // creation on the stack.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);

                                            intent = new Intent(InvitationDialog.this, CreateCharController.class);
                                            startActivity(intent);
                                        }
                                    }, null ,true);

                                    // Finishes right after sending the request without waiting for
                                    // the callback; no failure callback is passed.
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
                // Returning skips the finish below while the dialog is showing.
                return;
            }
        }
        // Reached for a missing URI or one without an invite parameter.
        finish();
    }
}
