/*
 * Shows the terms text, stored as an HTML string resource, in a scrollable full-screen text view;
 * back is ignored, and only onBack closes the screen with a fade.
 */
package com.selmenia.firegate;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class TermsViewController extends Helper {

    public TextView textContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms_view_controller);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        textContainer = findViewById(R.id.textContainer);

        // Android N and later take a mode flag, while older releases only have the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textContainer.setText(Html.fromHtml(getString(R.string.tr_text), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textContainer.setText(Html.fromHtml(getString(R.string.tr_text)));
        }

        // Lets the plain TextView scroll its long content without a ScrollView.
        textContainer.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onBackPressed(){}

    public void onBack(View view){
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
