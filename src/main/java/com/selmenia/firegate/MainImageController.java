/*
 * Shows one full-screen picture for the current story state and waits for the user to close it. A
 * defeat drawable is used when the shared book handler's character attributes mark the character
 * dead. Otherwise a remote image is loaded with Picasso, taken first from the current page's image
 * URL and then from the character's mobile full-size image. The back key is swallowed, so imgHide
 * is the only way out.
 */
package com.selmenia.firegate;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class MainImageController extends Helper {

    public boolean dead;
    public ImageView imgCharacter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_image_controller);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        imgCharacter = findViewById((R.id.imgCharacter));

        // Without character attributes, dead keeps its default false, so the picture branch below
        // is taken.
        if (((MyApp)getApplication()).getBookHandler().character_attributes != null)
            dead = ((MyApp)getApplication()).getBookHandler().character_attributes.dead;


        if (dead)
            imgCharacter.setImageResource(R.drawable.defeated);
        else {
            String url = null;
            if (((MyApp)getApplication()).getBookHandler().current_page != null)
                url = ((MyApp)getApplication()).getBookHandler().current_page.IMAGE_URL;

            // The character's own image is only a fallback for a page with no image URL.
            if (url == null && ((MyApp)getApplication()).getBookHandler().character_attributes  != null)
                url = ((MyApp)getApplication()).getBookHandler().character_attributes.image.MOBILE_FULL_URL;

            // When neither source gives a URL, no image is loaded and the view keeps what the
            // layout gave it.
            if (url != null)
                Picasso.with(this).load(url).fit().centerCrop().into(imgCharacter);
        }
    }

    /**
     * The empty override stops the system back key from closing the screen.
     */
    @Override
    public void onBackPressed() {
    }

    public void imgHide (View view) {
        finish();
        // Called right after finish so the fade applies to this screen closing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
