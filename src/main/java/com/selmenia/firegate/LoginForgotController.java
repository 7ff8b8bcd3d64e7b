/*
 * Sends a password recovery request for the address typed in txtEmail and closes the screen when
 * it succeeds. continueButton shows the spinner, calls BookHandler.recover_password, and hides the
 * spinner on the UI thread whatever the outcome. On failure the screen stays open with an alert,
 * so the user can edit the address and try again.
 */
package com.selmenia.firegate;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selmenia.firegate.models.BookHandler;

public class LoginForgotController extends Helper {

    public ProgressBar progressBar;
    public EditText txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_forgot_controller);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Init UI control
        txtEmail = findViewById(R.id.txtEmail);

        // Tints the spinner gold, as on the other login screens.
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);
    }

    /*
        continueButton
        @param:  v
            <View> - v             : View: view where action is triggered
        @return: void

        Handles action for continue button clicked
    */
    public void continueButton(View v) {

        progressBar.setVisibility(View.VISIBLE);
        // The text is sent exactly as typed, including surrounding spaces.
        String email = txtEmail.getText().toString();

        ((MyApp) getApplication()).getBookHandler().recover_password(email, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object result) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                        showToast("Email sent");
                        // Closing returns to the screen that opened this one, with the same fade
                        // used elsewhere.
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(Object error) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                        // The failure block's argument is cast to Exception so its message can be
                        // shown in the alert.
                        showAlert(((Exception)error).getMessage());

                    }
                });

            }
        }, true);
    }

}
