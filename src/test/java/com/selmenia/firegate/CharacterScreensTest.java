/*
 * Exercises the character screens end to end: cycling through and playing characters, deleting
 * with confirmation, notification toggles kept by the server, creation with class and portrait
 * browsing and name rules, buying locked classes with credits, portrait upload from the library or
 * camera, and import into a new campaign. Helpers wait for data loaded from the server, then read
 * book fields to check what the app stored. Portraits are checked by the colour of a single pixel
 * in a generated image.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The character jobs: continue, delete, notifications, create, buy a class, portraits, import. */
public class CharacterScreensTest extends GameScreens {

    /** The creation screen with the classes loaded. */
    private CreateCharController createScreen() {
        CreateCharController c = launch(CreateCharController.class, null);
        // classes stays null until the server's class list has arrived.
        waitFor(() -> c.classes != null);
        return c;
    }

    /** Creates a character of the class that "next class" reaches after the given taps. */
    private void create(String name, int nextClasses) {
        CreateCharController c = createScreen();
        for (int i = 0; i < nextClasses; i++) {
            // On this screen index 1 of ">" steps the class and index 0 steps the portrait, as the
            // creation test below shows.
            click(c, ">", 1);
        }
        startGame(c, name);
        // Waits on the name as well because book.char_name can still hold the previous character's
        // name.
        waitFor(() -> name.equals(book.char_name) && starts(MainViewController.class));
    }

    /** True when the screen just started MainViewController (starts() still holds earlier starts). */
    private static boolean startsGameNow(Activity a) {
        // getNextStartedActivity removes the intent it returns, so a second call answers about a
        // later start.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainViewController.class.getName());
    }

    private <T extends Activity> T listed(Class<T> screen, String expected) {
        T s = launch(screen, null);
        waitFor(() -> shown(s).contains(expected));
        return s;
    }

    @Test
    public void continueShowsEachCharacterInTurnAndOpensItsCampaign() {
        signUp("Ann");
        create("Ann", 0);
        // Saved now because creating Bob overwrites book's campaign and character fields.
        String annCampaign = book.campaign_id;
        long ann = book.char_id;
        create("Bob", 1);
        click(launch(StartGameController.class, null), "Continue Game", 0);
        SelectCharController select = opened(SelectCharController.class);
        // Bob, the newest, comes first; with two characters, ">" goes around to Ann and back, and
        // "<" steps back again.
        waitFor(() -> shown(select).contains("Bob is a Level 1 Mystic on page 1 of chapter 1 in the adventure 'The Ember Gate'. Last played "));
        assertTrue(shown(select).contains("Adventure in Progress"));
        click(select, ">", 0);
        assertTrue(shown(select).contains("Ann is a Level 1 Warrior"));
        click(select, ">", 0);
        assertTrue(shown(select).contains("Bob is a Level 1 Mystic"));
        click(select, "<", 0);
        assertTrue(shown(select).contains("Ann is a Level 1 Warrior"));
        click(select, "Play", 0);
        waitFor(select::isFinishing);
        assertTrue(startsGameNow(select));
        // Play must load Ann's own campaign and id into book, not Bob's.
        assertEquals(annCampaign, book.campaign_id);
        assertEquals(ann, book.char_id);
        assertEquals("Ann", book.char_name);
    }

    @Test
    public void withNoCharactersContinueShowsTheHelpAndClosesAndPlaySaysThereIsNone() {
        signUp("Ann");
        SelectCharController select = launch(SelectCharController.class, null);
        // The help opens as the screen starts; Play behind it must report no character, and OK on
        // the help closes the screen.
        AlertDialog help = alertShowing("You have no characters yet. Start a new adventure to create one.");
        click(select, "Play", 0);
        assertEquals("There is no character.", alert());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(select::isFinishing);
    }

