/*
 * Runs the character-creation screen. It loads character classes through the application's
 * BookHandler, lets the user step through the classes with the arrow handlers and through each
 * class's images with the next and previous buttons, and then either buys a locked class or
 * creates a character with the typed name. The classes list, class_index and image_index form a
 * shared cursor that display_class, display_image, create_char, onBuyClass and upload_image all
 * read, so every class change resets image_index. Photos come from the image chooser or the camera
 * intent and end in upload_image, which appends the returned image id to the current class. Every
 * BookHandler callback switches to the UI thread before it touches any view.
 */
package com.selmenia.firegate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.ClassImage;
import com.selmenia.firegate.models.SRClass;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that also serves as the ImageChooserListener for gallery picks. The public methods that
 * take a View are the screen's click handlers, and none of them reads its View argument;
 * hideAlertContainer is even called with null.
 */
public class CreateCharController extends Helper implements ImageChooserListener {

    private final int SELECT_PHOTO = 1;

    private ImageView buyClass;

    /**
     * A new manager is built for each gallery pick. It can be null when a result arrives after the
     * activity was recreated, so onActivityResult rebuilds it from chooserType and filePath.
     */
    private ImageChooserManager imageChooserManager;
    /**
     * Request code the chooser uses. onActivityResult compares the incoming requestCode against it
     * to decide whether a result belongs to the chooser.
     */
    private int chooserType = ChooserType.REQUEST_PICK_PICTURE;
    /**
     * Path returned by choose(), kept so that reinitializeImageChooser can hand it back to a
     * rebuilt manager.
     */
    private String filePath;

    /**
     * Holds either the BookHandler's class list or a new empty list. When it comes from
     * BookHandler it is the same list object, so changes made here, such as setting USER_ID after
     * a purchase or adding an uploaded image, also show up in BookHandler.classes.
     */
    public ArrayList<SRClass> classes;
    /**
     * Index into classes. The arrow handlers keep it in 0..size-1 by wrapping around, and the
     * display methods return early when it is out of range.
     */
    public int class_index;
    /**
     * Index into the current class's images. It is reset to 0 whenever the class changes, because
     * the next class may have fewer images.
     */
    public int image_index;
    /**
     * Holds the last JSON reply from create_character or buy_class.
     */
    public JSONObject campaign;
    public String selectedImagePath;
    private TextView txtClassName;
    private TextView txtDescription;
    private TextView payOneCreditLab;
    private EditText txtCharName;
    /**
     * imgCharacter shows the selected image. imgCharacterSubstrate receives a second load of the
     * same image, rotated to match its EXIF orientation tag.
     */
    public ImageView imgCharacter;
    public ImageView imgCharacterSubstrate;
    private ImageView startGameBtn;
    /**
     * While this flag is true, the class arrows, the image buttons and the start button all return
     * without doing anything.
     */
    public boolean uploadDialog;

