/*
 * Shows the campaign chat as one scrolling block of formatted text and posts new messages through
 * the application's BookHandler. A Handler runs getState every second, and the view is redrawn
 * only when chat_log yields different text; onDestroy removes that callback. post_chat sends the
 * typed text and redraws on success, while btnConfirm is disabled during sending. MyApp.chat_shown
 * is set while this screen is open and cleared when chatButton closes it. The invite button is
 * shown only when the campaign has no characters.
 */
package com.selmenia.firegate;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.SRCharacterInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainChatController extends Helper {

    public ScrollView scrollViewChat;
    public TextView txtChat;
    public EditText txtMessage;
    public ImageView inviteFriend;
    public Button chatBtn;
    public ImageView btnConfirm;

    /**
     * Created in onCreate and set to null in onDestroy once its callbacks are removed.
     */
    public Handler timer;
    // Refreshes the chat once a second
    Runnable runnable = new Runnable() {
        // The runnable reposts itself after each run, so polling continues until onDestroy removes
        // it.
        public void run() {
            getState();
            timer.postDelayed(this, 1000);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) (this.getApplication())).chat_shown = true;

        this.setContentView(R.layout.main_chat_controller);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.txtChat = findViewById(R.id.txtChat);
        this.scrollViewChat = findViewById(R.id.scrollViewChat);
        this.txtMessage = findViewById(R.id.editText);

        this.inviteFriend = findViewById(R.id.inviteFriend);
        this.btnConfirm = findViewById(R.id.btnConfirm);
        this.chatBtn = findViewById(R.id.chatBtn);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        Typeface gothic_bold = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        this.chatBtn.setTypeface(gothic_bold);

        this.timer = new Handler();
        // The first timed refresh comes one second after creation; the direct getState call below
        // draws at once.
        this.timer.postDelayed(this.runnable, 1000);

        ArrayList<SRCharacterInfo> campaign_characters = new ArrayList<>();
        if (((MyApp) (this.getApplication())).getBookHandler().current_data != null) {
            if (((MyApp) (this.getApplication())).getBookHandler().current_data.campaign_characters != null) {
                campaign_characters = ((MyApp) (this.getApplication())).getBookHandler().current_data.campaign_characters;
            }
        }

        // The invite button is visible only when there are no campaign characters, which includes
        // a null current_data or a null list.
        if (campaign_characters != null && campaign_characters.size() != 0) {
            this.inviteFriend.setVisibility(View.INVISIBLE);
        } else {
            this.inviteFriend.setVisibility(View.VISIBLE);
        }

        this.getState();

        this.txtMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable textString) {
                // Any typed text re-enables the send button; clearing the field does not disable
                // it.
                if (textString.length() > 0) {
                    MainChatController.this.btnConfirm.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen always re-enables sending, even while a post is still in
        // progress.
        this.btnConfirm.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Builds one HTML string from chat_log and does nothing for a null or empty log. System
     * entries lose their name and keep their message unescaped; for other entries the message and
     * name are HTML-escaped, and the name is gold when it equals BookHandler.char_name and green
     * otherwise. For example, "Rook" saying "hi" followed by a system entry "Dawn" gives a colored
     * "Rook:" tag, then " hi<br>Dawn".
     */
    public void display_chat() {
        if (((MyApp) (this.getApplication())).getBookHandler().chat_log == null) {
            return;
        }

        if (((MyApp) (this.getApplication())).getBookHandler().chat_log.size() == 0) {
            return;
        }

        {
            String chatLog = "";
            for (int i = 0; i < ((MyApp) (this.getApplication())).getBookHandler().chat_log.size(); i++) {
                final JSONObject entry = ((MyApp) (this.getApplication())).getBookHandler().chat_log.get(i);
                String name = entry.optString("CHARACTER_NAME");
                String message = entry.optString("MESSAGE");

                if (name.equals("system")) {
                    name = "";
                } else {
                    message = TextUtils.htmlEncode(message);
                    if (((MyApp) (this.getApplication())).getBookHandler().char_name != null && ((MyApp) (this.getApplication())).getBookHandler().char_name.equals(name)) {
                        name = String.format("%s ", getColoredSpanned(TextUtils.htmlEncode(name) + ":", ContextCompat.getColor(getApplicationContext(), R.color.colorGoldChat)));
                    } else {
                        name = String.format("%s ", getColoredSpanned(TextUtils.htmlEncode(name) + ":", ContextCompat.getColor(getApplicationContext(), R.color.colorGreen)));
                    }
                }

                // The first entry gets no leading <br>, so breaks appear only between entries.
                if (i == 0) {
                    chatLog = String.format("%s%s", name, message);
                } else {
                    chatLog = String.format("%s<br>%s%s", chatLog, name, message);
                }
            }

            // The log is rendered to plain text so it can be compared with what the TextView
            // shows. This runs every second, and the comparison avoids resetting the text and
            // scroll when nothing changed. The fromHtml overload with a mode flag exists from API
            // 24; older versions use the one-argument form.
            String plainLog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                plainLog = Html.fromHtml(chatLog, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                plainLog = Html.fromHtml(chatLog).toString();
            }

            // Only redraw and scroll when the chat text has changed
            if (!this.txtChat.getText().toString().equals(plainLog)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.txtChat.setText(Html.fromHtml(chatLog, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    this.txtChat.setText(Html.fromHtml(chatLog));
                }

                // The scroll is posted so it runs after the new text is laid out, keeping the
                // newest line in view.
                this.scrollViewChat.post(new Runnable() {
                    public void run() {
                        MainChatController.this.scrollViewChat.fullScroll(View.FOCUS_DOWN);
                    }
                });

                ArrayList<SRCharacterInfo> campaign_characters = new ArrayList<SRCharacterInfo>();
                if (((MyApp) (this.getApplication())).getBookHandler().current_data != null) {
                    if (((MyApp) (this.getApplication())).getBookHandler().current_data.campaign_characters != null) {
                        campaign_characters = ((MyApp) (this.getApplication())).getBookHandler().current_data.campaign_characters;
                    }
                }

                // With no campaign characters the chat text is anchored to the left of the invite
                // button; otherwise the button is hidden and that anchor removed.
                if (campaign_characters == null || campaign_characters.size() == 0) {
                    this.inviteFriend.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.txtChat.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, this.inviteFriend.getId());
                } else {
                    this.inviteFriend.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.txtChat.getLayoutParams();
                    // removeRule exists from API 17; on older versions, adding LEFT_OF with anchor
                    // 0 clears the rule.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.removeRule(RelativeLayout.LEFT_OF);
                    } else {
                        lp.addRule(RelativeLayout.LEFT_OF, 0);
                    }
                }
            }
        }
    }

    /**
     * Wraps the text in a font tag that carries the color int written as a decimal number.
     */
    private String getColoredSpanned(String text, int color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Sends the field text untrimmed. On success the field is cleared and the chat redrawn, and
     * btnConfirm stays disabled until new text is typed or the screen resumes. On failure
     * btnConfirm is enabled again.
     */
    public void post_chat() {
        this.progressBar.setVisibility(View.VISIBLE);
        final String message = this.txtMessage.getText().toString();

        ((MyApp) (this.getApplication())).getBookHandler()
            .post_chat(message, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object results) {
                MainChatController.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MainChatController.this.progressBar.setVisibility(View.GONE);
                        MainChatController.this.txtMessage.setText("");
                        MainChatController.this.display_chat();
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(final Object error) {
                MainChatController.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MainChatController.this.progressBar.setVisibility(View.GONE);
                        MainChatController.this.btnConfirm.setEnabled(true);
                        if (!MainChatController.this.isFinishing()) {
                            // The error is cast to Exception, and no alert is shown while the
                            // activity is finishing.
                            MainChatController.this.showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Draws the chat only once BookHandler has character_attributes.
     */
    public void getState() {
        if (((MyApp) (this.getApplication())).getBookHandler().character_attributes != null) {
            this.display_chat();
        }
    }

    /**
     * The only way out, since back does nothing; it clears chat_shown before finishing and slides
     * the screen away.
     */
    public void chatButton(View v) {
        ((MyApp) (this.getApplication())).chat_shown = false;
        this.finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void confirmButton(View v) {
        // The button is disabled before the empty check, so tapping with an empty field also
        // leaves it disabled until text is typed or the screen resumes.
        this.btnConfirm.setEnabled(false);
        if (!this.txtMessage.getText().toString().equals("")) {
            this.post_chat();
        }
    }

    public void inviteButton(View v) {
        ((MyApp) (this.getApplication())).getBookHandler().shareItem(this);
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops the self-reposting runnable, so it no longer runs after the
        // activity is destroyed.
        if (this.timer != null) {
            this.timer.removeCallbacks(this.runnable);
        }
        this.timer = null;

        super.onDestroy();
        Runtime.getRuntime().gc();
    }


}
