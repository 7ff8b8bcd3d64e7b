/*
 * Runs the main reading screen of a story game. It polls a shared BookHandler for story data and
 * chat every 100 ms, ticks a countdown label every second, and renders the selected page into a
 * WebView. get_data rebuilds localPages from the history pages plus the current page, then
 * display_data starts a MyTask that waits on IsUpdating, builds the page HTML off the UI thread,
 * loads it, and appends story lines one by one through JavaScript. The page buttons call
 * get_page_at_index, which moves BookHandler.current_page and re-renders. Lifecycle methods stop
 * and restart polling through the static handlers and the quit flag, and act on one-shot flags
 * kept on MyApp.
 */
package com.selmenia.firegate;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.SRCurrentData;
import com.selmenia.firegate.models.SRPageInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class MainViewController extends Helper {
    /**
     * Snapshot of BookHandler.pages with the current page appended last, rebuilt on each accepted
     * get_data result. All paging indexes, page_index and the three numbered buttons refer to
     * positions in this list.
     */
    public ArrayList<SRPageInfo> localPages;
    public TextView apBtn;
    public TextView manaBtn;
    public TextView hpBtn;
    public WebView txtDescription;
    public ImageView imgCharacter;
    public ImageView imgCharacterSubstrate;
    /**
     * The sizes are in dp and are recomputed by MyTask on every render. They size an empty
     * right-floated div at the top of the HTML, so the text wraps around that area.
     */
    public int finalHeight;
    public int finalWidth;
    public ImageView loadImagesView;
    /**
     * Font size in sp, written into the style of the content div by MyTask.
     */
    public int finalTextSize;
    /**
     * Holds the most recent render task; only prevButton cancels it before navigating.
     */
    public MyTask renderTask = null;
    public Button actionBtn;
    public Button charBtn;
    public Button chatBtn;
    public RelativeLayout chatContainer;
    public ImageView gameBtn;
    public ScrollView scrollViewMain;
    public ImageView btnFirst;
    public ImageView btnPrev;
    public ImageView btnNext;
    public ImageView btnLast;
    public Button btn1;
    public Button btn2;
    public Button btn3;
    public RelativeLayout btn1Container;
    public RelativeLayout btn2Container;
    public RelativeLayout btn3Container;
    public RelativeLayout subview;
    public RelativeLayout selectCharView;
    public ImageView btn1Image;
    public ImageView btn2Image;
    public ImageView btn3Image;
    public ImageView takeAnAction;
    public ArrayList<Object> pagesWithScroll;
    public String rate_message;
    /**
     * Static, so the handler is shared by every instance of this screen. stop_timer sets both
     * handlers to null, and run_timer_on_activate rebuilds the loops only when one is null, so
     * null marks polling as stopped.
     */
    static Handler timer;
    static Handler dataTimer = new Handler();
    SRCurrentData cd;
    TextView lblTime;

    /**
     * Keeps ActionAbilityController from being opened twice, whether from onResume or from a
     * render's training dialog; onResume clears it again.
     */
    Boolean IsWindowUpgradeShown = false;

    /**
     * Mirrors localPages.size() after each data load; MyTask compares page_index against
     * page_count - 1 to know whether the last page is showing.
     */
    long page_count;
    int page_index;
    /**
     * Once a second this refreshes the countdown through getState and then reposts itself. The
     * null check lets a tick that runs after stop_timer end the chain instead of throwing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getState();
            if (timer != null)
                timer.postDelayed(this, 1000);
        }
    };
    /**
     * The same self-reposting pattern at 100 ms drives getDataStatus, which starts data and chat
     * requests.
     */
    Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            getDataStatus();
            if (dataTimer != null)
                dataTimer.postDelayed(this, 100);
        }
    };
    /**
     * True means no get_data request is in flight. The flag is set to false when a request starts
     * and back to true in both callbacks, so at most one request is outstanding. chat_loaded does
     * the same for get_chat.
     */
    Boolean data_loaded = true;
    Boolean chat_loaded = true;
    /**
     * Set by quit_conn and cleared by run_timer_on_activate. While it is true, getDataStatus
     * starts no requests and get_data's success callback drops its result.
     */
    Boolean quit = false;
    /**
     * Serialises renders: a new MyTask sleeps in 500 ms steps while it is true. It is cleared by
     * the early return when there is no current_data, or by the task's last UI runnable.
     */
    Boolean IsUpdating = false;
    /**
     * Lets the inventory-full alert show at most once between resumes; onResume clears it.
     */
    Boolean TrashWindowShown = false;
    /**
     * Set when a story line newer than MyApp.max_id is appended. It makes the scroll view jump to
     * the bottom once, and only while the last page is shown.
     */
    Boolean needToBottom = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view_controller);
        cd = ((MyApp) this.getApplication()).getBookHandler().current_data;

        String book_name = getResources().getString(R.string.appn);

        @SuppressLint("StringFormatMatches")
        String default_rate_message = String.format(
                Locale.getDefault(),
                getString(R.string.rate_msg),
                book_name);

        // Falls back to the formatted rate_msg resource with the app name when current_data or its
        // rate_message is null.
        rate_message = ((MyApp) this.getApplication()).getBookHandler().current_data == null ||
                ((MyApp) this.getApplication()).getBookHandler().current_data.rate_message == null ? default_rate_message :
                ((MyApp) this.getApplication()).getBookHandler().current_data.rate_message;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fresh handlers replace the static ones, so loops posted by an earlier instance on the
        // old handlers are no longer tied to these fields.
        timer = new Handler();
        dataTimer = new Handler();

        txtDescription = findViewById(R.id.txtDescription);
        // Script is needed because MyTask adds each story line by running JavaScript against the
        // content element.
        txtDescription.getSettings().setJavaScriptEnabled(true);
        progressBar = findViewById(R.id.progressBar);
        progressBarContainer = findViewById(R.id.progressBarContainer);
        selectCharView = findViewById(R.id.selectCharView);

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        lblTime = findViewById(R.id.lblTime);
        imgCharacter = findViewById(R.id.imgCharacter);
        imgCharacterSubstrate = findViewById(R.id.imgCharacterSubstrate);
        loadImagesView = findViewById(R.id.loadImagesView);
        scrollViewMain = findViewById(R.id.scrollViewMain);
        actionBtn = findViewById(R.id.actionBtn);
        charBtn = findViewById(R.id.charBtn);
        chatBtn = findViewById(R.id.chatBtn);
        chatContainer = findViewById(R.id.chatContainer);
        gameBtn = findViewById(R.id.gameBtn);
        btnFirst = findViewById(R.id.btnFirst);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        btnLast = findViewById(R.id.btnLast);

        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn1Container = findViewById(R.id.btn1Container);
        btn2Container = findViewById(R.id.btn2Container);
        btn3Container = findViewById(R.id.btn3Container);
        subview = findViewById(R.id.subview);
        btn1Image = findViewById(R.id.btn1Image);
        btn2Image = findViewById(R.id.btn2Image);
        btn3Image = findViewById(R.id.btn3Image);
        takeAnAction = findViewById(R.id.takeAnAction);
        apBtn = findViewById(R.id.apBtn);
        manaBtn = findViewById(R.id.manaBtn);
        hpBtn = findViewById(R.id.hpBtn);
        Typeface gothic_bold = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        btn1.setTypeface(gothic_bold);
        btn2.setTypeface(gothic_bold);
        btn3.setTypeface(gothic_bold);
        actionBtn.setTypeface(gothic_bold);
        lblTime.setTypeface(gothic_bold);
        apBtn.setTypeface(gothic_bold);
        manaBtn.setTypeface(gothic_bold);
        hpBtn.setTypeface(gothic_bold);
        chatBtn.setTypeface(gothic_bold);
        // A transparent WebView lets the layout background show behind the story text.
        txtDescription.setBackgroundColor(Color.TRANSPARENT);
        ((MyApp) this.getApplication()).trade_notifications = new ArrayList<>();
        pagesWithScroll = new ArrayList<>();
        // All page buttons start hidden; refresh_buttons makes them visible once localPages is
        // known.
        btn1Container.setVisibility(View.INVISIBLE);
        btn2Container.setVisibility(View.INVISIBLE);
        btn3Container.setVisibility(View.INVISIBLE);
        btn1Image.setVisibility(View.INVISIBLE);
        btn2Image.setVisibility(View.INVISIBLE);
        btn3Image.setVisibility(View.INVISIBLE);
        btnFirst.setVisibility(View.INVISIBLE);
        btnLast.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
        btnPrev.setVisibility(View.INVISIBLE);
        page_count = 0;
        page_index = 0;
        quit = false;
        // Both flags start as true, so the first 100 ms tick issues a data request and a chat
        // request right away.
        data_loaded = true;
        chat_loaded = true;
        ((MyApp) this.getApplication()).getBookHandler().init_data();
        // The spinner stays up until the first render with clear=true hides it.
        progressBarContainer.setVisibility(View.VISIBLE);
        // Each start call begins one self-reposting chain; they are called once here, right after
        // the handlers are created.
        startHandler();
        startDataHandler();

        // When there is no thumbnail path, a bundled drawable is shown; otherwise Picasso loads
        // the thumbnail cropped to fit the view.
        if (((MyApp) this.getApplication()).getBookHandler().image_path_thumb == null) {
            imgCharacter.setImageResource(R.drawable.sample_image);
        } else {
            Picasso.with(this).load(((MyApp) this.getApplication()).getBookHandler().image_path_thumb).fit().centerCrop().into(imgCharacter);
        }

        // Shown only when the launching intent sets isShowDialog. The dialog cannot be dismissed
        // by tapping outside it; only the two buttons close it.
        if (this.getIntent().getBooleanExtra("isShowDialog", false)) {
            @SuppressLint("StringFormatMatches")
            String rateTitle = String.format(Locale.getDefault(), "Rate %s", book_name);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(rateTitle)
                    .setMessage(rate_message)
                    .setPositiveButton(rateTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The market scheme opens the app's store listing in an installed
                            // store app.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                            // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop on, so older
                            // releases use CLEAR_TASK with the other flags. NO_HISTORY keeps the
                            // store screen out of the back stack.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            } else {
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            // When no activity handles the market scheme, the same listing is
                            // opened as a web URL instead.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton("No, thanks", null);

            builder.show();
        }
    }

    /**
     * Each call starts another chain because the runnable reposts itself. Calling it twice on one
     * handler would double the tick rate, so callers only invoke it right after creating a new
     * handler.
     */
    public void startHandler() {
        timer.postDelayed(runnable, 1000);
    }

    /**
     * This has the same one-call-per-handler rule as startHandler, here for the 100 ms data loop.
     */
    public void startDataHandler() {
        dataTimer.postDelayed(dataRunnable, 100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the controls that the tab handlers and takeAnAction disable before launching
        // a child screen. Returning here re-arms them for the next tap.
        actionBtn.setEnabled(true);
        charBtn.setEnabled(true);
        chatContainer.setEnabled(true);
        gameBtn.setEnabled(true);

        takeAnAction.setEnabled(true);

        // Clearing both guards lets the upgrade screen and the inventory alert appear again after
        // this resume.
        IsWindowUpgradeShown = false;


        TrashWindowShown = false;

        btn1.setEnabled(true);
        btn2.setEnabled(true);
        btn3.setEnabled(true);
        btnFirst.setEnabled(true);
        btnLast.setEnabled(true);
        btnNext.setEnabled(true);
        btnPrev.setEnabled(true);

        // show_block is a one-shot MyApp flag: it is cleared first, then the spinner shows for
        // five seconds.
        if (((MyApp) this.getApplication()).show_block) {
            ((MyApp) this.getApplication()).show_block = false;
            this.showBlockProgress();
        }

        // A pending upgrade hides the spinner, clears the abilities string, opens the ability
        // screen and then clears the stored flag, so it triggers once.
        if (((MyApp) this.getApplication()).getNeedShowUpgrade(this)) {
            progressBarContainer.setVisibility(View.GONE);
            IsWindowUpgradeShown = true;

            ((MyApp) this.getApplication()).getBookHandler().abilities = "";

            Intent intent = new Intent(this, ActionAbilityController.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

            ((MyApp) this.getApplication()).setNeedShowUpgrade(false, this);
        }
        // A redraw request points current_page at the last entry of localPages, which is the live
        // current page. It blanks the WebView and re-renders with the spinner hidden at the end.
        // It expects localPages to be filled already by a successful get_data.
        if (((MyApp) this.getApplication()).need_redraw) {
            ((MyApp) this.getApplication()).getBookHandler().current_page = localPages.get(localPages.size() - 1);
            txtDescription.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            display_data(true);
            ((MyApp) this.getApplication()).need_redraw = false;

        }
        // The stored end-book id picks which BookHandler sequence to run. Both stored values are
        // reset right after the request is started, not when it finishes, so the branch runs once
        // per flag.
        if ((((MyApp) this.getApplication()).getNeedEndBook(this))) {
            progressBarContainer.setVisibility(View.VISIBLE);
            // new_chapter runs while polling keeps going. On success it only hides the spinner,
            // and it opens the store listing when next_level_text equals "3".
            if (((MyApp) this.getApplication()).getEndBookId(this).equals("-1")) {

                ((MyApp) this.getApplication()).getBookHandler().new_chapter(this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarContainer.setVisibility(View.GONE);
                                if (((MyApp) getApplication()).getBookHandler().next_level_text.equals("3")) {
                                    final String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            }
                        });
                    }
                }, new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(final Object error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarContainer.setVisibility(View.GONE);
                                // Skips the alert when the activity is already finishing, because
                                // a dialog cannot be shown on a window that is going away.
                                if (!MainViewController.this.isFinishing())
                                    showAlert(((Exception) error).getMessage());
                            }
                        });
                    }
                }, true);
            } else if (((MyApp) this.getApplication()).getEndBookId(this).equals("-11")) {
                // Polling is stopped and the join is released before the chapter call. end_book_1
                // then runs whether new_chapter succeeds or fails, and polling restarts only after
                // end_book_1 succeeds.
                stop_timer();
                quit_conn();
                ((MyApp) this.getApplication()).getBookHandler().new_chapter(this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(Object result) {
                        ((MyApp) MainViewController.this.getApplication()).getBookHandler().end_book_1(MainViewController.this, new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarContainer.setVisibility(View.GONE);
                                        run_timer_on_activate();
                                    }
                                });
                            }
                        }, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(final Object error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarContainer.setVisibility(View.GONE);
                                        if (!MainViewController.this.isFinishing())
                                            showAlert(((Exception) error).getMessage());
                                    }
                                });
                            }
                        }, true);
                    }
                }, new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(final Object error) {
                        ((MyApp) MainViewController.this.getApplication()).getBookHandler().end_book_1(MainViewController.this, new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarContainer.setVisibility(View.GONE);
                                        run_timer_on_activate();
                                    }
                                });
                            }
                        }, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(final Object error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarContainer.setVisibility(View.GONE);
                                        if (!MainViewController.this.isFinishing())
                                            showAlert(((Exception) error).getMessage());
                                    }
                                });
                            }
                        }, true);
                    }
                }, true);
            } else if (((MyApp) this.getApplication()).getEndBookId(this).equals("-12")) {
                // Polling is stopped and end_book_2 runs directly. Success hides the spinner and
                // restarts polling; failure leaves polling stopped and shows the error.
                stop_timer();
                quit_conn();
                ((MyApp) this.getApplication()).getBookHandler().end_book_2(this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarContainer.setVisibility(View.GONE);
                                run_timer_on_activate();
                            }
                        });
                    }
                }, new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(final Object error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarContainer.setVisibility(View.GONE);
                                if (!MainViewController.this.isFinishing())
                                    showAlert(((Exception) error).getMessage());
                            }
                        });
                    }
                }, true);
            } else if (((MyApp) this.getApplication()).getEndBookId(this).equals("-13")) {
                ((MyApp) this.getApplication()).getBookHandler().end_book_3(this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success this branch switches campaign through MyApp instead
                                // of restarting polling; the timers were not stopped before
                                // end_book_3.
                                progressBarContainer.setVisibility(View.GONE);
                                changeCampaign();
                            }
                        });
                    }
                }, new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(final Object error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarContainer.setVisibility(View.GONE);
                                if (!MainViewController.this.isFinishing())
                                    showAlert(((Exception) error).getMessage());
                            }
                        });
                    }
                }, true);
            }
            ((MyApp) this.getApplication()).setNeedEndBook(false, this);
            ((MyApp) this.getApplication()).setEndBookId(null, this);
        }
    }

    /**
     * Delegates to MyApp.changeCampain with this activity.
     */
    public void changeCampaign() {
        ((MyApp) this.getApplication()).changeCampain(this);
    }

    /**
     * Runs each second. It lets BookHandler count its time down, then rewrites the label only when
     * the formatted string changed, which avoids needless text updates.
     */
    public void getState() {
        ((MyApp) this.getApplication()).getBookHandler().decrease_time();
        if (((MyApp) this.getApplication()).getBookHandler().current_data != null && !lblTime.getText().toString().equals(((MyApp) this.getApplication()).getBookHandler().get_time_string())) {

            lblTime.setText(((MyApp) this.getApplication()).getBookHandler().get_time_string());
        }
    }

    /**
     * Runs every 100 ms. Each flag is cleared before its request starts and set again in that
     * request's callbacks, so a slow server never has overlapping polls.
     */
    public void getDataStatus() {
        if (!quit) {
            if (data_loaded) {
                data_loaded = false;
                get_data();
            }
            if (chat_loaded) {
                chat_loaded = false;
                get_chat();
            }
        }
    }

    /**
     * Both outcomes run display_chat and re-arm chat_loaded, so the chat poll keeps going after
     * errors; the failure path also hides the spinner.
     */
    public void get_chat() {
        ((MyApp) this.getApplication()).getBookHandler().get_chat_logs(this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        display_chat();
                        chat_loaded = true;
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(final Object error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarContainer.setVisibility(View.GONE);
                        display_chat();
                        chat_loaded = true;
                    }
                });
            }
        }, true);
    }

    /**
     * Opens the chat screen only when the log has entries, no chat screen is already shown and
     * BookHandler asked for it. need_show_chat is cleared whenever the log is non-empty, so one
     * request opens at most one chat screen.
     */
    public void display_chat() {
        if (((MyApp) this.getApplication()).getBookHandler().chat_log != null
                && ((MyApp) this.getApplication()).getBookHandler().chat_log.size() != 0){
            if (!((MyApp) this.getApplication()).chat_shown && ((MyApp) this.getApplication()).getBookHandler().need_show_chat) {
                showchat();
            }
            ((MyApp) this.getApplication()).getBookHandler().need_show_chat = false;
        }
    }

    public void showchat() {
        Intent intent = new Intent(this, MainChatController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Sends the last_update value of the current data, or "0" when there is none yet. The value
     * sent is kept in lastUpdateSent so the callback can tell a first load from a later one.
     */
    public void get_data() {
        String lastUpdateValue = "0";
        if (((MyApp) this.getApplication()).getBookHandler().current_data != null) {

            lastUpdateValue = ((MyApp) this.getApplication()).getBookHandler().current_data.last_update;
        }
        final String lastUpdateSent = lastUpdateValue;
        ((MyApp) this.getApplication()).getBookHandler().get_data(lastUpdateValue, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result, or a result arriving after quit_conn, is dropped;
                        // data_loaded is still re-armed below.
                        if (result != null && !quit) {
                            // On a first load the page index is reset and the WebView is blanked.
                            // MyApp.max_id is raised to the ID of the last STORY_TEXT entry. If
                            // that ID is 57 and max_id is 40, max_id becomes 57, so MyTask shows
                            // the lines already there without the one-second delay per line.
                            if (lastUpdateSent.equals("0")) {
                                page_index = 0;
                                txtDescription.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

                                if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.current_page != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.current_page.STORY_TEXT != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.current_page.STORY_TEXT.size() > 0) {

                                    int index = ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.current_page.STORY_TEXT.size() - 1;
                                    long lastStoryId = ((JSONObject) ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.current_page.STORY_TEXT.get(index)).optLong("ID");
                                    if (lastStoryId > ((MyApp) MainViewController.this.getApplication()).max_id) {
                                        ((MyApp) MainViewController.this.getApplication()).max_id = lastStoryId;
                                    }
                                }
                            }
                            // When the player was kicked, the method returns before data_loaded is
                            // re-armed, so data polling pauses until the kicked alert's OK button
                            // sets it again.
                            if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.kick_player_exist) {
                                showKickedAlert();
                                return;
                            }
                            // Copying keeps BookHandler.pages unchanged when the current page is
                            // appended. With four stored pages, the copy holds five entries, and
                            // page_count becomes 5 with indexes 0 to 4.
                            localPages = cloneList(((MyApp) MainViewController.this.getApplication()).getBookHandler().pages);
                            if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.current_page != null) {

                                localPages.add(((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.current_page);
                            }

                            page_count = localPages.size();
                            // clear=true makes the render hide the spinner once its first UI pass
                            // is done.
                            display_data(true);
                            if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.trade_notification != null) {
                                ((MyApp) MainViewController.this.getApplication()).received_trade_offer(MainViewController.this);
                            }
                        }
                        data_loaded = true;
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(final Object error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarContainer.setVisibility(View.GONE);
                        // On failure the spinner is hidden and the flag re-armed, so the next 100
                        // ms tick simply retries.
                        data_loaded = true;
                    }
                });
            }
        });
    }

    /**
     * Makes a shallow copy: the new list holds the same SRPageInfo objects, so edits to a page are
     * seen through both lists.
     */
    public static ArrayList<SRPageInfo> cloneList(ArrayList<SRPageInfo> list) {
        ArrayList<SRPageInfo> clone = new ArrayList<SRPageInfo>();
        for (SRPageInfo item : list) {
            clone.add(item);
        }
        return clone;
    }

    /**
     * Makes a shallow copy as well; MyTask filters this copy, and the page's own STORY_TEXT list
     * keeps all its entries.
     */
    public static ArrayList<JSONObject> cloneJsonList(ArrayList<JSONObject> list) {
        ArrayList<JSONObject> clone = new ArrayList<>();
        for (JSONObject item : list) {
            clone.add(item);
        }
        return clone;
    }

    /**
     * Finds the entry of localPages whose PAGE_ID equals BookHandler.current_page and stores its
     * position in page_index, then lays out the navigation buttons. If nothing matches, page_index
     * keeps its old value. With no pages or no current page, every navigation control is hidden
     * first.
     */
    public void display_pages() {
        if (localPages == null || localPages.size() == 0 || ((MyApp) this.getApplication()).getBookHandler().current_page == null) {
            btn1Container.setVisibility(View.INVISIBLE);
            btn2Container.setVisibility(View.INVISIBLE);
            btn3Container.setVisibility(View.INVISIBLE);
            btn1Image.setVisibility(View.INVISIBLE);
            btn2Image.setVisibility(View.INVISIBLE);
            btn3Image.setVisibility(View.INVISIBLE);
            btnFirst.setVisibility(View.INVISIBLE);
            btnLast.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnPrev.setVisibility(View.INVISIBLE);
        }
        if (page_index < localPages.size()) {
            for (int i = 0; i < localPages.size(); i++) {
                SRPageInfo item = localPages.get(i);
                if (((MyApp) this.getApplication()).getBookHandler().current_page != null) {
                    if (((MyApp) this.getApplication()).getBookHandler().current_page.PAGE_ID == item.PAGE_ID) {
                        page_index = i;
                        break;
                    }
                }
            }
            refresh_buttons();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling handlers are torn down here only when the launching intent sets isNonStop; the
        // join is always released through quit_conn.
        if (getIntent().getBooleanExtra("isNonStop", false))
            this.stop_timer();
        this.quit_conn();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every return to the foreground clears the quit state and re-arms polling.
        this.run_timer_on_activate();
    }

    /**
     * Clears both quit flags and re-arms the request flags. The handlers are rebuilt and restarted
     * only when stop_timer nulled one of them, so a stop that left them running does not create a
     * second loop.
     */
    public void run_timer_on_activate() {
        ((MyApp) this.getApplication()).getBookHandler().quited = false;
        quit = false;
        data_loaded = true;
        chat_loaded = true;
        if (dataTimer == null || timer == null) {
            timer = new Handler();
            dataTimer = new Handler();
            this.startHandler();
            this.startDataHandler();
        }

    }

    /**
     * Removes every pending post on both handlers, then nulls them. The null is what lets
     * run_timer_on_activate know it must start new loops.
     */
    public void stop_timer() {
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
            timer.removeCallbacks(runnable);
            timer = null;
        }
        if (dataTimer != null) {
            dataTimer.removeCallbacksAndMessages(null);
            dataTimer.removeCallbacks(dataRunnable);
            dataTimer = null;
        }
    }

    /**
     * quit_join runs only on the first call after activation, because quit stays true until
     * run_timer_on_activate clears it.
     */
    public void quit_conn() {
        if (!quit) {
            ((MyApp) this.getApplication()).getBookHandler().quit_join();
        }
        quit = true;
    }

    /**
     * Takes a View parameter so it fits the click-handler signature, and opens the full image
     * screen with a fade.
     */
    public void imgExpand(View view) {
        Intent intent = new Intent(this, MainImageController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Does nothing when the first page is already showing, which avoids a needless re-render.
     */
    public void firstButton(View view) {
        if (page_index != 0) {
            get_page_at_index(0);
        }
    }

    /**
     * A still-queued or running render is cancelled before moving back one page.
     */
    public void prevButton(View view) {
        if (page_index > 0) {
            if (renderTask != null) {
                renderTask.cancel(true);
                renderTask = null;
            }
            get_page_at_index(page_index - 1);
        }
    }

    /**
     * The tag holds the zero-based page index written by refresh_buttons. The selected button is
     * the current page, so tapping it does nothing.
     */
    public void oneButton(View view) {
        if (!btn1.isSelected())
            get_page_at_index(Integer.parseInt((String) btn1.getTag()));
    }

    public void twoButton(View view) {
        if (!btn2.isSelected())
            get_page_at_index(Integer.parseInt((String) btn2.getTag()));
    }

    public void threeButton(View view) {
        if (!btn3.isSelected())
            get_page_at_index(Integer.parseInt((String) btn3.getTag()));
    }

    /**
     * Moves forward only while a later entry exists in localPages.
     */
    public void nextButton(View view) {
        if (page_index < localPages.size() - 1) {
            get_page_at_index(page_index + 1);
        }
    }

    /**
     * The last entry of localPages is the live current page.
     */
    public void lastButton(View view) {
        if (page_index != localPages.size() - 1)
            get_page_at_index(localPages.size() - 1);
    }

    /**
     * When the current page is complete, this jumps to the live page instead of opening an action.
     * Otherwise it opens the action screen and keeps the button disabled until onResume.
     */
    public void takeAnAction(View view) {
        Boolean is_completed = ((MyApp) this.getApplication()).getBookHandler().CheckIsCompleted();
        if (is_completed) {
            if (page_index != localPages.size() - 1)
                get_page_at_index(localPages.size() - 1);
        } else {
            takeAnAction.setEnabled(false);

            Intent intent = new Intent(this, MainActionController.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
    }

    /**
     * OK resets BookHandler data and the page index, then sets data_loaded, which restarts data
     * polling after get_data paused it.
     */
    private void showKickedAlert() {
        new AlertDialog.Builder(this)
                .setMessage("You have been kicked from the current game.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MyApp) MainViewController.this.getApplication()).getBookHandler().init_data();
                        page_index = 0;
                        data_loaded = true;
                    }
                })
                .show();
    }

    /**
     * The alert cannot be cancelled, so the only way out is OK. OK re-enables the tabs disabled
     * when the alert was triggered and opens the discard screen.
     */
    private void showInventoryFullAlert() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("You have gained items and your inventory space is full. Choose which items to discard. Press OK to proceed.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        actionBtn.setEnabled(true);
                        charBtn.setEnabled(true);
                        chatBtn.setEnabled(true);
                        gameBtn.setEnabled(true);

                        Intent intent = new Intent(MainViewController.this, MainTrashControllerViewController.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                })
                .show();
    }

    /**
     * Each tab disables itself before launching its screen, so a double tap cannot start two
     * screens; onResume re-enables it.
     */
    public void actionButton(View view) {
        actionBtn.setEnabled(false);
        Intent intent = new Intent(this, MainActionController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void charButton(View view) {
        charBtn.setEnabled(false);
        Intent intent = new Intent(this, MainDisplayController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void gameButton(View view) {
        gameBtn.setEnabled(false);
        Intent intent = new Intent(this, MainGameController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Here the whole chat container is disabled, not chatBtn; onResume re-enables the container.
     */
    public void chatButton(View view) {
        chatContainer.setEnabled(false);
        Intent intent = new Intent(this, MainChatController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Every call makes a new task; overlapping tasks queue behind one another through IsUpdating.
     */
    private void display_data(Boolean clear) {
        renderTask = new MainViewController.MyTask();
        renderTask.executeWithParams(clear, (MyApp) this.getApplication());
    }

    @SuppressLint("StaticFieldLeak")
    class MyTask extends AsyncTask<Void, Void, Void> {
        MyApp application;
        private Boolean clear;

        /**
         * The flag and the app are stored in fields instead of being passed as AsyncTask
         * arguments, so execute() is called with none.
         */
        void executeWithParams(Boolean clear, MyApp application) {
            this.application = application;
            this.clear = clear;
            super.execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // wait until the previous render has finished
            while (IsUpdating) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Claimed here on the background thread; it is released at the early return or in the
            // last UI runnable.
            IsUpdating = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dead character shows the defeated drawable. Otherwise the page image is
                    // used, then the character's full image, then the bundled sample when both are
                    // null or empty.
                    if (((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.dead) {
                        imgCharacter.setImageResource(R.drawable.defeated);
                    } else {
                        String image_url_full = null;
                        if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page != null) {
                            image_url_full = ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page.IMAGE_URL;
                        }
                        if (image_url_full == null)
                            image_url_full = ((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.image.MOBILE_FULL_URL;
                        if (image_url_full == null || image_url_full.equals("")) {
                            imgCharacter.setImageResource(R.drawable.sample_image);
                        } else {
                            // The character's full image is loaded into the backing view whether
                            // the page image succeeds or fails.
                            Picasso.with(MainViewController.this).load(image_url_full).fit().centerCrop().into(imgCharacter, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Picasso.with(MainViewController.this).load(((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.image.MOBILE_FULL_URL).fit().centerCrop().into(imgCharacterSubstrate);
                                }

                                @Override
                                public void onError() {
                                    Picasso.with(MainViewController.this).load(((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.image.MOBILE_FULL_URL).fit().centerCrop().into(imgCharacterSubstrate);
                                }
                            });
                        }
                    }
                    takeAnAction.setVisibility(View.INVISIBLE);
                    // destination_page is a one-shot jump target kept on MyApp: it is used and
                    // reset to zero, so later renders do not jump again.
                    if (((MyApp) MainViewController.this.getApplication()).destination_page != 0) {
                        MainViewController.this.setPageId(((MyApp) MainViewController.this.getApplication()).destination_page);
                        ((MyApp) MainViewController.this.getApplication()).destination_page = 0;
                    }
                    display_pages();
                    // Only renders started with clear=true hide the spinner.
                    if (clear)
                        progressBarContainer.setVisibility(View.GONE);
                }
            });
            // Without current data there is nothing more to render, so the lock is released before
            // returning.
            if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data == null) {
                IsUpdating = false;
                return null;
            }
            needToBottom = false;
            if (lblTime != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This reads MyApp's get_time_string field, not the BookHandler method
                        // that getState uses.
                        lblTime.setText(application.get_time_string);
                    }
                });
            }
            if (application.getBookHandler().character_attributes != null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 12 health points out of 20 shows as "12/20"; action points
                        // show as a single number.
                        hpBtn.setText(String.format(Locale.getDefault(), "%d/%d", application.getBookHandler().character_attributes.health_points, application.getBookHandler().character_attributes.max_health_points));
                        manaBtn.setText(String.format(Locale.getDefault(), "%d/%d", application.getBookHandler().character_attributes.ability_points, application.getBookHandler().character_attributes.max_ability_points));
                        apBtn.setText(String.format(Locale.getDefault(), "%d", application.getBookHandler().character_attributes.action_points));
                    }
                });
                // With no action points left, the action tab and the countdown turn gray;
                // otherwise they use the gold color.
                if (application.getBookHandler().character_attributes.action_points <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actionBtn.setBackgroundResource(R.drawable.tabs_action_gray);
                            actionBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLightGray));
                            lblTime.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLightGray));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actionBtn.setBackgroundResource(R.drawable.tabs_action);
                            actionBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));
                            lblTime.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));
                        }
                    });
                }
            }

            // The base HTML is the TEXT of the current page.
            String htmlString = null;
            if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page.TEXT != null) {
                htmlString = ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page.TEXT;
            }
            ArrayList<Object> remove_from_story_text = new ArrayList<>();
            ArrayList<String> storyLines = new ArrayList<>();
            ArrayList<Long> defeated_chars = new ArrayList<Long>();
            ArrayList<String> defeated_chars_texts = new ArrayList<>();
            final long curent_char_id = ((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.character_id;
            final String curent_char_name = ((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.character_name;
            ArrayList<JSONObject> storyTexts = new ArrayList<>();
            if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page != null && ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page.STORY_TEXT != null) {
                storyTexts = cloneJsonList(((MyApp) MainViewController.this.getApplication()).getBookHandler().current_page.STORY_TEXT);
            }
            // Strips inline color declarations so the black color set on the content div applies.
            // For example, <span style="font-weight:bold; color:blue;"> becomes <span
            // style="font-weight:bold;">. The match needs a whitespace before color and ends at
            // the first semicolon.
            String regex = "\\s\"*?color:[^;]*?;";
            assert htmlString != null;
            htmlString = htmlString.replaceAll(regex, "");
            // Each empty placeholder div such as defeated_character42 is matched, and its number
            // is parsed. The message uses the player's own name when the number is the current
            // character id. Otherwise it uses the name of the campaign character with that id.
            Pattern defeatedPattern = Pattern.compile("<div\\sid=\"defeated_character(\\d*?)\"></div>");
            Matcher defeatedMatcher = defeatedPattern.matcher(htmlString);
            while (defeatedMatcher.find()) {
                Long char_id = Long.parseLong(defeatedMatcher.group(1));
                defeated_chars.add(char_id);
                if (curent_char_id == char_id) {
                    String char_name = curent_char_name;
                    defeated_chars_texts.add(String.format("<div style = \"color:red !important;\">%s is defeated!</div>Give %s a credit to revive?", char_name, char_name));
                } else {
                    for (int i = 0; i < ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.campaign_characters.size(); i++) {
                        if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.campaign_characters.get(i).character_id == char_id) {
                            String char_name = ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.campaign_characters.get(i).character_name;
                            defeated_chars_texts.add(String.format("<div style = \"color:red !important;\">%s is defeated!</div>Give %s a credit to revive?", char_name, char_name));
                            break;
                        }
                    }
                }
            }
            // Placeholders are swapped for messages by list position, pairing defeated_chars[i]
            // with defeated_chars_texts[i].
            for (int i = 0; i < defeated_chars_texts.size(); i++) {
                String placeholder = String.format("<div id=\"defeated_character%s\"></div>", defeated_chars.get(i));
                htmlString = htmlString.replace(placeholder, defeated_chars_texts.get(i));
            }
            // Converts resource pixels to dp and truncates. At density 2.0, a 200 px height gives
            // (int)(100 + 0.5) = 100. The width uses a 10.5 offset, so 200 px gives 110.
            finalHeight = pxToDp((int) getResources().getDimension(R.dimen.main_view_image_size), 0.5);
            finalWidth = pxToDp((int) getResources().getDimension(R.dimen.main_view_image_size_width), 10.5);
            finalTextSize = pxToSp((int) getResources().getDimension(R.dimen.text_size), 0.5);
            // Wraps the page in a div with id content, which is the node the later scripts append
            // to. The empty float keeps the text clear of the image area.
            htmlString = String.format(Locale.getDefault(), "<div id = \"content\" style=\"color:black !important; font-size: %dpx; font-family:Arial\"><div style=\"float:right; width:%d; height:%d;\"> </div>%s</div>", finalTextSize, finalWidth, finalHeight, htmlString);
            // Drops redundant break-only entries: a leading break when the page HTML already ends
            // in one, trailing breaks, and any break right after another. For entries ["a",
            // "<br/>", "<br/>"], both breaks are dropped, so only "a" becomes a line. Every kept
            // entry turns into exactly one div in storyLines.
            if (storyTexts != null && storyTexts.size() > 0) {
                for (int z = 0; z < storyTexts.size(); z++) {
                    String lineText = storyTexts.get(z).optString("TEXT");
                    if (lineText.equals("<br/>") && z == 0 && htmlString.substring(htmlString.length() - 7).contains("<br/>")) {
                        remove_from_story_text.add(storyTexts.get(z));
                    } else if (lineText.equals("<br/>") && storyTexts.size() > 1 && z == storyTexts.size() - 1 && storyTexts.get(storyTexts.size() - 2).optString("TEXT").equals("<br/>")) {
                        remove_from_story_text.add(storyTexts.get(z));
                    } else if (lineText.equals("<br/>") && storyTexts.size() > 1 && z == storyTexts.size() - 2 && storyTexts.get(storyTexts.size() - 1).optString("TEXT").equals("<br/>")) {
                        remove_from_story_text.add(storyTexts.get(z));
                    } else if (lineText.equals("<br/>") && storyTexts.size() > 0 && z == storyTexts.size() - 1) {
                        remove_from_story_text.add(storyTexts.get(z));
                    } else if (lineText.equals("<br/>") && z > 0 && storyTexts.get(z - 1).optString("TEXT").equals("<br/>")) {
                        remove_from_story_text.add(storyTexts.get(z));
                    } else {
                        // Each line gets the same color stripping and defeated-placeholder swap as
                        // the page, without the red style. The defeated lists keep growing across
                        // lines, so earlier pairs are applied again harmlessly.
                        String html = lineText;
                        String reg = "\\s\"*?color:[^;]*?;";
                        html = html.replaceAll(reg, "");
                        Pattern pat = Pattern.compile("<div\\sid=\"defeated_character(\\d*?)\"><\\/div>");
                        Matcher mat = pat.matcher(html);
                        while (mat.find()) {
                            Long char_id = Long.parseLong(mat.group(1));
                            defeated_chars.add(char_id);
                            if (curent_char_id == char_id) {
                                String char_name = curent_char_name;
                                defeated_chars_texts.add(String.format("<div>%s is defeated!</div>Give %s a credit to revive?", char_name, char_name));
                            } else {
                                for (int i = 0; i < ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.campaign_characters.size(); i++) {
                                    if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.campaign_characters.get(i).character_id == char_id) {
                                        String char_name = ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.campaign_characters.get(i).character_name;
                                        defeated_chars_texts.add(String.format("<div>%s is defeated!</div>Give %s a credit to revive?", char_name, char_name));
                                        break;
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < defeated_chars_texts.size(); j++) {
                            String placeholder = String.format("<div id=\"defeated_character%s\"></div>", defeated_chars.get(j));
                            html = html.replace(placeholder, defeated_chars_texts.get(j));
                        }
                        // Plain text with no markup is HTML-escaped, so "Tom & Jerry" becomes "Tom
                        // &amp; Jerry". Text that contains a break, but is more than a lone break,
                        // has its breaks removed and is then escaped, so "Hi<br/>there" becomes
                        // "Hithere". Lines with div or span markup and no break are kept as they
                        // are.
                        if (!html.contains("<br/>") && !html.contains("<br />") && !html.contains("<div") && !html.contains("<span")) {
                            html = StringEscapeUtils.escapeHtml4(html);
                        } else if ((html.contains("<br/>") || html.contains("<br />")) && !html.equals("<br/>") && !html.equals("<br />")) {
                            html = StringEscapeUtils.escapeHtml4(html.replace("<br/>", "").replace("<br />", ""));
                        }
                        String line = String.format("<div>%s</div>", html);
                        storyLines.add(line);
                    }
                }
                // Removing the dropped entries keeps storyTexts in the same order and length as
                // storyLines, which the ID check below relies on.
                storyTexts.removeAll(remove_from_story_text);
            }
            final String finalHtmlString = htmlString;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads the page HTML. After 100 ms the action button shows the current-page
                    // image when the page is complete, the gray image with no action points, or
                    // the normal one.
                    txtDescription.loadDataWithBaseURL(null, finalHtmlString, "text/html", "utf-8", null);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Boolean is_completed = ((MyApp) MainViewController.this.getApplication()).getBookHandler().CheckIsCompleted();
                            takeAnAction.setVisibility(View.VISIBLE);
                            if (is_completed) {
                                takeAnAction.setImageResource(R.drawable.currentpagebtn);
                            } else if (((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.action_points <= 0) {
                                takeAnAction.setImageResource(R.drawable.takeactionbtngray);
                            } else {
                                takeAnAction.setImageResource(R.drawable.takeactionbtn);
                            }
                        }
                    }, 100);

                }
            });
            // Gives the WebView a second to load the page before scripts try to append into its
            // content element.
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int count = 0;
            for (final String line : storyLines) {
                assert storyTexts != null;
                if (storyTexts.get(count).optLong("ID") > ((MyApp) MainViewController.this.getApplication()).max_id) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ((MyApp) MainViewController.this.getApplication()).max_id = storyTexts.get(count).optLong("ID");
                    needToBottom = true;
                }
                count++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // append the story line to the content element of the page
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // JSONObject.quote turns the line into a quoted JavaScript string
                            // literal. evaluateJavascript needs KitKat, so older releases run the
                            // same script through a javascript: URL.
                            txtDescription.evaluateJavascript(String.format("(window.onload = function() { return document.getElementById('content').innerHTML+=%s; })();", JSONObject.quote(line)), null);
                        } else {
                            txtDescription.loadUrl(String.format("javascript:(window.onload = function() { return document.getElementById('content').innerHTML+=%s; })();", JSONObject.quote(line)));
                        }
                        takeAnAction.setVisibility(View.VISIBLE);
                        Boolean is_completed_loc = ((MyApp) MainViewController.this.getApplication()).getBookHandler().CheckIsCompleted();
                        if (is_completed_loc) {
                            takeAnAction.setImageResource(R.drawable.currentpagebtn);
                        } else if (((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.action_points <= 0) {
                            takeAnAction.setImageResource(R.drawable.takeactionbtngray);
                        } else {
                            takeAnAction.setImageResource(R.drawable.takeactionbtn);
                        }
                        // Auto-scroll happens only on the last page and only after a new line, and
                        // it resets the flag so it happens once.
                        if (page_index >= page_count - 1 && needToBottom) {
                            needToBottom = false;
                            scrollViewMain.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Boolean is_completed_l = application.getBookHandler().CheckIsCompleted();
                    // A completed page with a choice label gets that label, HTML-escaped, appended
                    // after the story lines.
                    if (is_completed_l && application.getBookHandler().current_page.CHOICE_LABEL_TEXT != null) {
                        String choiceLabel = String.format("<div>%s</div>", StringEscapeUtils.escapeHtml4(application.getBookHandler().current_page.CHOICE_LABEL_TEXT));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            txtDescription.evaluateJavascript(String.format("(window.onload = function() { return document.getElementById('content').innerHTML+=\"%s\"; })();", choiceLabel), null);
                        } else {
                            txtDescription.loadUrl(String.format("javascript:(window.onload = function() { return document.getElementById('content').innerHTML+=\"%s\"; })();", choiceLabel));
                        }
                        takeAnAction.setVisibility(View.VISIBLE);
                        if (((MyApp) MainViewController.this.getApplication()).getBookHandler().CheckIsCompleted()) {
                            takeAnAction.setImageResource(R.drawable.currentpagebtn);
                        } else if (((MyApp) MainViewController.this.getApplication()).getBookHandler().character_attributes.action_points <= 0) {
                            takeAnAction.setImageResource(R.drawable.takeactionbtngray);
                        } else {
                            takeAnAction.setImageResource(R.drawable.takeactionbtn);
                        }
                    }
                    // runOnUiThread posts in order, so this release runs after every queued
                    // append.
                    IsUpdating = false;

                    if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data != null) {
                        Boolean itemsExist = ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.items_exist;
                        Boolean tradeItemsExist = ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.trade_items_exist;
                        // Gained or traded items clear their flags and disable the tabs. The
                        // discard alert then shows once per resume.
                        if ((itemsExist || tradeItemsExist) && !TrashWindowShown) {
                            ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.items_exist = false;
                            ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.trade_items_exist = false;
                            TrashWindowShown = true;
                            actionBtn.setEnabled(false);
                            charBtn.setEnabled(false);
                            chatBtn.setEnabled(false);
                            gameBtn.setEnabled(false);
                            showInventoryFullAlert();
                        }
                        // A pending training dialog stores "-1" as the end-book id, clears its
                        // flag and the abilities string, and opens the ability screen once.
                        if (((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.show_training_dialog && !IsWindowUpgradeShown) {
                            ((MyApp) MainViewController.this.getApplication()).setEndBookId("-1", MainViewController.this);
                            IsWindowUpgradeShown = true;
                            ((MyApp) MainViewController.this.getApplication()).getBookHandler().current_data.show_training_dialog = false;
                            ((MyApp) MainViewController.this.getApplication()).getBookHandler().abilities = "";
                            Intent intent = new Intent(MainViewController.this, ActionAbilityController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        }
                    }
                }
            });
            return null;
        }
    }

    /**
     * Calls get_page_at_index for every page with a matching PAGE_ID, so each match starts its own
     * render.
     */
    public void setPageId(long page_id) {
        int count = 0;
        for (SRPageInfo page : localPages) {
            if (page.PAGE_ID == page_id) {
                get_page_at_index(count);
            }
            count++;
        }
    }

    /**
     * The index must be inside localPages. It becomes both page_index and
     * BookHandler.current_page. The screen scrolls to the top and is blanked, then the page
     * renders with clear=false, so the spinner is left as it is, while a 455 ms flip runs on
     * subview.
     */
    public void get_page_at_index(int pageindex) {
        page_index = pageindex;
        ((MyApp) this.getApplication()).getBookHandler().current_page = localPages.get(page_index);

        scrollViewMain.fullScroll(ScrollView.FOCUS_UP);
        txtDescription.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        display_data(false);
        ValueAnimator flipAnimator = ValueAnimator.ofFloat(0f, 1f);
        flipAnimator.addUpdateListener(new FlipListener(subview, subview));
        flipAnimator.setDuration(455);
        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator.start();
    }

    /**
     * Pages are shown in groups of three, with labels numbered from 1 and tags holding zero-based
     * indexes. For page_index 7 the group is 2, so the labels read 7, 8 and 9, the tags are 6, 7
     * and 8, and the second button is selected because 7 % 3 = 1. A button whose index reaches
     * localPages.size() is hidden.
     */
    public void refresh_buttons() {
        if (page_index == 0) {
            btnFirst.setVisibility(View.INVISIBLE);
            btnPrev.setVisibility(View.INVISIBLE);
        } else if (page_index > 0) {
            btnFirst.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.VISIBLE);
        }

        // The forward controls hide on the last entry. When there is a single page, both the back
        // and forward pairs are hidden.
        if (page_index == localPages.size() - 1) {
            btnLast.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnLast.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }

        long block = page_index / 3;
        @SuppressLint("StringFormatMatches") String btn1String = String.format(Locale.getDefault(), "%d", 3 * block + 1);
        // Labels of three or more digits, meaning page 100 and up, shrink to 70 percent of the
        // dimension. A 20 px size becomes floor(14.0) = 14 px.
        if (btn1String.length() >= 3) {
            int size = getResources().getDimensionPixelSize(R.dimen.main_page_text_size);
            int three_size = (int) Math.floor((float) size * 0.7);
            btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, three_size);
        }
        btn1.setText(btn1String);
        btn1.setTag(String.format(Locale.getDefault(), "%s", 3 * block));
        btn1.setSelected(false);
        btn1Image.setSelected(false);
        if (3 * block < localPages.size()) {
            btn1Container.setVisibility(View.VISIBLE);
            btn1Image.setVisibility(View.VISIBLE);
        } else {
            btn1Container.setVisibility(View.INVISIBLE);
            btn1Image.setVisibility(View.INVISIBLE);
        }

        @SuppressLint("StringFormatMatches") String btn2String = String.format(Locale.getDefault(), "%d", 3 * block + 2);
        if (btn2String.length() >= 3) {
            int size = getResources().getDimensionPixelSize(R.dimen.main_page_text_size);
            int three_size = (int) Math.floor((float) size * 0.7);
            btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, three_size);
        }
        btn2.setText(btn2String);
        btn2.setTag(String.format(Locale.getDefault(), "%s", 3 * block + 1));
        btn2.setSelected(false);
        btn2Image.setSelected(false);
        if (3 * block + 1 < localPages.size()) {
            btn2Container.setVisibility(View.VISIBLE);
            btn2Image.setVisibility(View.VISIBLE);
        } else {
            btn2Container.setVisibility(View.INVISIBLE);
            btn2Image.setVisibility(View.INVISIBLE);
        }

        @SuppressLint("StringFormatMatches") String btn3String = String.format(Locale.getDefault(), "%d", 3 * block + 3);
        if (btn3String.length() >= 3) {
            int size = getResources().getDimensionPixelSize(R.dimen.main_page_text_size);
            int three_size = (int) Math.floor((float) size * 0.7);
            btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, three_size);
        }
        btn3.setText(btn3String);
        btn3.setTag(String.format(Locale.getDefault(), "%s", 3 * block + 2));
        btn3.setSelected(false);
        btn3Image.setSelected(false);
        if (3 * block + 2 < localPages.size()) {
            btn3Container.setVisibility(View.VISIBLE);
            btn3Image.setVisibility(View.VISIBLE);
        } else {
            btn3Container.setVisibility(View.INVISIBLE);
            btn3Image.setVisibility(View.INVISIBLE);
        }

        switch (page_index % 3) {
            case 0:
                btn1.setSelected(true);
                btn1Image.setSelected(true);
                break;
            case 1:
                btn2.setSelected(true);
                btn2Image.setSelected(true);
                break;
            case 2:
                btn3.setSelected(true);
                btn3Image.setSelected(true);
                break;
        }
    }

    /**
     * Divides by the screen density, adds the offset and truncates toward zero, so an offset of
     * 0.5 rounds positive results to the nearest whole dp.
     */
    public int pxToDp(int px, double offset) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density + offset);
        return dp;
    }

    /**
     * Uses scaledDensity, which also includes the user's font scale, so the text size follows the
     * system font setting.
     */
    public int pxToSp(int px, double offset) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int sp = (int) (px / displayMetrics.scaledDensity + offset);
        return sp;
    }

    @Override
    public void onDestroy() {
        // The handlers are static, so stopping them here also stops polling for any other instance
        // of this screen that still uses them.
        this.stop_timer();
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Shows the spinner and hides it after five seconds, no matter what else has changed it in the
     * meantime.
     */
    public void showBlockProgress() {
        progressBarContainer.setVisibility(View.VISIBLE);
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBarContainer.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * The body is empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