    /**
     * Request code passed to requestPermissions for the camera and storage permission set.
     */
    private static final int REQUEST_PHOTO_PERMISSIONS = 1;
    /**
     * All three permissions must be granted before the gallery or camera path goes ahead on
     * Android M and later.
     */
    private final String[] PHOTO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Chooser callback for one picked image. It switches to the UI thread, stores the original
     * file in captureFile and uploads it. captureFile must be set first, because upload_image's
     * success path builds the new ClassImage's path from captureFile, not from its own argument.
     */
    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String filePath = chosenImage.getFilePathOriginal();
                chosenImage.getFileThumbnail();
                chosenImage.getFileThumbnailSmall();
                captureFile = new File(filePath);
                upload_image(filePath);
            }
        });
    }

    /**
     * Chooser errors are dropped: no alert is shown and the progress bar is left unchanged.
     */
    @Override
    public void onError(String s) {
    }

    /**
     * The chooser is set up to allow multiple selection, but only the first image of the batch is
     * passed on, so each pick uploads one file.
     */
    @Override
    public void onImagesChosen(final ChosenImages chosenImages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onImageChosen(chosenImages.getImage(0));
            }
        });
    }

    /**
     * Sets up the view references, then loads the classes in one of two ways. On a fresh start it
     * fetches them from the server. On recreation it reuses BookHandler's cached list without a
     * network call, and both indexes go back to 0, so the earlier class and image choice is not
     * kept.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_char_controller);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // One typeface is shared by the class name, the character name field and the credit label.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");


        txtClassName = findViewById(R.id.txtClassName);
        txtDescription = findViewById(R.id.txtDescription);
        payOneCreditLab = findViewById(R.id.payOneCreditLab);
        txtCharName = findViewById(R.id.txtCharName);

        // rejects input containing surrogates (e.g. emoji) or other symbols
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // Character.getType is called on single chars. Each half of a surrogate pair
                    // reports SURROGATE, so characters outside the BMP are caught one char at a
                    // time, while BMP pictographs report OTHER_SYMBOL.
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        // Returning an empty string drops the whole inserted chunk, not just the
                        // offending char; for example, pasting "Ann" followed by a smiley symbol
                        // inserts nothing.
                        return "";
                    }
                }
                // A null return tells the framework to accept the source as typed.
                return null;
            }
        };

        // Filters run in array order: the symbol check comes first, then LengthFilter(50) caps the
        // name at 50 chars.
        txtCharName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});

        txtCharName.setTypeface(tf);

        startGameBtn = findViewById(R.id.startGameBtn);
        buyClass = findViewById(R.id.buyClass);
        imgCharacter = findViewById(R.id.imgCharacter);
        imgCharacterSubstrate = findViewById(R.id.imgCharacterSubstrate);
        progressBar = findViewById(R.id.progressBar);

        // Tints the indeterminate spinner gold with SRC_IN, so the drawable keeps its shape and
        // takes only the color.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.colorGold),
                        PorterDuff.Mode.SRC_IN);

        txtClassName.setTypeface(tf);
        payOneCreditLab.setTypeface(tf);

        // A null bundle means a fresh launch, so the classes are fetched. Otherwise the list
        // BookHandler already holds is reused.
        if (savedInstanceState == null) {
            get_classes();
        }
        else {
            // restore classes
            if (((MyApp)getApplication()).getBookHandler().classes == null) {
                classes = new ArrayList<SRClass>();
            }
            else {
                classes = ((MyApp)getApplication()).getBookHandler().classes;
            }
            // The indexes start at the first class and the first image, just as they do after a
            // fresh fetch.
            class_index = 0;
            image_index = 0;
            display_class();
        }
    }

    /**
     * create_char's success path disables the start button, and coming back to this screen turns
     * it on again.
     */
    @Override
    public void onResume() {
        super.onResume();
        startGameBtn.setEnabled(true);
    }

    /**
     * Shows the spinner and asks BookHandler to load the classes. On success it takes the list
     * from BookHandler.classes and uses result only to tell null from loaded. On failure it casts
     * the error to Exception and shows its message unless the activity is finishing.
     */
    public void get_classes() {
        progressBar.setVisibility(View.VISIBLE);
        ((MyApp)getApplication()).getBookHandler().get_classes(this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(final Object result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            // A null result becomes an empty list, so the size guards in
                            // display_class and the handlers return early and nothing is shown.
                            if (result == null) {
                                classes = new ArrayList<SRClass>();
                            }
                            else {
                                classes = ((MyApp)getApplication()).getBookHandler().classes;
                            }
                            class_index = 0;
                            image_index = 0;
                            display_class();
                        }
                    });
                }

            },
            new BookHandler.failedCustomBlock() {

                @Override
                public void perform(final Object error) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // No alert is shown once the activity is finishing, because it would
                            // open on a closing window.
                            if (!isFinishing()) {
                                showAlert(((Exception)error).getMessage());
                            }
                        }
                    });

                }
            },  true);
    }

    /**
     * Fills in the class name, description and buy-or-start controls for classes[class_index],
     * then shows the class's current image. A class counts as locked when it is not FREE and its
     * USER_ID is missing. A locked class hides the start button and shows the buy button with the
     * credit label; an owned or free class does the reverse.
     */
    public void display_class() {
        // Guards against an empty list or an index left over from a longer list, so that get()
        // below cannot throw.
        if (classes == null || classes.size() == 0 || class_index >= classes.size()) {
            return;
        }
        SRClass item = classes.get(class_index);

        txtClassName.setText(item.CLASS_NAME);
        txtDescription.setText(item.CLASS_DESCRIPTION);

        // A null reference and the text "null" both count as not owned.
        if (!item.FREE && (item.USER_ID == null || item.USER_ID.equals("null"))) {
            startGameBtn.setVisibility(View.GONE);
            buyClass.setVisibility(View.VISIBLE);
            payOneCreditLab.setVisibility(View.VISIBLE);

            // Credits default to BookHandler.credits and are replaced by current_data.credits when
            // both current_data and its credits are present.
            String credits = ((MyApp)getApplication()).getBookHandler().credits;

            if (((MyApp)getApplication()).getBookHandler().current_data != null) {
                if (((MyApp) getApplication()).getBookHandler().current_data.credits != null) {
                    credits = ((MyApp)getApplication()).getBookHandler().current_data.credits;
                }
            }

            // The label text must keep the "credits:\n" prefix unchanged, because setTextWithDiamond
            // places its image at fixed character offsets 9 to 10.
            String txt = String.format("credits:\n  %s", credits);
            // For example, with credits "5" the text is "credits:\n  5". Index 9 is the first of
            // the two spaces, so the label reads: diamond, space, 5.
            setTextWithDiamond(txt);
        }
        else {
            startGameBtn.setVisibility(View.VISIBLE);
            buyClass.setVisibility(View.GONE);
            payOneCreditLab.setVisibility(View.GONE);
        }

        // The spinner is hidden here as well, which covers the restore path, where no load was
        // running.
        progressBar.setVisibility(View.GONE);

        display_image();
    }

    /**
     * The text must be at least 10 characters long. Otherwise the span range 9..10 is out of
     * bounds and setSpan throws.
     */
    public void setTextWithDiamond(String txt) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(txt);

        // the red diamond replaces the first space after "credits:\n"
        builder.setSpan(new ImageSpan(getApplicationContext(), R.drawable.red_diamond_f), 9, 10, 0);
        payOneCreditLab.setText(builder);
    }



    /**
     * Shows images[image_index] of the current class in imgCharacter and copies the same path into
     * BookHandler's image_path_full, image_path_attr and image_path_thumb. A null IMAGE_PATH shows
     * the bundled sample and clears all three fields. Once the main load ends, whether it succeeds
     * or fails, the image is loaded again into imgCharacterSubstrate with a rotation taken from
     * its EXIF orientation.
     */
    public void display_image() {
        if (classes == null || classes.size() == 0 || class_index >= classes.size()) {
            return;
        }
        SRClass item = classes.get(class_index);
        // Returns early when the class has no images or the index is past the end, leaving the
        // previous picture in place.
        if (item.images == null || item.images.size() == 0 || image_index >= item.images.size()) {
            return;
        }
        final String img = item.images.get(image_index).IMAGE_PATH;
        if (img == null) {
            imgCharacter.setImageResource(R.drawable.sample_image);
            ((MyApp)getApplication()).getBookHandler().image_path_full = null;
            ((MyApp)getApplication()).getBookHandler().image_path_attr = null;
            ((MyApp)getApplication()).getBookHandler().image_path_thumb = null;
        }
        else {
            // The check is contains, not startsWith: any path with "http" anywhere in it is loaded
            // as a URL, and every other path is loaded as a local File.
            if (img.contains("http")) {

                Picasso.with(this)
                        .load(img)
                        .fit()
                        .centerCrop()
                        .into(imgCharacter, new Callback() {
                            @Override
                            public void onSuccess() {
                                // If the ExifInterface constructor throws, ei stays null and the
                                // else branch below loads the image without rotation.
                                ExifInterface ei = null;
                                try {
                                    ei = new ExifInterface(img);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (ei != null) {
                                    // A missing tag reads as ORIENTATION_UNDEFINED and falls
                                    // through to the default case, which applies no rotation.
                                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                                    switch (orientation) {
                                        // The degrees match the tag: ORIENTATION_ROTATE_90 loads
                                        // with rotate(90), and the 180 and 270 cases work the same
                                        // way.
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            Picasso.with(CreateCharController.this)
                                                    .load(img)
                                                    .rotate(90)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            Picasso.with(CreateCharController.this)
                                                    .load(img)
                                                    .rotate(180)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            Picasso.with(CreateCharController.this)
                                                    .load(img)
                                                    .rotate(270)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        // NORMAL and every other value, including the flip tags,
                                        // load the image unrotated.
                                        case ExifInterface.ORIENTATION_NORMAL:
                                        default:
                                            Picasso.with(CreateCharController.this)
                                                    .load(img)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                    }
                                }
                                else {
                                    Picasso.with(CreateCharController.this)
                                            .load(img)
                                            .fit()
                                            .centerCrop()
                                            .into(imgCharacterSubstrate);
                                }
                        }

                        // Performs the same substrate load as onSuccess, so the substrate is
                        // filled even when loading into imgCharacter fails.
                        @Override
                        public void onError() {
                            ExifInterface ei = null;
                            try {
                                ei = new ExifInterface(img);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (ei != null) {
                                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        Picasso.with(CreateCharController.this)
                                                .load(img)
                                                .rotate(90)
                                                .fit()
                                                .centerCrop()
                                                .into(imgCharacterSubstrate);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        Picasso.with(CreateCharController.this)
                                                .load(img)
                                                .rotate(180)
                                                .fit()
                                                .centerCrop()
                                                .into(imgCharacterSubstrate);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        Picasso.with(CreateCharController.this)
                                                .load(img)
                                                .rotate(270)
                                                .fit()
                                                .centerCrop()
                                                .into(imgCharacterSubstrate);
                                        break;
                                    case ExifInterface.ORIENTATION_NORMAL:
                                    default:
                                        Picasso.with(CreateCharController.this)
                                                .load(img)
                                                .fit()
                                                .centerCrop()
                                                .into(imgCharacterSubstrate);
                                        break;
                                }
                            }
                            else {
                                Picasso.with(CreateCharController.this)
                                        .load(img)
                                        .fit()
                                        .centerCrop()
                                        .into(imgCharacterSubstrate);
                            }
                        }
                    });
            }
            else {
                // Local path branch. It follows the same flow as the URL branch, except that
                // Picasso loads from a File and ExifInterface reads the path directly.
                Picasso.with(this)
                        .load(new File(img))
                        .fit()
                        .centerCrop()
                        .into(imgCharacter, new Callback() {
                            @Override
                            public void onSuccess() {
                                ExifInterface ei = null;
                                try {
                                    ei = new ExifInterface(img);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (ei != null) {
                                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                    // Rotation is chosen the same way as in the URL branch: 90,
                                    // 180 or 270 for the matching tags, and none otherwise.
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .rotate(90)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .rotate(180)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .rotate(270)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_NORMAL:
                                        default:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                    }
                                }
                                else {
                                    Picasso.with(CreateCharController.this)
                                            .load(new File(img))
                                            .fit()
                                            .centerCrop()
                                            .into(imgCharacterSubstrate);
                                }
                            }

                            @Override
                            public void onError() {
                                // As in the success callback, EXIF is read here so the substrate
                                // gets the correct rotation even though the main load failed.
                                ExifInterface ei = null;
                                try {
                                    ei = new ExifInterface(img);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (ei != null) {
                                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .rotate(90)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .rotate(180)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .rotate(270)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                        case ExifInterface.ORIENTATION_NORMAL:
                                        default:
                                            Picasso.with(CreateCharController.this)
                                                    .load(new File(img))
                                                    .fit()
                                                    .centerCrop()
                                                    .into(imgCharacterSubstrate);
                                            break;
                                    }
                                }
                                else {
                                    Picasso.with(CreateCharController.this)
                                            .load(new File(img))
                                            .fit()
                                            .centerCrop()
                                            .into(imgCharacterSubstrate);
                                }
                            }
                        });
            }
            ((MyApp)getApplication()).getBookHandler().image_path_full = img;
            ((MyApp)getApplication()).getBookHandler().image_path_attr = img;
            ((MyApp)getApplication()).getBookHandler().image_path_thumb = img;
        }
    }

    /**
     * Opens ImportCharController with a fade transition and keeps this screen on the back stack.
     */
    public void importButton(View view) {
        Intent intent=new Intent(this, ImportCharController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Moves to the next class and wraps from the last class to index 0; for example, with 3
     * classes, index 2 becomes 0. image_index resets because the new class may have fewer images.
     */
    public void nextArrow(View view) {
        if (uploadDialog) {
            return;
        }
        if (classes == null || classes.size() == 0) {
            return;
        }

        class_index ++;
        if (class_index >= classes.size()) {
            class_index = 0;
        }
        image_index = 0;
        display_class();
    }

    /**
     * Rejects only an exactly empty name; a name made of spaces passes. The spinner is turned on
     * here, and create_char turns it off again on every exit path.
     */
    public void startButton(View view) {
        if (uploadDialog) {
            return;
        }

        if (txtCharName.getText().toString().equals("")) {
            showAlert("Please enter character name.");
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        create_char();
    }

    /**
     * Sends to BookHandler.create_character the class id, the name, the selected image id, and the
     * campaign id. The image id is empty when the class has no images. The campaign id is empty
     * unless MyApp.invitation is set, in which case it is inv_campaign_id.
     */
    private void create_char() {

        final String charname = txtCharName.getText().toString();

        if (classes == null || classes.size() == 0) {
            progressBar.setVisibility(View.GONE);
            showAlert("Can't create character without class.");
            return;
        }
        String campaign_id = "";

        if (((MyApp)this.getApplication()).invitation==true) {
            campaign_id = ((MyApp) this.getApplication()).inv_campaign_id;
        }

        String image_id = "";
        SRClass item = classes.get(class_index);
        if (item.images != null && item.images.size() > 0) {
            // image_index is in range here because every class change resets it to 0 and the image
            // buttons wrap it within the list.
            image_id = item.images.get(image_index).IMAGE_ID;
        }

        ((MyApp)getApplication()).getBookHandler().create_character(item.CLASS_ID, charname, image_id, campaign_id, this,
            new BookHandler.successCustomBlock() {
                @Override
                public void perform(final Object result) {
                    // The success result is cast to JSONObject before its status is read.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Any success reply disables the start button, whatever its status,
                            // and onResume turns it back on.
                            startGameBtn.setEnabled(false);
                            campaign = (JSONObject) result;
                            // Reads "status" and falls back to "Status". optString returns "" when
                            // a key is missing, which is the value the fallback tests for.
                            String status = campaign.optString("status");
                            if (status.equals("")) {
                                status = campaign.optString("Status");
                            }

                                // Only "OK" or "Ok" moves on. With any other status the screen
                                // stays as it is, showing no alert.
                                if (status.equals("OK") || status.equals("Ok")) {
                                    ((MyApp)getApplication()).getBookHandler().campaign_id = campaign.optString("campaign_id");
                                    ((MyApp)getApplication()).getBookHandler().char_id = campaign.optInt("character_id");
                                    ((MyApp)getApplication()).getBookHandler().char_name = charname;
                                    ((MyApp)getApplication()).invitation = false;


                                    SRClass item = classes.get(class_index);
                                    // invitation_id is separate from the invitation flag cleared
                                    // just above. It decides which analytics events are sent and
                                    // what the create_character event carries.
                                    String invitation_id = ((MyApp)getApplication()).invitation_id;
                                    // The event payload carries the char_id and campaign_id just
                                    // stored on BookHandler, so they match the server reply.
                                    Map<String, Object> createCharacter = new HashMap<String, Object>();
                                    createCharacter.put("class_id",  item.CLASS_ID);
                                    createCharacter.put("char_name",  charname);
                                    createCharacter.put("char_id",  ((MyApp)getApplication()).getBookHandler().char_id);
                                    createCharacter.put("campaign_id",  ((MyApp)getApplication()).getBookHandler().campaign_id);
                                    // a new campaign is tracked only when not joining through an invitation
                                    if (invitation_id != null) {
                                        createCharacter.put("with_invitation", true);
                                        createCharacter.put("invitation_id",  invitation_id);
                                    } else {
                                        createCharacter.put("with_invitation", false);
                                        Map<String, Object> createNewCampaign = new HashMap<String, Object>();
                                        createNewCampaign.put("char_id",  ((MyApp)getApplication()).getBookHandler().char_id);
                                        createNewCampaign.put("campaign_id",  ((MyApp)getApplication()).getBookHandler().campaign_id);
                                        // The create_campaign event is sent only for a character
                                        // created without an invitation id.
                                        AppsFlyerLib.getInstance().trackEvent(CreateCharController.this, "create_campaign", createNewCampaign);
                                    }

                                    AppsFlyerLib.getInstance().trackEvent(CreateCharController.this, "create_character", createCharacter);


                                    // The screen is finished and replaced by MainViewController
                                    // with a fade transition.
                                    finish();
                                    Intent intent = new Intent(CreateCharController.this, MainViewController.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    finish();
                                }
                        }
                    });
                }

            },
            new BookHandler.failedCustomBlock() {

                @Override
                public void perform(final Object error) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (!isFinishing()) {
                                showAlert(((Exception)error).getMessage());
                            }
                        }
                    });

                }
            }, true);
    }

    /**
     * Moves to the previous class and wraps from index 0 to the last class; for example, with 4
     * classes, index 0 becomes 3. image_index resets for the new class.
     */
    public void prevArrow(View view) {
        if (uploadDialog) {
            return;
        }
        if (classes == null || classes.size() == 0) {
            return;
        }
        class_index --;
        if (class_index < 0) {
            class_index = classes.size()-1;
        }
        image_index = 0;
        display_class();
    }

    /**
     * Closes the screen with a fade. Together with a successful create, this is how the screen is
     * left, since the back key is ignored.
     */
    public void cancelButton(View view) {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Steps back through the current class's images and wraps around; for example, with 3 images,
     * index 0 becomes 2. It does nothing when the class has no images.
     */
    public void prevButton(View view) {
        if (uploadDialog) {
            return;
        }
        if (classes == null || classes.size() == 0) {
            return;
        }
        SRClass item = classes.get(class_index);
        if (item.images == null || item.images.size() == 0) {
            return;
        }
        image_index --;
        if (image_index < 0) {
            image_index = item.images.size() - 1;
        }
        display_image();
    }

    /**
     * Steps forward through the current class's images and wraps around; for example, with 3
     * images, index 2 becomes 0.
     */
    public void nextButton(View view) {
        if (uploadDialog) {
            return;
        }
        if (classes == null || classes.size() == 0) {
            return;
        }
        SRClass item = classes.get(class_index);
        if (item.images == null || item.images.size() == 0) {
            return;
        }
        image_index ++;
        if (image_index >= item.images.size()) {
            image_index = 0;
        }
        display_image();
    }

    /**
     * Shows the alertContainer overlay. hideAlertContainer hides it again, and both upload_image
     * callbacks also hide it when an upload ends.
     */
    public void uploadImage(View view) {
        RelativeLayout alertContainer = findViewById(R.id.alertContainer);
        assert alertContainer != null;
        alertContainer.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE hides the overlay but keeps its layout space.
     */
    public void hideAlertContainer(View view) {
        RelativeLayout alertContainer = findViewById(R.id.alertContainer);
        assert alertContainer != null;
        alertContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * On M and later, any missing permission starts the permission request flow and the method
     * returns without opening the picker. Otherwise it builds a new chooser for a gallery pick.
     */
    public void uploadFromPhotosLibrary(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissionsGranted(PHOTO_PERMISSIONS)) {
            requestPhotoPermissions();
            return;
        }

        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        // The listener is this activity, so picked images arrive in onImageChosen or
        // onImagesChosen.
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);

        // Files left over from earlier picks are cleared before a new choice starts.
        imageChooserManager.clearOldFiles();
        try {
            // The returned path is kept for reinitializeImageChooser. Exceptions are only printed,
            // and the user sees no message.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolves a content Uri to a filesystem path through MediaStore's DATA column. It returns
     * null for a null Uri, and also when the lookup throws NullPointerException. Above Lollipop
     * MR1 it expects a document id of the form type:id and queries external images by the part
     * after the colon; for example, "image:42" queries _id 42.
     */
    @SuppressLint("NewApi")
    private String getPath(Uri selectedImageUri) {
        if (selectedImageUri == null) {
            return null;
        }
        final String[] imageProjection = {MediaStore.Images.Media.DATA};
        Cursor cursor;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            final String[] split = DocumentsContract.getDocumentId(selectedImageUri).split(":");
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                    "_id=?", new String[]{split[1]}, null);
        }
        else {
            cursor = getContentResolver().query(selectedImageUri, imageProjection, null, null, null);
        }
        String picturePath = null;
        try {
            assert cursor != null;
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            picturePath = cursor.getString(column_index);
            cursor.close();
        }catch (NullPointerException e){}
        return picturePath;
    }

    /**
     * Rebuilds the chooser from the saved chooserType and filePath, so that a result arriving
     * after the activity was recreated can still be processed.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result locks the screen to landscape, which undoes the UNSPECIFIED orientation
        // that showCamera set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (resultCode == RESULT_OK) {
            // 0 is the request code showCamera passes to startActivityForResult.
            int TAKE_PICTURE = 0;
            // Chooser results are checked first. Only results with RESULT_OK reach either branch.
            if (requestCode == chooserType) {
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // submit processes the result, which then reaches the listener callbacks above.
                imageChooserManager.submit(requestCode, data);
            }
            else if (requestCode == TAKE_PICTURE){
                // captureFile is the file that showCamera named in EXTRA_OUTPUT, so the camera has
                // already written the photo there.
                Uri selectedImageUri = Uri.fromFile(captureFile);
                upload_image(selectedImageUri.getPath());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * The back key is ignored, so the screen is left only through cancelButton or a successful
     * create.
     */
    @Override
    public void onBackPressed() {
        // Does nothing
    }

    /**
     * Reads the credit count from current_data, using 0 when it is absent. With at least one
     * credit it records a buy_class analytics event and asks BookHandler to buy the current class;
     * otherwise it opens MainPaypalController. The credits text must be a decimal integer, or
     * parseInt throws NumberFormatException.
     */
    public void onBuyClass(View view) {
        long credits = 0;
        if (((MyApp)getApplication()).getBookHandler().current_data != null) {
            if (((MyApp) getApplication()).getBookHandler().current_data.credits != null) {
                credits = Integer.parseInt(((MyApp) getApplication()).getBookHandler().current_data.credits);
            }
        }
        // The count is copied into a final variable so that the success callback can compute the
        // new balance from it.
        final long finalCredits = credits;


        if (credits > 0) {
            SRClass item = classes.get(class_index);
            // Skipped when the list holds a null entry at the current index, before any request is
            // made.
            if (item == null) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            Map<String, Object> buyCharacter = new HashMap<String, Object>();
            buyCharacter.put("class_id",  item.CLASS_ID);
            buyCharacter.put("class_name",  item.CLASS_NAME);
            AppsFlyerLib.getInstance().trackEvent(CreateCharController.this, "buy_class", buyCharacter);
            ((MyApp)getApplication()).getBookHandler().buy_class(item.CLASS_ID, this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(final Object result) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);

                                campaign = (JSONObject) result;

                                String status = campaign.optString("status");
                                if (status.equals("")) {
                                    status = campaign.optString("Status");
                                }
                                ((MyApp)getApplication()).getBookHandler().current_data.credits = String.format(Locale.getDefault(), "%d", finalCredits - 1);
                                SRClass item = classes.get(class_index);
                                if (item != null) {
                                    // Setting USER_ID to "1" makes the class count as owned, so
                                    // display_class now shows start instead of buy.
                                    item.USER_ID = "1";
                                    display_class();
                                }
                            }
                        });
                    }

                },
                new BookHandler.failedCustomBlock() {

                    @Override
                    public void perform(final Object error) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (!isFinishing()) {
                                    showAlert(((Exception)error).getMessage());
                                }
                            }
                        });

                    }
                }, true);
        }
        else {
            // With no credits, the purchase screen slides up instead.
            Intent intent=new Intent(this, MainPaypalController.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
    }

    /**
     * Needs the same permissions as the gallery path. The orientation lock is lifted while the
     * camera runs, and onActivityResult puts landscape back.
     */
    public void showCamera(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissionsGranted(PHOTO_PERMISSIONS)) {
            requestPhotoPermissions();
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Intent iCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (iCapture.resolveActivity(getPackageManager())!=null){
            // The camera is started only when a camera activity resolves. Request code 0 in
            // onActivityResult reads captureFile to find the photo to upload.
            captureFile = new File(getSavePath());
            iCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            startActivityForResult(iCapture, 0);
        }
    }

    /**
     * Returns true as soon as any one permission needs a rationale. Before M it always returns
     * false.
     */
    private boolean shouldShowRequestPermissionsRationale(String[] permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void requestPhotoPermissions() {
        // When any permission wants a rationale shown (it was denied before), the rationale is
        // shown first and its OK asks again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from M on, so older versions return here.
            return;
        }
        if (shouldShowRequestPermissionsRationale(PHOTO_PERMISSIONS)) {
            new AlertDialog.Builder(this)
                    .setMessage("Uploading a picture needs the camera and storage permissions.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(PHOTO_PERMISSIONS, REQUEST_PHOTO_PERMISSIONS);
                        }
                    })
                    .show();
            return;
        }
        requestPermissions(PHOTO_PERMISSIONS, REQUEST_PHOTO_PERMISSIONS);
    }

    /**
     * Returns true only when every permission is granted; an empty array also returns true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set by showCamera before the camera starts and by onImageChosen for gallery picks.
     * upload_image's success path takes the new ClassImage's path from this file.
     */
    private File captureFile;
    /**
     * Builds a unique file name in the app's external files directory, in the form dir/millis.jpg,
     * from the current time in milliseconds.
     */
    private String getSavePath(){
        return getExternalFilesDir(null).getAbsolutePath()+"/"+System.currentTimeMillis()+".jpg";
    }

    /**
     * Uploads the file at the given path. On success it hides the overlay, and if the reply
     * carries a non-empty IMAGE_ID it appends a ClassImage with captureFile's path and that id to
     * the current class, then selects it. The search starts at index 0, so if an earlier image
     * already has the same id, that earlier image is the one selected.
     */
    public void upload_image(String image) {
        progressBar.setVisibility(View.VISIBLE);
        ((MyApp)getApplication()).getBookHandler().upload_file(image, this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(final Object result) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                hideAlertContainer(null);
                                // A null result only hides the spinner and the overlay; nothing is
                                // added.
                                if (result != null) {
                                    String image_id = ((JSONObject)result).optString("IMAGE_ID");
                                    if (!image_id.equals("")) {
                                        SRClass item = classes.get(class_index);
                                        Uri selectedImageUri = Uri.fromFile(captureFile);
                                        // When classes came from BookHandler, this adds the image
                                        // to BookHandler's shared list as well.
                                        item.images.add(new ClassImage(selectedImageUri.getPath(), image_id));
                                        // The default is 0, and the loop below moves it to the
                                        // matching entry and redraws the image.
                                        image_index = 0;
                                        for (int i=0; i<item.images.size(); i++) {
                                            ClassImage img = item.images.get(i);
                                            if (img.IMAGE_ID.equals(image_id)) {
                                                image_index = i;
                                                display_image();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }

                },
                new BookHandler.failedCustomBlock() {

                    @Override
                    public void perform(final Object error) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // On failure the overlay is hidden just as on success, and the
                                // error message is shown unless the activity is finishing.
                                hideAlertContainer(null);
                                if (!isFinishing()) {
                                    showAlert(((Exception)error).getMessage());
                                }
                            }
                        });

                    }
                }, true);
    }
}
