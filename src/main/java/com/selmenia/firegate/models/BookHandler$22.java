/*
 * Posts a purchase receipt to the server's validate_receipt_android endpoint through the shared
 * BookHandler, then turns the JSON reply into a call on the success or failed block given to the
 * constructor. An ERROR status reports the server's message as an Exception. A success reply may
 * raise the cached credit balance in current_data before the whole JSON object is handed on. Any
 * result that is not a String counts as a connection problem and sends the receipt again through
 * send_receipt with firstCall set to false, so only the first attempt retries without asking.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the receipt, product id and activity alongside the post parameters so the same request can
 * be rebuilt on retry.
 */
class BookHandler$22 extends MyThread {
    final AppCompatActivity activity;
    final Boolean firstCall;
    final String productId;
    final String receipt;
    final HashMap postDataParams;
    final BookHandler bookHandler;

    BookHandler$22(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String receipt, String productId) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.receipt = receipt;
        this.productId = productId;
    }

    public void run() {
        // performPostCall returns an Object, and only a String result is treated as a reply body.
        final Object result = this.bookHandler.performPostCall(this.bookHandler.url + "user/validate_receipt_android", this.postDataParams);
        if (result instanceof String) {
            try {
                final JSONObject responseObject = new JSONObject((String)result);
                if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if (responseObject.optString("message").equals("Access denied!")) {
                        // An "Access denied!" reply clears the session id and starts a new login,
                        // then still falls through to report the error to the failed block.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    String message = responseObject.optString("message");
                    Exception error = new Exception(message);
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else {
                    // Add the purchased credits to the locally cached balance.
                    if (responseObject.optInt("credits") != 0) {
                        // The cached balance is a decimal string, so it is parsed, summed and
                        // formatted back; for example "10" plus 5 credits becomes "15".
                        this.bookHandler.current_data.credits = String.format(Locale.getDefault(), "%d", Integer.parseInt(this.bookHandler.current_data.credits) + responseObject.optInt("credits"));
                    }

                    if (this.success != null) {
                        ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                    }
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON reaches the failed block as the JSONException
                // itself.
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }
        } else {
            // The first failure retries silently; a repeated one asks the user to retry.
            if (!this.firstCall) {
                // The dialog is posted through runOnUiThread because Android UI work belongs on
                // the main thread.
                this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        (new AlertDialog.Builder(BookHandler$22.this.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Retrying with false means another failure shows this dialog
                                // again, so the user keeps pressing OK until a reply arrives.
                                BookHandler$22.this.bookHandler.send_receipt(BookHandler$22.this.receipt, BookHandler$22.this.productId, BookHandler$22.this.activity, BookHandler$22.this.success, BookHandler$22.this.failed, false);
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            } else {
                this.bookHandler.send_receipt(this.receipt, this.productId, this.activity, this.success, this.failed, false);
            }
        }

    }
}