    @Test
    public void deleteAfterYesRemovesTheCharacter() {
        signUp("Ann");
        create("Ann", 0);
        create("Bob", 0);
        SelectCharController select = listed(SelectCharController.class, "Bob is");
        click(select, "Delete", 0);
        assertEquals(app.getString(R.string.delete_character), alert());
        // No must keep Bob; the Delete that follows with Yes removes him and the list falls back
        // to Ann.
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(select, "Delete", 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(select).contains("Ann is"));
        // A fresh list confirms the deletion on the server and leaves exactly one character.
        listed(SelectCharController.class, "Ann is");
        assertEquals(1, book.charsForStart.size());
        click(select, "Delete", 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last character brings back the no-characters help.
        alertShowing("You have no characters yet. Start a new adventure to create one.");
    }

    @Test
    public void notificationSettingsAreKeptByTheServer() {
        signUp("Ann");
        create("Ann", 0);
        SelectCharController select = listed(SelectCharController.class, "Ann is");
        View email = select.findViewById(R.id.btnEmail);
        // A new character starts with both email and push notifications on.
        assertTrue(email.isSelected() && select.findViewById(R.id.btnPush).isSelected());
        email.performClick();
        // The progress bar hides once the server has answered the toggle.
        waitFor(() -> select.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The import screen shows the same setting, which proves it was stored on the server and
        // not in one screen.
        ImportCharController imp = listed(ImportCharController.class, "Ann is");
        assertFalse(imp.findViewById(R.id.btnEmail).isSelected());
        imp.findViewById(R.id.btnPush).performClick();
        waitFor(() -> imp.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        SelectCharController again = listed(SelectCharController.class, "Ann is");
        assertFalse(again.findViewById(R.id.btnEmail).isSelected());
        assertFalse(again.findViewById(R.id.btnPush).isSelected());
        again.findViewById(R.id.btnEmail).performClick();
        waitFor(() -> again.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(listed(ImportCharController.class, "Ann is").findViewById(R.id.btnEmail).isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createBrowsesClassesAndPortraitsAndStartsANewCampaign() {
        signUp("Ann");
        // Built with a non-null saved-state bundle, as after a recreation, and its arrows are
        // clicked before any classes have loaded.
        CreateCharController recreated = Robolectric.buildActivity(CreateCharController.class).setup(new Bundle()).get();
        click(recreated, ">", 0);
        click(recreated, "<", 0);
        click(launch(StartGameController.class, null), "Start New Game", 0);
        CreateCharController c = opened(CreateCharController.class);
        waitFor(() -> c.classes != null);
        assertTrue(shown(c).contains("Warrior") && shown(c).contains("A fighter in heavy mail"));
        // From Warrior, "<" goes around to Alchemist; two ">" then pass Warrior and reach Mystic.
        click(c, "<", 1);
        assertTrue(shown(c).contains("Alchemist"));
        click(c, ">", 1);
        click(c, ">", 1);
        assertTrue(shown(c).contains("Mystic") && shown(c).contains("A reader of embers"));
        click(c, ">", 0);
        // Each portrait step must change the shown picture, and "<" must return to the previous
        // colour.
        shows(c, 0xff5b7fc2);
        click(c, ">", 0);
        shows(c, 0xff2d4f8c);
        click(c, "<", 0);
        shows(c, 0xff5b7fc2);
        // Saved to check that creating the character keeps the chosen portrait.
        String portrait = book.image_path_full;
        EditText name = c.findViewById(R.id.txtCharName);
        name.setText("Ann\uD83D\uDE00");
        // The whole entry is rejected, not just the emoji or star character.
        assertEquals("", name.getText().toString());
        name.setText("Ann\u2605");
        assertEquals("", name.getText().toString());
        c.findViewById(R.id.startGameBtn).performClick();
        assertEquals("Please enter character name.", alert());
        name.setText("A".repeat(60));
        // Input is cut to 50 characters, so 60 letters leave 50.
        assertEquals(50, name.getText().length());
        startGame(c, "Ann");
        waitFor(() -> starts(MainViewController.class));
        assertEquals("Ann", book.char_name);
        listed(SelectCharController.class, "Ann is a Level 1 Mystic on page 1 of chapter 1");
        assertEquals(portrait, book.image_path_full);
    }

    @Test
    public void buyingALockedClassCostsACreditAndWithNoneOpensTheShop() {
        signUp("Ann");
        CreateCharController c = createScreen();
        // Two class steps reach Ranger, which is locked: Start is hidden and the screen shows a
        // credit count of 1.
        click(c, ">", 1);
        click(c, ">", 1);
        assertTrue(shown(c).contains("Ranger"));
        assertEquals(View.GONE, c.findViewById(R.id.startGameBtn).getVisibility());
        assertTrue(shown(c).contains("credits:\n  1"));
        // Buying spends the credit, shows Start and leaves credits at "0".
        c.findViewById(R.id.buyClass).performClick();
        waitFor(() -> c.findViewById(R.id.startGameBtn).getVisibility() == View.VISIBLE);
        assertEquals("0", book.current_data.credits);
        click(c, ">", 1);
        assertTrue(shown(c).contains("Alchemist") && shown(c).contains("credits:\n  0"));
        // With no credits left, buying opens the shop instead.
        c.findViewById(R.id.buyClass).performClick();
        assertTrue(starts(MainPaypalController.class));
        // A new screen still shows Ranger as unlocked, so the purchase was kept.
        CreateCharController again = createScreen();
        click(again, "<", 1);
        click(again, "<", 1);
        assertTrue(shown(again).contains("Ranger"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.startGameBtn).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPortraitFromThePhotoLibraryJoinsTheClassAndIsSelected() {
        signUp("Ann");
        CreateCharController c = createScreen();
        click(c, "Upload", 0);
        click(c, "Photo Library", 0);
        // Without permissions no picker starts; a permission request is made instead.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(c).getNextStartedActivityForResult().intent.getAction());
        Object denied = shadowOf(c).getLastRequestedPermission();
        // With the rationale flag set, the app first explains; OK then makes a new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(c, "Photo Library", 0);
        answer("Uploading a picture needs the camera and storage permissions.", DialogInterface.BUTTON_POSITIVE);
        assertNotSame(denied, shadowOf(c).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(c, "Photo Library", 0);
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/picked/1");
        // The picked URI yields a solid green PNG.
        shadowOf(c.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(0xff00ff00)));
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shows(c, 0xff00ff00);
        startGame(c, "Ann");
        waitFor(() -> starts(MainViewController.class));
        listed(SelectCharController.class, "Ann is");
        // The uploaded picture must become the first class's third image, and the saved
        // character's IMAGE path must end with that image's id.
        assertTrue(book.charsForStart.get(0).IMAGE.endsWith("/images/" + c.classes.get(0).images.get(2).IMAGE_ID + ".png"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoFromTheCameraIsUploadedAndAFileThatIsNoPictureIsRefused() throws Exception {
        signUp("Ann");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric has no media store: from R on, starting the camera does not ask it to scan the output file
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        CreateCharController c = createScreen();
        click(c, "Upload", 0);
        click(c, "Camera", 0);
        // No activity handles image capture yet, so nothing starts.
        assertNull(shadowOf(c).getNextStartedActivityForResult());
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // camera intent can now start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        // First a valid blue PNG, then bytes that are not an image.
        for (byte[] photo : new byte[][]{png(0xff0000ff), "not a picture".getBytes()}) {
            click(c, "Upload", 0);
            click(c, "Camera", 0);
            Intent capture = shadowOf(c).getNextStartedActivityForResult().intent;
            Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The photo is written to the output path the app put in the intent.
            try (FileOutputStream f = new FileOutputStream(out.getPath())) {
                f.write(photo);
            }
            // No data is returned because the picture is already in the output file.
            shadowOf(c).receiveResult(capture, Activity.RESULT_OK, null);
            waitFor(() -> c.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        // The rejected file leaves the blue portrait in place and shows an alert naming the file.
        shows(c, 0xff0000ff);
        assertTrue(alert().startsWith("The file ") && alert().endsWith(" is not a picture (PNG, JPEG, GIF, WebP or BMP)."));
    }

    private static byte[] png(int colour) {
        // A 40 by 60 image in a single colour, so any pixel shows that colour.
        Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 has no effect for PNG, which is lossless.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits until the portrait on the creation screen is the picture of this colour. */
    private void shows(CreateCharController c, int colour) {
        // Pixel (5, 5) lies inside the 40 by 60 image, and since the image is one colour it
        // matches the colour asked for.
        waitFor(() -> c.imgCharacter.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) c.imgCharacter.getDrawable()).getBitmap().getPixel(5, 5) == colour);
    }

    @Test
    public void importBringsACharacterIntoANewCampaign() {
        signUp("Ann");
        CreateCharController none = createScreen();
        click(none, "Import", 0);
        ImportCharController empty = opened(ImportCharController.class);
        // With no characters, opening import shows the help, and confirming reports that there is
        // no character.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(alert().startsWith("You have no character to import yet."));
        empty.findViewById(R.id.btnConfirm).performClick();
        assertEquals("There is no character.", alert());
        create("Ann", 0);
        String first = book.campaign_id;
        ImportCharController imp = listed(ImportCharController.class, "Ann is a Level 1 Warrior on page 1");
        imp.findViewById(R.id.btnConfirm).performClick();
        waitFor(imp::isFinishing);
        assertTrue(startsGameNow(imp));
        // Import starts a new campaign, so the campaign id differs from the first one.
        assertNotEquals(first, book.campaign_id);
        assertEquals("Ann", book.char_name);
        listed(SelectCharController.class, "Ann is a Level 1 Warrior on page 1 of chapter 1");
        // The listed character now belongs to the new campaign.
        assertEquals(book.campaign_id, String.valueOf(book.charsForStart.get(0).CAMPAIGN_ID));
        ImportCharController gone = listed(ImportCharController.class, "Ann is");
        // Deletes the character behind the open import list, so Confirm sends a stale pick; the
        // server refuses it and the button must stay usable.
        request((ok, no) -> book.delete_character(book.char_id, screen, ok, no, true));
        gone.findViewById(R.id.btnConfirm).performClick();
        alertShowing("This character does not exist or is not yours.");
        assertTrue(gone.findViewById(R.id.btnConfirm).isEnabled());
    }
}
