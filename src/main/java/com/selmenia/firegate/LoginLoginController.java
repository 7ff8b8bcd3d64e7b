/*
 * Runs the sign-in screen: it fills in saved credentials from the shared MyApp settings, signs in
 * through the application's BookHandler, and picks the next screen by whether an invitation is
 * pending. onCreate restores the fields and the keep-logged-in checkbox and may call login at
 * once. On success, saveCredentialsAndProceed stores what BookHandler holds, may accept the
 * invitation, and opens either character creation or the game start. Each callback moves to the UI
 * thread with runOnUiThread before it touches views.
 */
package com.selmenia.firegate;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.selmenia.firegate.models.BookHandler;

public class LoginLoginController extends Helper {

    /**
     * Both fields are read by login, so onCreate must assign them before any login call, including
     * the automatic one at its end.
     */
    private EditText txtUsername;
    private EditText txtPassword;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_login_controller);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.txtUsername = this.findViewById(R.id.txtUsername);
        this.txtPassword = this.findViewById(R.id.txtPassword);
        // progressBar is inherited from Helper; it is tinted here so the callbacks below can hide
        // it.
        this.progressBar = this.findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        // The fields are filled only when remember_me is 1; any other value leaves them as the
        // layout provides them.
        if (((MyApp) (this.getApplication())).remember_me == 1) {
            this.txtUsername.setText(((MyApp) (this.getApplication())).user_name);
            this.txtPassword.setText(((MyApp) (this.getApplication())).password);
        }
        // The checkbox's selected flag mirrors keep_log, and its drawable is set with it because
        // the image is the only visible sign of the state.
        if (((MyApp) (this.getApplication())).keep_log == 1) {
            this.findViewById(R.id.btnCheck).setSelected(true);
            this.findViewById(R.id.btnCheck).setBackgroundResource(R.drawable.check_on1);
        } else {
            this.findViewById(R.id.btnCheck).setSelected(false);
            this.findViewById(R.id.btnCheck).setBackgroundResource(R.drawable.check_off1);
        }

        // Auto sign-in needs keep_log set and both fields non-empty. For example, with keep_log 1
        // but remember_me 0 the fields are not filled here, so unless they already hold text no
        // request is made.
        if (((MyApp) (this.getApplication())).keep_log == 1 && this.txtUsername.getText() != null && !this.txtUsername.getText().toString().equals("") && this.txtPassword.getText() != null && !this.txtPassword.getText().toString().equals("")) {
            this.login();
        }
    }



    /**
     * Flips the selected flag, repaints the checkbox and writes keep_log as 1 or 0. SaveSettings
     * runs on every click, so the choice is stored right away.
     */
    public void onCheckBoxClick(View v) {
        this.findViewById(R.id.btnCheck).setSelected(!this.findViewById(R.id.btnCheck).isSelected());
        if (this.findViewById(R.id.btnCheck).isSelected()) {
            this.findViewById(R.id.btnCheck).setBackgroundResource(R.drawable.check_on1);
            ((MyApp) (this.getApplication())).keep_log = 1;
        } else {
            this.findViewById(R.id.btnCheck).setBackgroundResource(R.drawable.check_off1);
            ((MyApp) (this.getApplication())).keep_log = 0;
        }
        ((MyApp) (this.getApplication())).SaveSettings(this);
    }

    public void onCancelButtonClick(View v) {
        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Left empty so the system back key does nothing here; the screen is left through
     * onCancelButtonClick or a successful sign-in.
     */
    @Override
    public void onBackPressed() {
    }


    public void onLoginLoginButtonClick(View v) {
        this.login();

    }

    /**
     * The username and password labels both open the same LoginForgotController screen.
     */
    public void onUsernameLabelClick(View v) {
        Intent intent = new Intent(this, LoginForgotController.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    public void onPasswordLabelClick(View v) {
        Intent intent = new Intent(this, LoginForgotController.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onRegisterHereClick(View v) {
        Intent intent = new Intent(this, LoginRegisterController.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Sends the raw field text, untrimmed, to BookHandler.login; the outcome arrives through one
     * of the two callback blocks.
     */
    public void login() {

        String username = this.txtUsername.getText().toString();
        String pwd = this.txtPassword.getText().toString();

        ((MyApp) (this.getApplication())).getBookHandler().login(username, pwd, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object results) {
                // Views may only be changed on the UI thread, so the callback switches there
                // before it hides the progress bar and moves on.
                LoginLoginController.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LoginLoginController.this.progressBar.setVisibility(View.GONE);
                        saveCredentialsAndProceed();
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(final Object error) {
                LoginLoginController.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // On failure the BookHandler session id is reset to an empty string before
                        // the message is shown.
                        LoginLoginController.this.progressBar.setVisibility(View.GONE);
                        ((MyApp) (LoginLoginController.this.getApplication())).getBookHandler().set_session_id("");
                        if (!LoginLoginController.this.isFinishing()) {
                            // The error is cast to Exception, so the failure block must be given
                            // an Exception. The alert is skipped while the activity is finishing.
                            LoginLoginController.this.showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Copies the username and password that BookHandler keeps in user_info into MyApp and saves
     * them. This lets the next launch fill the fields with what the server accepted. It then picks
     * the next screen.
     */
    public void saveCredentialsAndProceed() {
        ((MyApp) (this.getApplication())).user_name = ((MyApp) (this.getApplication())).getBookHandler().user_info.username;
        ((MyApp) (this.getApplication())).password = ((MyApp) (this.getApplication())).getBookHandler().user_info.password;
        ((MyApp) (this.getApplication())).SaveSettings(this);

        // A pending invitation needs both the invitation flag and a non-empty invitation_id;
        // otherwise the else branch goes straight to StartGameController.
        if (((MyApp) (this.getApplication())).invitation && !((MyApp) (this.getApplication())).invitation_id.equals("")) {
            ((MyApp) (this.getApplication())).getBookHandler().accept_invite(((MyApp) (this.getApplication())).invitation_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {
                    LoginLoginController.this.runOnUiThread(new Runnable() {
                        public void run() {
                            LoginLoginController.this.progressBar.setVisibility(View.GONE);

                            Intent intent = new Intent(LoginLoginController.this, CreateCharController.class);
                            LoginLoginController.this.startActivity(intent);
                            LoginLoginController.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            // Calling finish after startActivity takes the sign-in screen off the
                            // back stack, so the new screen does not return here.
                            LoginLoginController.this.finish();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(final Object error) {
                    LoginLoginController.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // If accepting fails, the invitation flag is cleared so this path is
                            // not taken again, the error is shown, and the user still goes on to
                            // StartGameController.
                            LoginLoginController.this.progressBar.setVisibility(View.GONE);
                            ((MyApp) (LoginLoginController.this.getApplication())).invitation = false;
                            if (!LoginLoginController.this.isFinishing()) {
                                LoginLoginController.this.showAlert(((Exception) error).getMessage());
                            }
                            Intent intent = new Intent(LoginLoginController.this, StartGameController.class);
                            LoginLoginController.this.startActivity(intent);
                            LoginLoginController.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            LoginLoginController.this.finish();
                        }
                    });
                }
            }, true);
        } else {
            Intent intent = new Intent(this, StartGameController.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            this.finish();
        }
    }

}
