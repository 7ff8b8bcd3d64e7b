/*
 * Shows the player's existing characters one at a time so that one can be imported into a
 * campaign. onCreate either asks BookHandler for the list through choose_character or, after a
 * restore, reads the list the handler already holds, and both paths end in display_char, which
 * draws the entry of chars at char_index. Next and previous move char_index round the list, the
 * two check buttons flip a character's notification flags through manage_notifications, and
 * confirm sends the import either to an invited campaign or to the player's own. Shared state
 * lives in MyApp and its BookHandler: invitation, inv_campaign_id, invitation_id and app_status
 * are read there, and a successful import writes the chosen campaign and character there before
 * MainViewController opens.
 */
package com.selmenia.firegate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.SRStartCharacter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends Helper, from which progressBar (assigned in onCreate) and showAlert (used on failures)
 * are inherited, since neither is declared in this class.
 */
public class ImportCharController extends Helper{

    private ImageView btnEmail;
    private ImageView btnPush;
    private ImageView imgCharacter;
    /**
     * Turned off by import_char while a request is running and turned on again by onResume or a
     * failed import.
     */
    public ImageView btnConfirm;
    private ImageView imgCharacterSubstrate;
    private TextView txtDescription;
    /**
     * Characters offered for import; null until choose_character returns a list or a restore reads
     * it. nextButton, prevButton and import_char return early when it is null or empty.
     */
    public ArrayList<SRStartCharacter> chars;
    /**
     * Position in chars of the character on screen; reset to 0 whenever a list is loaded and kept
     * within 0 to size-1 by the wraps in nextButton and prevButton.
     */
    public int char_index;
    /**
     * Character last acted on by emailButtonTouch; display_char and pushButtonTouch use their own
     * locals of the same name instead.
     */
    public SRStartCharacter item;
    /**
     * Description text last built by display_char for the shown character.
     */
    public String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_char_controller);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btnEmail = findViewById(R.id.btnEmail);
        btnPush = findViewById(R.id.btnPush);
        imgCharacter = findViewById(R.id.imgCharacter);
        btnConfirm = findViewById(R.id.btnConfirm);
        imgCharacterSubstrate = findViewById(R.id.imgCharacterSubstrate);
        progressBar = findViewById(R.id.progressBar);
        // SRC_IN tints only the spinner drawable's own pixels gold and keeps its shape and
        // transparency.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);
        txtDescription = findViewById(R.id.chars);

        // Both paths below start on the first character of the list.
        char_index = 0;
        chars = null;
        btnEmail.setEnabled(true);
        btnPush.setEnabled(true);

        /* load characters for import */
        if (savedInstanceState == null)
        {
            // Fresh start: the list is fetched, and display_char runs from the callback once it
            // arrives.
            choose_character();
        }
        else
        {
            // Restore path reuses the list held by BookHandler instead of fetching again; if that
            // is null or empty, display_char shows the help dialog.
            chars = ((MyApp)getApplication()).getBookHandler().charsForStart;
            display_char();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Confirm is turned on again on every resume because import_char turns it off when an
        // import starts. A failed import turns it back on too.
        btnConfirm.setEnabled(true);
    }

    /**
     * Requests the importable characters from BookHandler. The callbacks post their work through
     * runOnUiThread before touching views. A null result only hides the spinner and leaves the
     * screen as it was; a failure shows the exception's message unless the activity is already
     * closing.
     */
    public void choose_character()
    {
        progressBar.setVisibility(View.VISIBLE);
        char_index = 0;
        ((MyApp)getApplication()).getBookHandler().choose_character("1", this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        if (result != null)
                        {
                            // The result must be an ArrayList, or this cast throws
                            // ClassCastException; the element type is only checked when an entry
                            // is read.
                            chars = (ArrayList<SRStartCharacter>) result;
                            display_char();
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
                        progressBar.setVisibility(View.GONE);

                        if (!isFinishing()) {
                            // The failure callback's argument must be an Exception for this cast
                            // to hold.
                            showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Draws the character at char_index. With a missing or empty list, it shows choose_help in a
     * dialog whose OK button closes the screen. If app_status is 1, it also resets app_status to 0
     * and closes the screen at once. An index outside the list draws nothing.
     */
    public void display_char()
    {
        if (chars == null || chars.size() == 0) {
            if (!isFinishing()) {
                showAlertAndClose(((MyApp)getApplication()).getBookHandler().choose_help);
            }

            progressBar.setVisibility(View.GONE);

            // With app_status 1 the screen closes without waiting for the OK tap; app_status goes
            // back to 0 first, so the next empty list waits for OK.
            if (((MyApp)getApplication()).app_status == 1) {
                ((MyApp) getApplication()).app_status = 0;

                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            return;
        }

        // Guards chars.get; an index at or past the end leaves the views showing whatever was
        // drawn before.
        if (char_index < chars.size()) {
            btnEmail.setVisibility(View.VISIBLE);
            btnPush.setVisibility(View.VISIBLE);

            // Local that shadows the item field; the Picasso callbacks capture it, so they keep
            // the character that was current when the load started even if the player moves on.
            SRStartCharacter item = chars.get(char_index);

            long book_completed = item.BOOK_COMPLETED;
            String char_name = item.CHARACTER_NAME;
            String class_name = item.CLASS_NAME;
            String book_title = item.BOOK_TITLE;

            // INACTIVE 0 gives the full campaign line, e.g. "Aria is a Level 5 Mage on page 12 of
            // chapter 3 in the adventure 'X'. Last played ...", then a second line that is
            // "Adventure in Progress" when BOOK_COMPLETED is 0 and "Adventure Completed"
            // otherwise. Any other INACTIVE value gives only name, level and class.
            if (item.INACTIVE == 0) {
                content = String.format(Locale.getDefault(), "%s is a Level %d %s on page %d of chapter %d in the adventure '%s'. Last played %s.\n%s",
                        char_name, item.LEVEL, class_name, item.PAGE, item.CHAPTER, book_title, item.LAST_PLAYED, book_completed == 0 ? "Adventure in Progress" : "Adventure Completed");
            } else {
                content = String.format(Locale.getDefault(), "%s is a Level %d %s not in an active campaign.", char_name, item.LEVEL, item.CLASS_NAME);
            }

            txtDescription.setText(content);

            // The check state is kept twice: setSelected is what emailButtonTouch and
            // pushButtonTouch read to pick a direction, and the background drawable is what the
            // player sees.
            if (item.EMAIL_NOTIFICATIONS) {
                btnEmail.setSelected(true);
                findViewById(R.id.btnEmail).setBackgroundResource(R.drawable.check_on);

            } else {
                btnEmail.setSelected(false);
                findViewById(R.id.btnEmail).setBackgroundResource(R.drawable.check_off);
            }

            if (item.PUSH_NOTIFICATIONS) {
                btnPush.setSelected(true);
                findViewById(R.id.btnPush).setBackgroundResource(R.drawable.check_on);
            } else {
                btnPush.setSelected(false);
                findViewById(R.id.btnPush).setBackgroundResource(R.drawable.check_off);
            }

            // A null or empty IMAGE goes to the sample image branch below.
            if (item.IMAGE != null && !item.IMAGE.equals("")) {

                // The main view loads the image fitted and centre-cropped; the callback then loads
                // the same source again into the substrate view, rotated by its EXIF orientation
                // tag.
                Picasso.with(this)
                        .load(item.IMAGE)
                        .fit()
                        .centerCrop()
                        .into(imgCharacter, new Callback() {
                            @Override
                            public void onSuccess() {
                                // ExifInterface reads item.IMAGE as a file path; if that throws
                                // IOException, ei stays null and the substrate is drawn without
                                // rotation.
                                ExifInterface ei = null;
                                try {
                                    ei = new ExifInterface(item.IMAGE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (ei != null) {
                                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED);

                                    // Tags ROTATE_90, ROTATE_180 and ROTATE_270 rotate by that
                                    // many degrees; NORMAL, UNDEFINED and every other tag value,
                                    // flips included, load without rotation.
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .rotate(90)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .rotate(180)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .rotate(270)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_NORMAL:
                                        default:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                    }
                                } else {
                                    Picasso.with(ImportCharController.this)
                                            .load(item.IMAGE)
                                            .fit()
                                            .centerCrop()
                                            .into(imgCharacterSubstrate);
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed main load runs the same substrate logic as onSuccess,
                                // so the substrate is attempted however the first load ends.
                                ExifInterface ei = null;
                                try {
                                    ei = new ExifInterface(item.IMAGE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (ei != null) {
                                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED);

                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .rotate(90)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .rotate(180)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .rotate(270)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_NORMAL:
                                        default:
                                            Picasso.with(ImportCharController.this)
                                                    .load(item.IMAGE)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                    }
                                } else {
                                    Picasso.with(ImportCharController.this)
                                            .load(item.IMAGE)
                                            .fit()
                                            .centerCrop()
                                            .into(imgCharacterSubstrate);
                                }
                            }
                        });

                ((MyApp)getApplication()).getBookHandler().image_path_thumb = ((MyApp)getApplication()).getBookHandler().image_path_full = ((MyApp)getApplication()).getBookHandler().image_path_attr = item.IMAGE;
            }
            else {
                // With no image the main view gets the placeholder, and the three BookHandler
                // image paths, which the branch above sets to IMAGE in one chained assignment, are
                // all cleared to null.
                imgCharacter.setImageResource(R.drawable.sample_image);
                ((MyApp)getApplication()).getBookHandler().image_path_thumb = ((MyApp)getApplication()).getBookHandler().image_path_full = ((MyApp)getApplication()).getBookHandler().image_path_attr = null;
            }
        }
    }

    /**
     * Closes the screen with a fade, the same as cancelButton.
     */
    public void createBtn(View view)
    {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void nextButton(View view)
    {
        if (chars == null || chars.size() == 0)
            return;

        // Wraps past the end: with three characters, index 2 becomes 3 and then 0.
        char_index++;

        if (char_index >= chars.size()) {
            char_index = 0;
        }
        display_char();
    }

    public void prevButton(View view)
    {
        if (chars == null || chars.size() == 0)
            return;

        // Wraps before the start: with three characters, index 0 becomes -1 and then 2.
        char_index--;

        if (char_index < 0) {
            char_index = chars.size() - 1;
        }
        display_char();
    }

    /**
     * Switches email notifications for the shown character. The flag and the button change before
     * the request is sent. Both callbacks hide the progress bar and redraw from the item; a failure
     * first turns the flag back, so the screen shows what the server stored.
     */
    public void emailButtonTouch(View view)
    {
        // When chars is null the field keeps whatever character it held before, possibly null,
        // which the next line stops on.
        if (chars != null)
            item = chars.get(char_index);

        if (item == null) return;

        long char_id = item.CHARACTER_ID;

        // The button's selected state, not the item flag, decides the direction; display_char sets
        // both from the item, which keeps them in step.
        if (btnEmail.isSelected()) {
            item.EMAIL_NOTIFICATIONS = false;
            btnEmail.setSelected(false);

            // Email state goes in the first argument of manage_notifications with the push
            // argument empty; pushButtonTouch uses the mirror layout.
            progressBar.setVisibility(View.VISIBLE);

            ((MyApp)getApplication()).getBookHandler().manage_notifications("off", "", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            display_char();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            item.EMAIL_NOTIFICATIONS = true;
                            display_char();
                        }
                    });
                }
            }, true);
        } else {
            item.EMAIL_NOTIFICATIONS = true;
            btnEmail.setSelected(true);

            progressBar.setVisibility(View.VISIBLE);

            ((MyApp)getApplication()).getBookHandler().manage_notifications("on", "", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            display_char();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            item.EMAIL_NOTIFICATIONS = false;
                            display_char();
                        }
                    });
                }
            }, true);
        }
    }

    /**
     * Same flow as emailButtonTouch for push notifications, with the state passed in the second
     * argument of manage_notifications. The flag and button change before the request, and a
     * failure turns the flag back before redrawing. The character is read from chars at char_index
     * into a local rather than the item field.
     */
    public void pushButtonTouch(View view)
    {
        SRStartCharacter item = chars.get(char_index);

        // A null entry in the list stops here before any flag changes.
        if (item == null) return;

        long char_id = item.CHARACTER_ID;

        if (btnPush.isSelected()) {
            item.PUSH_NOTIFICATIONS = false;
            btnPush.setSelected(false);

            progressBar.setVisibility(View.VISIBLE);

            ((MyApp)getApplication()).getBookHandler().manage_notifications("", "off", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            display_char();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // On failure the flag goes back to true, so display_char redraws the
                            // box as checked.
                            item.PUSH_NOTIFICATIONS = true;
                            display_char();
                        }
                    });
                }
            }, true);
        } else {
            item.PUSH_NOTIFICATIONS = true;
            btnPush.setSelected(true);

            progressBar.setVisibility(View.VISIBLE);

            ((MyApp)getApplication()).getBookHandler().manage_notifications("", "on", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            display_char();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            item.PUSH_NOTIFICATIONS = false;
                            display_char();
                        }
                    });
                }
            }, true);
        }
    }

    /**
     * Leaves without importing; since onBackPressed does nothing, this and createBtn are the
     * player's ways out.
     */
    public void cancelButton(View view)
    {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Shows the spinner before import_char runs its own checks.
     */
    public void confirmButton(View view)
    {
        progressBar.setVisibility(View.VISIBLE);
        import_char();
    }

    /**
     * Sends the character at char_index for import. With no list, a non-cancellable notice appears
     * whose OK only dismisses it. MyApp.invitation picks the route: true sends the character to
     * inv_campaign_id through invite_import, false goes through import_character.
     */
    public void import_char()
    {
        if (chars == null || chars.size() == 0) {
            // No dialog is built while the activity is closing.
            if (isFinishing()) return;

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("There is no character.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Stops a second tap from starting another import while one is in flight. onResume or a
        // failed import turns confirm back on.
        btnConfirm.setEnabled(false);

        if (((MyApp)getApplication()).invitation) {
            importCharToCampaignForInvitation(chars.get(char_index).CHARACTER_ID, ((MyApp)getApplication()).inv_campaign_id);
        } else {
            importCharToMyCampaign(chars.get(char_index).CHARACTER_ID);
        }
    }

    /**
     * Imports into the player's own campaign through import_character with an empty second
     * argument. Success needs status exactly "OK", and the campaign id is then taken from the
     * response.
     */
    private void importCharToMyCampaign(long char_id)
    {
        ((MyApp)getApplication()).getBookHandler().import_character(char_id, "", this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        // optString returns "" for a missing key, so a response without status
                        // counts as a failure rather than throwing.
                        if (((JSONObject)result).optString("status").equals("OK")) {
                            ((MyApp)getApplication()).getBookHandler().campaign_id = ((JSONObject)result).optString("campaign_id");
                            ((MyApp)getApplication()).getBookHandler().char_id = chars.get(char_index).CHARACTER_ID;

                            ((MyApp) getApplication()).getBookHandler().char_name = chars.get(char_index).CHARACTER_NAME;
                            ((MyApp) getApplication()).invitation = false;
                            ((MyApp) getApplication()).app_status = 0;

                            // invitation_id, stored in MyApp by InvitationDialog, decides which
                            // analytics events fire; it is read but not cleared here.
                            String invitation_id = ((MyApp) getApplication()).invitation_id;

                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("char_id", ((MyApp)getApplication()).getBookHandler().char_id);
                            eventValue.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);

                            // With an invitation, only import_character is tracked and it carries
                            // the invitation id; without one, a create_campaign event with the
                            // same char_id and campaign_id is sent first.
                            if (invitation_id != null)
                            {
                                eventValue.put("with_invitation", true);
                                eventValue.put("invitation_id", invitation_id);
                            } else {
                                eventValue.put("with_invitation", false);

                                Map<String, Object> campaignEventValue = new HashMap<String, Object>();
                                campaignEventValue.put("char_id", ((MyApp)getApplication()).getBookHandler().char_id);
                                campaignEventValue.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);

                                AppsFlyerLib.getInstance().trackEvent(ImportCharController.this, "create_campaign", campaignEventValue);
                            }

                            AppsFlyerLib.getInstance().trackEvent(ImportCharController.this, "import_character", eventValue);

                            // overridePendingTransition right after startActivity gives that
                            // switch the fade, and finish then removes this screen from the stack.
                            Intent intent = new Intent(ImportCharController.this, MainViewController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();

                        } else {
                            // Any other status turns confirm back on so the player can retry.
                            btnConfirm.setEnabled(true);
                            if (!isFinishing())
                            {
                                showAlert("Error occured.");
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
                        // When the activity is closing, nothing here runs, so the spinner and
                        // button stay as they are.
                        if (!isFinishing())
                        {
                            progressBar.setVisibility(View.GONE);
                            btnConfirm.setEnabled(true);
                            showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Imports into the invited campaign. Unlike importCharToMyCampaign, the campaign id stored on
     * success is the campaign_id argument, not one from the response, and no analytics events are
     * sent.
     */
    private void importCharToCampaignForInvitation(long char_id, final String campaign_id)
    {
        ((MyApp)getApplication()).getBookHandler().invite_import(char_id, campaign_id, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        // The status is read from "status", then from "Status" if the first gave
                        // ""; "OK" and "Ok" both count, so {"Status":"Ok"} succeeds.
                        String status = ((JSONObject)result).optString("status");
                        if (status.equals(""))
                            status = ((JSONObject)result).optString("Status");

                        if (status.equals("OK") || status.equals("Ok")) {
                            ((MyApp)getApplication()).getBookHandler().campaign_id = campaign_id;
                            ((MyApp)getApplication()).getBookHandler().char_id = chars.get(char_index).CHARACTER_ID;

                            ((MyApp) getApplication()).getBookHandler().char_name = chars.get(char_index).CHARACTER_NAME;
                            ((MyApp) getApplication()).invitation = false;
                            ((MyApp) getApplication()).app_status = 0;

                            // invitation is already false, so a later import_char goes through
                            // importCharToMyCampaign.
                            Intent intent = new Intent(ImportCharController.this, MainViewController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();

                        } else {
                            // A status other than OK or Ok turns confirm back on so the player can
                            // retry.
                            btnConfirm.setEnabled(true);
                            if (!isFinishing())
                            {
                                showAlert("Error occured.");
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
                        if (!isFinishing())
                        {
                            progressBar.setVisibility(View.GONE);
                            btnConfirm.setEnabled(true);
                            showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        },true);
    }

    /**
     * The dialog cannot be cancelled, so back and outside taps do not dismiss it; OK is the only
     * way out, and it finishes the screen with a fade.
     */
    public void showAlertAndClose(final String txt) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(txt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                })
                .show();
    }

    /**
     * Back is ignored; the screen is left only through cancelButton, createBtn, the help dialog or
     * a successful import.
     */
    @Override
    public void onBackPressed()
    {

    }
}
