/*
 * Shows the user's existing characters one at a time from a list loaded through the shared
 * BookHandler. The user can page through them, turn email and push notices on or off, delete one,
 * or confirm one to go on to MainViewController. A fresh start loads the list with
 * choose_character; a recreated screen reuses BookHandler.charsForStart. Both paths end in
 * display_char. The methods share the list chars, the cursor char_index, and fields on the
 * BookHandler. Every network callback moves to the UI thread and hides the progress bar before it
 * touches views or state.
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
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * progressBar and showAlert are not declared here, so they are inherited through Helper; onCreate
 * must assign progressBar before any other method shows or hides it.
 */
public class SelectCharController extends Helper {

    /**
     * These ImageViews act as check boxes. Their selected state copies the shown character's
     * notification flags and decides which way the next tap toggles.
     */
    private ImageView btnEmail, btnPush;
    private TextView txtDescription;
    private ImageView imgCharacter;
    private ImageView imgCharacterSubstrate;

    /**
     * Position of the shown character in chars. next, prev and delete keep it within 0..size-1,
     * and display_char does nothing when it is out of range.
     */
    public int char_index;
    /**
     * Assigned by reference from BookHandler.charsForStart, so changes to this list also change
     * the handler's list; null until a load finishes.
     */
    public ArrayList<SRStartCharacter> chars;
    /**
     * Holds the description text last built by display_char.
     */
    public String content;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_char_controller);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btnEmail = findViewById(R.id.btnEmail);
        btnPush = findViewById(R.id.btnPush);
        imgCharacter = findViewById(R.id.imgCharacter);
        imgCharacterSubstrate = findViewById(R.id.imgCharacterSubstrate);
        // The gold tint uses SRC_IN, so the spinner is drawn in that solid colour whatever its own
        // colours are.
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);
        txtDescription = findViewById(R.id.txtDescription);

        // Reset before any load, so the null checks in the navigation and confirm methods stop
        // them until a list arrives.
        char_index = 0;
        chars = null;

        btnEmail.setEnabled(true);
        btnPush.setEnabled(true);

        // No saved state means a first creation, so the list is fetched. After recreation the
        // handler's list is reused and char_index goes back to 0, because the index is not saved;
        // if that list is null, display_char shows the help alert that closes the screen.
        if (savedInstanceState == null) {
            choose_character();
        } else {
            chars = ((MyApp) getApplication()).getBookHandler().charsForStart;
            display_char();
        }
    }

    /**
     * Shows the spinner, sets the cursor to the first entry and asks BookHandler to load
     * characters. The success callback ignores its result and reads the handler's charsForStart
     * instead.
     */
    public void choose_character()
    {
        progressBar.setVisibility(View.VISIBLE);
        char_index = 0;

        ((MyApp) getApplication()).getBookHandler().choose_character("0", this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object result) {
                // View changes are posted with runOnUiThread, so they run on the UI thread
                // whatever thread BookHandler calls back on.
                SelectCharController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        // If the handler still holds no list, the spinner hides and nothing else
                        // happens: no alert and no redraw.
                        if (((MyApp) getApplication()).getBookHandler().charsForStart != null) {
                            chars = ((MyApp) getApplication()).getBookHandler().charsForStart;
                            display_char();
                        }
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(Object error) {
                SelectCharController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // No alert is shown while the activity is closing, because a dialog on a
                        // closing activity can fail for lack of a valid window.
                        if (!isFinishing()) {
                            // The failure callback must pass an Exception here, or the cast
                            // throws. The same holds in confirm_char.
                            showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Draws chars[char_index]: description, notification checks and images. It also stores the
     * image address on BookHandler for later screens. A null or empty list shows
     * BookHandler.choose_help in an alert that closes the screen. An index past the end returns
     * and leaves the views as they were.
     */
    public void display_char()
    {
        if (chars == null || chars.size() == 0) {
            // The alert cannot be cancelled, and its OK button finishes the activity.
            showAlertAndClose(((MyApp) getApplication()).getBookHandler().choose_help);
            
            // Only the value 1 is reset to 0; any other app_status is left unchanged.
            if (((MyApp) getApplication()).app_status == 1) {
                ((MyApp) getApplication()).app_status = 0;
            }

            return ;
        }
        else if (char_index >= chars.size())
            return;

        btnEmail.setVisibility(View.VISIBLE);
        btnPush.setVisibility(View.VISIBLE);
        // item is final so the image callbacks can still use it after this method returns.
        final SRStartCharacter item = chars.get(char_index);
        long book_completed = item.BOOK_COMPLETED;
        String char_name = item.CHARACTER_NAME;
        String class_name = item.CLASS_NAME;
        String book_title = item.BOOK_TITLE;

        // Example: CHARACTER_NAME "Ara", LEVEL 3, CLASS_NAME "Mage", PAGE 12, CHAPTER 2,
        // BOOK_TITLE "Embers" and BOOK_COMPLETED 0 give "Ara is a Level 3 Mage on page 12 of
        // chapter 2 in the adventure 'Embers'. Last played …", then a line "Adventure in
        // Progress". Any nonzero BOOK_COMPLETED gives "Adventure Completed" instead.
        if (item.INACTIVE == 0) {
            content = String.format(Locale.getDefault(), "%s is a Level %d %s on page %d of chapter %d in the adventure '%s'. Last played %s.\n%s", char_name, item.LEVEL, class_name, item.PAGE, item.CHAPTER, book_title, item.LAST_PLAYED, book_completed == 0 ? "Adventure in Progress" : "Adventure Completed");
        } else {
            // An inactive character gets a shorter sentence with no page, chapter, book or
            // last-played time.
            content = String.format(Locale.getDefault(), "%s is a Level %d %s not in an active campaign.", char_name, item.LEVEL, item.CLASS_NAME);
        }
        txtDescription.setText(content);

        // Selected state and background are set together, so the tap handlers, which read
        // isSelected, always agree with the check the user sees.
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

        // A non-empty IMAGE is loaded into imgCharacter. Once that load succeeds or fails, the
        // same address is loaded again into imgCharacterSubstrate, rotated to match its EXIF
        // orientation.
        if (item.IMAGE != null && !item.IMAGE.equals("")) {
            Picasso.with(this).load(item.IMAGE).fit().centerCrop().into(imgCharacter, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The EXIF reader is built from the IMAGE string. If that throws IOException,
                    // ei stays null and the second image is loaded without rotation.
                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(item.IMAGE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ei != null) {
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        // Only the three plain rotation values turn the image. Flipped,
                        // transposed, normal and undefined orientations all take the default
                        // branch with no rotation.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(90).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(180).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(270).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            default:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                        }
                    } else{
                        Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                    }
                }

                @Override
                public void onError() {

                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(item.IMAGE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ei != null) {
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(90).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(180).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(270).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            default:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                        }
                    } else{
                        Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                    }
                }
            });

            ((MyApp) getApplication()).getBookHandler().image_path_thumb = item.IMAGE;
            ((MyApp) getApplication()).getBookHandler().image_path_full = item.IMAGE;
            ((MyApp) getApplication()).getBookHandler().image_path_attr = item.IMAGE;
        } else {
            // With no image, the foreground gets the sample picture and the three BookHandler
            // image paths become null. imgCharacterSubstrate is not changed, so it keeps whatever
            // an earlier character loaded into it.
            imgCharacter.setImageResource(R.drawable.sample_image);

            ((MyApp) getApplication()).getBookHandler().image_path_thumb = null;
            ((MyApp) getApplication()).getBookHandler().image_path_full = null;
            ((MyApp) getApplication()).getBookHandler().image_path_attr = null;
        }

        if (chars == null || chars.size() == 0 || char_index >= chars.size())
            return;

        if (item.IMAGE != null && !item.IMAGE.equals("")) {
            Picasso.with(this).load(item.IMAGE).fit().centerCrop().into(imgCharacter, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(item.IMAGE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ei != null) {
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(90).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(180).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(270).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            default:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                        }
                    } else{
                        Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                    }
                }

                @Override
                public void onError() {

                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(item.IMAGE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ei != null) {
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(90).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(180).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).rotate(270).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                            default:
                                Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                                break;
                        }
                    } else{
                        Picasso.with(SelectCharController.this).load(item.IMAGE).fit().centerCrop().into(imgCharacterSubstrate);
                    }
                }
            });

            ((MyApp) getApplication()).getBookHandler().image_path_thumb = item.IMAGE;
            ((MyApp) getApplication()).getBookHandler().image_path_full = item.IMAGE;
            ((MyApp) getApplication()).getBookHandler().image_path_attr = item.IMAGE;
        } else {
            imgCharacter.setImageResource(R.drawable.sample_image);

            ((MyApp) getApplication()).getBookHandler().image_path_thumb = null;
            ((MyApp) getApplication()).getBookHandler().image_path_full = null;
            ((MyApp) getApplication()).getBookHandler().image_path_attr = null;
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out of it, and OK always closes this
     * screen.
     */
    public void showAlertAndClose(String txt) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(txt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        // Called right after finish so the fade applies to this closing
                        // transition.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                })
                .show();
    }

    /**
     * Confirms the shown character with the server. On a status of "OK" it copies its campaign id,
     * id and name into BookHandler, sets app_status to 0, opens MainViewController and closes this
     * screen. With no list it only shows a notice whose OK does nothing.
     */
    public void confirm_char()
    {
        if (chars == null || chars.size() == 0) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("There is no character.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return ;
        }

        progressBar.setVisibility(View.VISIBLE);
        ((MyApp) getApplication()).getBookHandler().confirm_character(chars.get(char_index).CHARACTER_ID, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object result) {
                SelectCharController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // result is cast to JSONObject. optString returns "" when status is
                        // missing, so a reply without it goes to the error alert, the same as any
                        // status other than "OK".
                        if (((JSONObject)result).optString("status").equals("OK")) {
                            ((MyApp) getApplication()).getBookHandler().campaign_id = String.format(Locale.getDefault(), "%d", chars.get(char_index).CAMPAIGN_ID);
                            ((MyApp) getApplication()).getBookHandler().char_id = chars.get(char_index).CHARACTER_ID;
                            ((MyApp) getApplication()).getBookHandler().char_name = chars.get(char_index).CHARACTER_NAME;

                            ((MyApp) getApplication()).app_status = 0;

                            progressBar.setVisibility(View.GONE);

                            // Starting the next screen and then finishing this one removes this
                            // screen from the back stack, so leaving MainViewController does not
                            // return here.
                            Intent intent = new Intent(SelectCharController.this, MainViewController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        } else {
                            if (!isFinishing()) {
                                showAlert("Error occured.");
                            }
                        }
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(Object error) {
                SelectCharController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (!isFinishing()) {
                            showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Moves forward with wrap-around. With three characters, index 2 becomes 3, which is reset to
     * 0.
     */
    public void nextButton(View v)
    {
        if (chars == null || chars.size() == 0)
            return ;

        char_index++;
        if (char_index >= chars.size()) {
            char_index = 0;
        }
        display_char();
    }

    /**
     * Moves back with wrap-around. With three characters, index 0 becomes -1, which is reset to 2.
     */
    public void prevButton(View v)
    {
        if (chars == null || chars.size() == 0)
            return;

        char_index -= 1;
        if (char_index < 0) {
            char_index = chars.size() - 1;
        }
        display_char();
    }

    /**
     * Requires a loaded, non-empty list and a valid char_index, because there is no guard here.
     * The item flag and button state are flipped before the request is sent. Both callbacks then
     * redraw from item; a failure first turns the flag back, so the check shows what the server
     * stored.
     */
    public void buttonEmailTap(View v)
    {
        final SRStartCharacter item = chars.get(char_index);
        final long char_id = item.CHARACTER_ID;

        // The direction comes from the button's selected state. The email value goes in the first
        // argument of manage_notifications, and the push slot is passed as an empty string.
        if (btnEmail.isSelected()) {
            item.EMAIL_NOTIFICATIONS = false;
            btnEmail.setSelected(false);
            progressBar.setVisibility(View.VISIBLE);
            ((MyApp) getApplication()).getBookHandler().manage_notifications("off", "", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    SelectCharController.this.runOnUiThread(new Runnable() {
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
                    SelectCharController.this.runOnUiThread(new Runnable() {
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
            ((MyApp) getApplication()).getBookHandler().manage_notifications("on", "", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    SelectCharController.this.runOnUiThread(new Runnable() {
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
                    SelectCharController.this.runOnUiThread(new Runnable() {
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
     * Works like the email toggle but for PUSH_NOTIFICATIONS, with the value in the second
     * argument and the email slot empty. It also reads chars[char_index] with no check, so it
     * needs a loaded list.
     */
    public void buttonPushTap(View v)
    {
        final SRStartCharacter item = chars.get(char_index);
        final long char_id = item.CHARACTER_ID;

        // The flag and button are flipped before the request, so the check changes at once instead
        // of waiting for the server.
        if (btnPush.isSelected()) {
            item.PUSH_NOTIFICATIONS = false;
            btnPush.setSelected(false);
            progressBar.setVisibility(View.VISIBLE);
            ((MyApp) getApplication()).getBookHandler().manage_notifications("", "off", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    SelectCharController.this.runOnUiThread(new Runnable() {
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
                    SelectCharController.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // On failure the flag is set back before redrawing, so display_char
                            // puts the old check back.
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
            ((MyApp) getApplication()).getBookHandler().manage_notifications("", "on", char_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    SelectCharController.this.runOnUiThread(new Runnable() {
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
                    SelectCharController.this.runOnUiThread(new Runnable() {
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
     * Asks for confirmation before deleting the shown character. If the user says yes and the list
     * is empty, it only clears the description and image and hides the toggles. Otherwise it
     * records a delete_character analytics event, then asks BookHandler to delete the character.
     */
    public void buttonDeleteTap(View v)
    {
        String alert = getString(R.string.delete_character);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (chars == null || chars.size() == 0) {
                            imgCharacter.setImageResource(R.drawable.sample_image);
                            txtDescription.setText("");

                            btnEmail.setVisibility(View.INVISIBLE);
                            btnPush.setVisibility(View.INVISIBLE);

                            return ;
                        }

                        // The id is read when the user confirms, so the request targets the
                        // character shown at that moment.
                        final long id_char_for_del = chars.get(char_index).CHARACTER_ID;

                        progressBar.setVisibility(View.VISIBLE);

                        Map<String, Object> deleteCharacter = new HashMap<>();
                        deleteCharacter.put("char_id", id_char_for_del);
                        deleteCharacter.put("campaign_id", chars.get(char_index).CAMPAIGN_ID);
                        // The event is sent before the delete request, so it is recorded even when
                        // the deletion later fails.
                        AppsFlyerLib.getInstance().trackEvent(SelectCharController.this, "delete_character", deleteCharacter);

                        ((MyApp) getApplication()).getBookHandler().delete_character(id_char_for_del, SelectCharController.this, new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                SelectCharController.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressBar.setVisibility(View.GONE);
                                        // chars is the same list object as
                                        // BookHandler.charsForStart, so this removal also changes
                                        // that list, and the next character moves up into
                                        // char_index. When the last character is removed, the list
                                        // is empty, index wraps to 0, and display_char shows the
                                        // help alert that closes the screen.
                                        chars.remove(char_index);
                                        if (char_index >= chars.size()) {
                                            char_index = 0;
                                        }

                                        display_char();
                                    }
                                });
                            }
                        }, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(Object error) {
                                SelectCharController.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure only the spinner is hidden. The list, the
                                        // cursor and the view stay unchanged, and the user gets no
                                        // message.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }, true);
                    };
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Closes without confirming. Any BookHandler image paths written by display_char keep their
     * last values.
     */
    public void cancelButton(View v)
    {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Handler for the confirm button; all checks and the request are in confirm_char.
     */
    public void confirmButton(View v)
    {
        confirm_char();
    }

    /**
     * Empty on purpose in effect: the Back key does nothing here. The user leaves through
     * cancelButton, a confirmed character, or the help alert.
     */
    @Override
    public void onBackPressed() {
    }

}
