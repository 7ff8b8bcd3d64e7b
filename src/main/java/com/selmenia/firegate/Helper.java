/*
 * Gives the game screens one base activity that holds their shared views and purchase state, and
 * the ways to tell the player something: a blocking alert, a short toast, a snackbar and a styled
 * toast. sendReceipt links the purchase flow to BookHandler. It sends a Play receipt through the
 * app's shared handler and turns either callback into an alert on the UI thread.
 */
package com.selmenia.firegate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.selmenia.firegate.models.BookHandler;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Common base of the game screens. It holds the views and the billing state the screens share and
 * the ways they report something to the player: alert, toast and snackbar.
 */
public class Helper extends AppCompatActivity {

    /**
     * Each screen assigns its own spinner here in onCreate. LoginForgotController and
     * MainTradeAcceptController declare their own field of the same name, which hides this one.
     */
    public ProgressBar progressBar;
    /**
     * Only main_view_controller has this container.
     */
    public RelativeLayout progressBarContainer;
    /**
     * The snackbar last shown by showToastLong, so a screen can dismiss it on a touch.
     */
    public Snackbar snackbar;
    /**
     * The last touch point, recorded by the screens' onTouchEvent.
     */
    public float x, y;

    public BillingProcessor bp;
    /**
     * The Play license key handed to BillingProcessor. No key is held here.
     */
    public static final String LICENSE_KEY = "";
    /**
     * Set true by onBillingInitialized; purchases are refused until then.
     */
    public boolean readyToPurchase;

    /**
     * The dialog cannot be cancelled; OK only closes it and the screen stays open.
     */
    public void showAlert(String txt) {
        // The dialog is built on this activity, so it needs the UI thread and a window that is
        // still open. For that reason sendReceipt checks isFinishing before calling it.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(txt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showToast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows txt in a snackbar on the screen's coordinator layout for duration milliseconds. It is
     * kept in snackbar, so a touch on the screen can dismiss it earlier.
     */
    public void showToastLong(CoordinatorLayout coordinatorLayout, String txt, int duration) {
        // duration goes straight to Snackbar. Besides a time in milliseconds, it may be
        // Snackbar.LENGTH_SHORT, LENGTH_LONG or LENGTH_INDEFINITE.
        snackbar = Snackbar.make(coordinatorLayout, txt, duration);
        snackbar.show();
    }

    /**
     * Confirms that the action round duration was set. This is called on a Helper that was never
     * started, so everything here comes from the activity passed in.
     */
    public void showToastStyled(AppCompatActivity activity) {
        // For example, at density 2.0 the padding is (int)(24 + 0.5) = 24 px, and at 1.5 it is
        // (int)(18 + 0.5) = 18 px. Adding 0.5 before the cast rounds to the nearest pixel.
        float density = activity.getResources().getDisplayMetrics().density;
        // 12 dp padding around the text, rounded to whole pixels.
        int padding = (int) (12 * density + 0.5);

        TextView text = new TextView(activity);
        text.setText("Setting the action round duration is successful.");
        text.setTextColor(ContextCompat.getColor(activity, R.color.colorGold));
        // The font is loaded from the activity's assets on every call, and createFromAsset throws
        // if the file is not there.
        text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf"));
        text.setGravity(Gravity.CENTER);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(Color.BLACK);

        // setView replaces the standard toast bubble, so the player sees only the TextView's own
        // colors, font and padding.
        Toast toast = new Toast(activity);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Hands a completed Play purchase to the server, which validates it and answers the credits
     * added; BookHandler adds them to current_data.credits before success runs. The outcome is
     * shown in an alert.
     */
    public void sendReceipt(String receipt, String productId) {
        ((MyApp) getApplication()).getBookHandler().send_receipt(receipt, productId, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(final Object result) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // For example, a reply with credits 30 reads "Purchase successful. 30
                        // credits have been added."
                        int credits = ((JSONObject) result).optInt("credits");
                        // optInt gives 0 when credits is missing or not a number, so such a reply
                        // reads "0 credits". result must be a JSONObject, or the cast throws.
                        if (!isFinishing())
                            showAlert(String.format(Locale.getDefault(), "Purchase successful. %d credits have been added.", credits));
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(final Object error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // error must be an Exception, and its message becomes the alert text. The
                        // alert is skipped once the screen is finishing, so no dialog is shown on
                        // a closing activity.
                        if (!isFinishing())
                            showAlert(((Exception) error).getMessage());
                    }
                });
            }
        }, true);
    }
}
