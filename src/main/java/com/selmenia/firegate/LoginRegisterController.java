/*
 * Runs the sign-up screen: it checks the form, registers the account through the application's
 * BookHandler, signs in with the same credentials and opens the game start. The register button
 * stays disabled until the terms checkbox is selected. registerButton checks the fields in a fixed
 * order and stops at the first problem, and register_user chains the register request and then the
 * login request. Two analytics events go to AppsFlyer, one before registering and one after a
 * successful sign-in. Each callback switches to the UI thread before it touches views.
 */
package com.selmenia.firegate;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.models.BookHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginRegisterController extends Helper {

    public EditText txtFullname;
    public EditText txtUsername;
    public EditText txtEmail;
    public EditText txtPassword;
    public EditText txtConfirm;
    public ImageView btnRegister;
    public ImageButton btnCheck;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_register_controller);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.txtFullname = this.findViewById(R.id.txtFullname);
        this.txtUsername = this.findViewById(R.id.txtUsername);
        this.txtEmail = this.findViewById(R.id.txtEmail);
        this.txtPassword = this.findViewById(R.id.txtPassword);
        this.txtConfirm = this.findViewById(R.id.txtConfirm);
        this.btnRegister = this.findViewById(R.id.btnRegister);
        this.btnCheck = this.findViewById(R.id.btnCheck);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        // checkButton is the only code here that enables the button, so registering needs the
        // terms box ticked.
        this.btnRegister.setEnabled(false);
    }


    public void termButton(View v) {
        Intent intent = new Intent(this, TermsViewController.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Empty so the back key does nothing; cancelButton is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    public void cancelButton(View v) {
        this.finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The checks run in this order: full name, user name, email, password, confirm, match. Each
     * failure shows one alert and returns, so one tap gives at most one message. Every value is
     * trimmed, so a password of only spaces counts as empty.
     */
    public void registerButton(View v) {

        String fullname = this.txtFullname.getText().toString().trim();
        if (fullname.equals("")) {
            showAlert("Please enter your full name.");
            return;
        }

        String username = this.txtUsername.getText().toString().trim();
        if (username.equals("")) {
            showAlert("Please enter your user name.");
            return;
        }

        String email = this.txtEmail.getText().toString().trim();
        if (email.equals("")) {
            showAlert("Please enter your email address.");
            return;
        } else if (!validEmail(email)) {
            showAlert("Please enter the valid email address.");
            return;
        }

        String password = this.txtPassword.getText().toString().trim();
        if (password.equals("")) {
            showAlert("Please enter the password.");
            return;
        }

        String confirm = this.txtConfirm.getText().toString().trim();
        if (confirm.equals("")) {
            showAlert("Please enter the confirm password.");
            return;
        }

        // Both sides are compared after trimming, so "abc " and "abc" count as equal.
        if (!password.equals(confirm)) {
            showAlert("Please match the password and confirm password.");
            return;
        }

        // register_user reads the fields again and trims them the same way, so the values checked
        // here are the values sent.
        this.register_user();

    }


    /**
     * Returns false for null; otherwise the whole string, not just part of it, must match
     * Android's EMAIL_ADDRESS pattern.
     */
    public boolean validEmail(String email) {
        if (email == null) {
            return false;
        }
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Flips the checkbox's selected flag and enables the register button exactly when it is
     * selected.
     */
    public void checkButton(View v) {
        this.btnCheck.setSelected(!this.btnCheck.isSelected());
        this.btnRegister.setEnabled(this.btnCheck.isSelected());
    }

    /**
     * Shows the progress bar, logs a "register" event with the username and email, then sends the
     * register request. On success the same username and password are used to sign in, and only a
     * successful sign-in logs the completion event and opens the game start. If either request
     * fails, the BookHandler session id is cleared and the error is shown unless the activity is
     * finishing.
     */
    public void register_user() {
        this.progressBar.setVisibility(View.VISIBLE);

        final String fullname = this.txtFullname.getText().toString().trim();
        final String username = this.txtUsername.getText().toString().trim();
        final String email = this.txtEmail.getText().toString().trim();
        // The follow-up login uses this same trimmed value, so both requests send identical
        // credentials.
        final String pass = this.txtPassword.getText().toString().trim();

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("username", username);
        eventValue.put("email", email);
        AppsFlyerLib.getInstance().trackEvent(this, "register", eventValue);

        ((MyApp) (this.getApplication())).getBookHandler()
            .register_user(fullname, username, email, pass, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object result) {
                LoginRegisterController.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The registration callback hides the progress bar before the follow-up
                        // sign-in request starts.
                        LoginRegisterController.this.progressBar.setVisibility(View.GONE);

                        ((MyApp) (LoginRegisterController.this.getApplication())).getBookHandler()
                            .login(username, pass, LoginRegisterController.this, new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                LoginRegisterController.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoginRegisterController.this.progressBar.setVisibility(View.VISIBLE);

                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        // The completion event records "email" as the method and
                                        // the email address as its content id.
                                        eventValue.put("af_registration_method", "email");
                                        eventValue.put("af_content_id", email);
                                        AppsFlyerLib.getInstance().trackEvent((LoginRegisterController.this), "af_complete_registration", eventValue);

                                        openStartGame();
                                    }
                                });
                            }
                        }, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(final Object error) {
                                LoginRegisterController.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoginRegisterController.this.progressBar.setVisibility(View.GONE);
                                        ((MyApp) (LoginRegisterController.this.getApplication())).getBookHandler().set_session_id("");
                                        if (!LoginRegisterController.this.isFinishing()) {
                                            // The error is cast to Exception, so the failure block
                                            // must be given an Exception.
                                            LoginRegisterController.this.showAlert(((Exception) error).getMessage());
                                        }
                                    }
                                });
                            }
                        }, true);
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(final Object error) {
                LoginRegisterController.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LoginRegisterController.this.progressBar.setVisibility(View.INVISIBLE);
                        ((MyApp) (LoginRegisterController.this.getApplication())).getBookHandler().set_session_id("");
                        if (!LoginRegisterController.this.isFinishing()) {
                            LoginRegisterController.this.showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Opens StartGameController without finishing, so this screen stays on the back stack beneath
     * it.
     */
    public void openStartGame() {
        Intent intent = new Intent(this, StartGameController.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }


}
