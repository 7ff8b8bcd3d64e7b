/*
 * Reacts to push messages through their data payload only. A game message stores the game id on
 * MyApp and opens ServiceDialog as a new task. An invite message stores the invitation on MyApp.
 * When a session exists it also sends accept_invite and keeps the campaign id the reply names.
 */
package com.selmenia.firegate;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selmenia.firegate.models.BookHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the push messages. A message with "game" asks in ServiceDialog, with the message's
 * "text", whether to return to that game. One with "invite" records the invitation; with a session
 * it is accepted at once, so the next character created or imported joins that campaign, and
 * without one it is accepted after the next login.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message that carries only a notification has an empty data map and does nothing here.
        Map<String, String> data = remoteMessage.getData();
        final MyApp app = (MyApp) getApplication();

        // "game" wins: a message with both keys is handled only as a return to a game.
        if (data.containsKey("game")) {
            app.reenter = true;
            app.reenter_id = data.get("game");

            Intent intent = new Intent(this, ServiceDialog.class);
            intent.putExtra("text", data.get("text"));
            // A service has no task of its own to start an activity in, so FLAG_ACTIVITY_NEW_TASK
            // is needed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (data.containsKey("invite")) {
            app.invitation = true;
            app.invitation_id = data.get("invite");

            if (!app.getBookHandler().user_info.session_id.equals("")) {
                // This class is a Service, so the Service overload of accept_invite is chosen.
                // failed is null, and the success block runs on the request thread.
                app.getBookHandler().accept_invite(app.invitation_id, this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(Object result) {
                        app.inv_campaign_id = ((JSONObject) result).optString("campaign_id");
                    }
                }, null, true);
            }
        }
    }
}
