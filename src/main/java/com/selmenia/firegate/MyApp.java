/*
 * Application object that keeps the state every screen shares: the single BookHandler, stored
 * login settings, trade notification bookkeeping, and the book end and upgrade flags. Activities
 * reach it by casting getApplication() and call its helpers to switch screens. Each helper builds
 * an Intent whose flags decide what stays on the back stack. onCreate must run before anything
 * else, since it creates the BookHandler for BuildConfig.book_id and sets the static context.
 * received_trade_offer chains BookHandler calls that reset a trade notification and then show
 * either an alert or an accept and reject dialog.
 */
package com.selmenia.firegate;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.SRPageInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MyApp extends Application {

    /**
     * Created once in onCreate and shared by every screen through getBookHandler; setBookHandler
     * replaces it for all of them at once.
     */
    private BookHandler bookHandler;

    public long max_id;
    public long action_index;
    public String get_time_string;
    public ArrayList<SRPageInfo> pages;

    public long game_index;
    public boolean need_redraw;

    public String book_id;
    public SRPageInfo need_block;
    public boolean show_block = false;

    public boolean reenter;
    public String reenter_id;

    public boolean invitation;
    public String invitation_id;

    public String user_name;
    public String password;

    public int remember_me;

    /**
     * Raw list of NOTIFICATION_TO_CHARACTER_ID values already handled by received_trade_offer; it
     * is not assigned in this class, so it must be set before that method runs.
     */
    public ArrayList trade_notifications;
    int trade_index;
    /**
     * Offer fetched after the user picks View; it is set just before MainTradeAcceptController is
     * started.
     */
    public JSONObject trade_items;

    public int keep_log;

    /**
     * Application context saved in onCreate; getContext returns null until then.
     */
    private static Context mContext;

    Boolean chat_shown = false;


    public MyApp getInstance() {
        return this;
    }

    long destination_page;


    public String device_token;
    /**
     * Set to 1 by changeCampain and to 0 after a successful reenter in NotificationDialog.
     */
    public int app_status;
    public String inv_campaign_id;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // Formatting with %s turns BuildConfig.book_id into a String whatever its declared type.
        book_id = String.format("%s", BuildConfig.book_id);
        bookHandler = new BookHandler(book_id);
        // The context is assigned before initialize is called, so it is already in place when
        // initialize runs.
        bookHandler.mContext = mContext;
        bookHandler.initialize();
        pages = new ArrayList<SRPageInfo>();
    }

    public void quitAdventure(AppCompatActivity act) {
        this.changeCampain(act);
    }

    /**
     * Writes each setting through its own editor with apply, so every write is asynchronous.
     * remember_me and keep_log are stored as decimal strings, for example 1 as "1", and
     * LoadSettings parses them back.
     */
    public void SaveSettings(AppCompatActivity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("user_name", this.user_name).apply();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("password", this.password).apply();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("remember_me", String.format(Locale.getDefault(), "%d", remember_me)).apply();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("keep_log", String.format(Locale.getDefault(), "%d", keep_log)).apply();
    }

    /**
     * Missing keys give an empty user name and password and 0 for both flags; a stored flag that
     * is not an integer makes parseInt throw NumberFormatException.
     */
    public void LoadSettings(AppCompatActivity activity) {
        this.user_name = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_name", "");
        this.password = PreferenceManager.getDefaultSharedPreferences(activity).getString("password", "");
        String remember_me_value = PreferenceManager.getDefaultSharedPreferences(activity).getString("remember_me", "0");
        this.remember_me = Integer.parseInt(remember_me_value);
        String keep_log_value = PreferenceManager.getDefaultSharedPreferences(activity).getString("keep_log", "0");
        this.keep_log = Integer.parseInt(keep_log_value);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Sets app_status to 1 and starts StartGameController with NEW_TASK and CLEAR_TOP, which
     * removes the activities above an existing instance. It then calls init_data; because
     * startActivity only queues the launch, init_data runs before the new screen is created.
     */
    public void changeCampain(AppCompatActivity act) {
        app_status = 1;
        Intent intent = new Intent(act, StartGameController.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
        bookHandler.init_data();
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the current task, so MainViewController becomes
     * its only activity. The isNonStop extra is added only on API 24 and above.
     */
    public void toMainView(AppCompatActivity act) {
        Intent intent = new Intent(act, MainViewController.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra("isNonStop", true);
        }
        // clear back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }

    /**
     * Same launch as toMainView, plus the isShowDialog extra set to true.
     */
    public void toMainViewAskingForRating(AppCompatActivity act) {
        Intent intent = new Intent(act, MainViewController.class);
        intent.putExtra("isShowDialog", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra("isNonStop", true);
        }
        // clear back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }

    public BookHandler getBookHandler() {
        return bookHandler;
    }

    public void setBookHandler(BookHandler bookHandler) {
        this.bookHandler = bookHandler;
    }

    public void login(Context context) {
        // With CLEAR_TOP, if a LoginController is already in the task, the activities above it are
        // removed.
        Intent intent = new Intent(context, LoginController.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Acts only when the current notification's NOTIFICATION_TO_CHARACTER_ID is not yet in
     * trade_notifications. Each case resets the notification through trade_reset_notification
     * before showing anything. A NOTIFICATION_ID other than 1 gets a plain alert with TEXT. A
     * NOTIFICATION_ID of 1 gets a non-cancelable dialog with View and Reject buttons. Only that
     * second case records the id, so only it is skipped on later calls. The long id is boxed to
     * Long both when checked and when added, so the raw list matches only Long entries.
     */
    public void received_trade_offer(final Helper activity) {
           if (!trade_notifications.contains(bookHandler.current_data.trade_notification.NOTIFICATION_TO_CHARACTER_ID)) {
               // Read now: a game state that arrives before the reset's reply no longer has the notification.
               final String text = bookHandler.current_data.trade_notification.TEXT;
               final long notification_id = bookHandler.current_data.trade_notification.NOTIFICATION_TO_CHARACTER_ID;
               if (bookHandler.current_data.trade_notification.NOTIFICATION_ID != 1) {
                   bookHandler.trade_reset_notification(activity, new BookHandler.successCustomBlock(){

                       @Override
                       public void perform(Object data) {
                           activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // make an alert here
                                   if (text != null) {
                                       activity.showAlert(text);
                                   }
                               }
                           });
                       }
                   }, new BookHandler.failedCustomBlock() {
                       @Override
                       public void perform(final Object data) {
                           activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   if (!activity.isFinishing()) {
                                       activity.showAlert(((Exception)data).getMessage());
                                   }
                               }
                           });
                       }
                   }, true);
               } else {
                   bookHandler.trade_reset_notification(activity, new BookHandler.successCustomBlock() {
                       @Override
                       public void perform(Object data) {
                           activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // Built only after the reset succeeds; if the reset fails, only
                                   // the error alert appears and the id is not recorded.
                                   AlertDialog alertDialog = new AlertDialog.Builder(activity).setCancelable(false).setMessage(text).setPositiveButton("View", new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {
                                           bookHandler.trade_get_offer(activity, new BookHandler.successCustomBlock() {
                                               @Override
                                               public void perform(Object data) {
                                                   activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           // A null offer leaves trade_items unchanged and
                                                           // opens nothing.
                                                           JSONObject trade_items_loc = (JSONObject)data;
                                                           if (trade_items_loc != null) {
                                                               trade_items = trade_items_loc;
                                                               Intent intent = new Intent(activity, MainTradeAcceptController.class);
                                                               activity.startActivity(intent);
                                                               activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                                                           }
                                                       }
                                                   });
                                               }
                                           }, new BookHandler.failedCustomBlock() {
                                               @Override
                                               public void perform(final Object data) {
                                                   activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           if (!activity.isFinishing()) {
                                                               activity.showAlert(((Exception)data).getMessage());
                                                           }
                                                       }
                                                   });
                                               }
                                           }, true);
                                       }
                                   }).setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           // Reject first fetches the offer id and then passes it
                                           // to trade_reject_offer; no success block is given, so
                                           // a successful reject shows nothing.
                                           bookHandler.trade_get_offer_id(activity, new BookHandler.successCustomBlock() {
                                               @Override
                                               public void perform(Object data) {
                                                   activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           final String trade_id = (String)data;
                                                           // A null id skips the reject call without any
                                                           // message.
                                                           if (trade_id != null) {
                                                               // reject the offer;
                                                               bookHandler.trade_reject_offer(trade_id, activity, null, new BookHandler.failedCustomBlock() {
                                                                   @Override
                                                                   public void perform(final Object data) {
                                                                       activity.runOnUiThread(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               if (!activity.isFinishing()) {
                                                                                   activity.showAlert(((Exception)data).getMessage());
                                                                               }
                                                                           }
                                                                       });
                                                                   }

                                                                   }, true);
                                                           }
                                                       }
                                                   });
                                               }
                                           }, new BookHandler.failedCustomBlock() {
                                               @Override
                                               public void perform(final Object data) {
                                                   activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           if (!activity.isFinishing()) {
                                                               activity.showAlert(((Exception)data).getMessage());
                                                           }
                                                       }
                                                   });
                                               }
                                           }, true);
                                       }
                                   }).show();
                                   // show() returns at once, so the id is recorded before the user
                                   // picks a button.
                                   trade_notifications.add(notification_id);
                               }
                           });
                       }
                   }, new BookHandler.failedCustomBlock() {
                       @Override
                       public void perform(final Object data) {
                           activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   if (!activity.isFinishing()) {
                                       activity.showAlert(((Exception)data).getMessage());
                                   }
                               }
                           });
                       }
                   }, true);

               }
           }
    }

    private String end_book_id;
    /**
     * Returns the cached value, or the stored "end_book_id" (null if never stored) while the field
     * is still null.
     */
    public String getEndBookId(AppCompatActivity activity) {
        return end_book_id == null ? PreferenceManager.getDefaultSharedPreferences(activity).getString("end_book_id", null) : end_book_id;
    }
    /**
     * Updates the cache and the stored value together, so getEndBookId returns the new id in this
     * run and in later runs.
     */
    public void setEndBookId(String newEndBookId, AppCompatActivity activity) {
        end_book_id = newEndBookId;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("end_book_id", end_book_id).apply();
    }
    private Boolean need_show_upgrade;
    /**
     * Falls back to the stored flag, false by default, until a value is set during this run.
     */
    public Boolean getNeedShowUpgrade(AppCompatActivity activity) {
        return need_show_upgrade == null ? PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("need_show_upgrade", false) : need_show_upgrade;
    }
    /**
     * A null argument throws NullPointerException when it is unboxed for putBoolean.
     */
    public void setNeedShowUpgrade(Boolean newShowUpgrade, AppCompatActivity activity) {
        need_show_upgrade = newShowUpgrade;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("need_show_upgrade", need_show_upgrade).apply();
    }
    private Boolean need_end_book;
    public Boolean getNeedEndBook(AppCompatActivity activity) {
        return need_end_book == null ? PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("need_end_book", false) : need_end_book;
    }
    /**
     * Same caching as setNeedShowUpgrade: the field answers getNeedEndBook for the rest of the
     * run, and the preference keeps the value across restarts.
     */
    public void setNeedEndBook(Boolean needEndBook, AppCompatActivity activity) {
        need_end_book = needEndBook;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("need_end_book", need_end_book).apply();
    }
}
