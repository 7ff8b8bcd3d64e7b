/*
 * Presents the first login screen and offers four ways to sign in: Facebook through a hidden
 * LoginButton and a Graph "me" request, Google through a sign-in intent whose result comes back to
 * onActivityResult, guest, and a stored username and password. Each way calls a BookHandler method
 * with a success block and a failure block. Both blocks switch to the UI thread with runOnUiThread
 * before they touch views or start activities. Success ends in proceedAfterLogin or
 * saveCredentialsAndProceed, which accept a pending invitation and open CreateCharController, or
 * otherwise open StartGameController. Settings shared with other screens live on MyApp and are
 * read after LoadSettings in onCreate.
 */
package com.selmenia.firegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selmenia.firegate.models.BookHandler;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * progressBar and showAlert are used here without being declared, so they come from the Helper
 * superclass chain. The listener interface lets enableAutoManage report Google client failures to
 * onConnectionFailed.
 */
public class LoginController extends Helper
        implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignInActivity";
    /**
     * Request code that onActivityResult checks to pick out the Google sign-in result; Facebook
     * results reach callbackManager whatever their code.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Facebook profile values, filled by the Graph callback and reset to empty strings when the
     * email is missing or the request fails; onCreate first sets token to "-1".
     */
    public String name, uid, email, token;

    private ImageButton rememberMeCheck;

    /**
     * Never tapped directly: onFacebookLoginClick forwards taps to it, so the callback registered
     * in onCreate gets the login result.
     */
    private LoginButton facebook_login_button_hidden;

    /**
     * Gets every activity result from onActivityResult and passes Facebook login results on to the
     * registered FacebookCallback.
     */
    private CallbackManager callbackManager;

    /**
     * Copies the device token from a RegistrationSuccess broadcast onto MyApp; it is registered in
     * onResume and removed in onPause, so it listens only while this screen is in the foreground.
     */
    public BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Init AppsFlyer tracker
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.appsflyer_dev_key));

        // The SDK is initialized before setContentView, because the layout inflated next contains
        // the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this.getApplication());

        setContentView(R.layout.activity_login_controller);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rememberMeCheck = findViewById(R.id.btnCheck);

        progressBar = findViewById(R.id.progressBar);
        // Tints the inherited spinner gold; every login path shows it while a request is pending
        // and failure paths hide it again.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        callbackManager = CallbackManager.Factory.create();
        facebook_login_button_hidden = findViewById(R.id.facebook_login_button_hidden);
        // Only the email permission is requested; the Graph callback refuses to log in when the
        // returned email is empty.
        facebook_login_button_hidden.setReadPermissions(Arrays.asList("email"));

        // Register a callback
        facebook_login_button_hidden.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult login_result) {

                // The token is saved now so loginWithFaceBook can receive it once the profile
                // request completes.
                token = login_result.getAccessToken().getToken();
                GraphRequest request = GraphRequest.newMeRequest(
                        login_result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                // When the Graph call fails, the fields are cleared and no alert
                                // is shown.
                                if (response.getError() == null) {

                                    // optString returns an empty string for a missing key, so a
                                    // profile that hides its email goes to the else branch and
                                    // shows the settings alert.
                                    name = object.optString("name");
                                    uid = object.optString("id");
                                    email = object.optString("email");
                                    if (email != null && !email.equals("")) {


                                        ((MyApp) getApplication()).getBookHandler().loginWithFaceBook(uid, name, email, token, LoginController.this, new BookHandler.successCustomBlock() {
                                            @Override
                                            public void perform(Object result) {

                                                // Success goes through proceedAfterLogin on the UI
                                                // thread, because it starts activities.
                                                runOnUiThread(new Runnable() {
                                                    public void run() {

                                                        proceedAfterLogin();
                                                    }
                                                });
                                            }
                                        }, new BookHandler.failedCustomBlock() {
                                            @Override
                                            public void perform(Object error) {

                                                // On failure the session id is cleared so
                                                // BookHandler keeps no session from the failed
                                                // attempt, and the alert is skipped when the
                                                // activity is already finishing.
                                                runOnUiThread(new Runnable() {
                                                    public void run() {

                                                        ((MyApp) getApplication()).getBookHandler().set_session_id("");

                                                        if (!isFinishing())
                                                            showAlert(((Exception) error).getMessage());
                                                    }
                                                });
                                            }
                                        }, true);

                                    } else {
                                        // Clearing the fields makes the next attempt start from
                                        // blank values, not from this profile.
                                        name = "";
                                        uid = "";
                                        email = "";
                                        token = "";
                                        showAlert("Unfortunately your email information is not available from Facebook due to your profile settings. Please change your Facebook settings or use another login method.");
                                    }

                                } else {
                                    name = "";
                                    uid = "";
                                    email = "";
                                    token = "";

                                }

                            }
                        });

                // Asks the "me" endpoint for these fields, though the callback reads only id, name
                // and email.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email");
                request.setParameters(parameters);
                // Runs asynchronously, so onCompleted fires later and nothing after this line can
                // see the profile.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error only hide the spinner and show no message.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(FacebookException exception) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this
                        /* FragmentActivity */, this
                        /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // init google login data
        this.name = "";
        // Blank identity values and a "-1" token are the starting state until a Facebook callback
        // fills them.
        this.uid = "";
        this.email = "";
        this.token = "-1";


        ((MyApp) getApplication()).LoadSettings(this);

        // Set the remember the user's login checkbox to the setting
        if(((MyApp) getApplication()).remember_me==1){
            // The selected state and the check_on1 background both follow remember_me here;
            // onCheckBoxClick keeps them matched from then on.
            rememberMeCheck.setSelected(true);

            ImageButton btnCheck = findViewById(R.id.btnCheck);
            if (btnCheck != null)
                btnCheck.setBackgroundResource(R.drawable.check_on1);
        }
        else{
            ImageButton btnCheck = findViewById(R.id.btnCheck);
            if (btnCheck != null) {
                btnCheck.setSelected(false);
                btnCheck.setBackgroundResource(R.drawable.check_off1);
            }
        }

        // Logs out any cached Facebook session, so the hidden button always starts a new Facebook
        // login.
        LoginManager.getInstance().logOut();

        // Look for Firebase tokens
        FirebaseInstanceId.getInstance().getToken();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver also gets RegistrationError broadcasts, but only a success updates
                // device_token; a success intent without a "token" extra stores null.
                if(intent.getAction().equals("RegistrationSuccess")){
                    ((MyApp) getApplication()).device_token = intent.getStringExtra("token");
                }
            }
        };

        //Check Google Play Service
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // If Play services are missing, a user-fixable problem gets a toast and a system
        // notification, and any other problem gets only a toast; in both cases the registration
        // service is not started.
        int result = googleAPI.isGooglePlayServicesAvailable(this.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Toast.makeText(this.getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                googleAPI.showErrorNotification(this.getApplicationContext(), result);
            } else {
                Toast.makeText(this.getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        } else {
            //Start Firebase Service
            Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            // GCMRegistrationIntentService starts only when the availability check returns
            // SUCCESS.
            startService(intent);
        }
        // Acts on a "url" extra carried by the intent that launched this screen.
        checkIntent(getIntent());
    }

    /**
     * Opens the "url" extra in whatever app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK puts it in
     * its own task. An intent without the extra is ignored.
     */
    public void checkIntent(Intent intent) {

        if (intent.hasExtra("url")) {
            Intent intent_web = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url")));
            intent_web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_web);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("LoginController", "onResume");

        //Register Firebase device token
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationSuccess"));
        // The same receiver is registered under two filters; the single unregisterReceiver in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationError"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("LoginController", "onPause");

        // Paired with the registrations in onResume, so no broadcast reaches the receiver while
        // the screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /*
        onGoogleLoginClick
        @param: view
        @return: void

        Click event for Google login button
    */
    public void onGoogleLoginClick(View view){

        // The account chooser's result comes back to onActivityResult under RC_SIGN_IN.
        signIn();
    }

    /*
        onGuestLoginClick
        @param: view
        @return: void

        Click event for as guest action
    */
    public void onGuestLoginClick(View view){

        getString(R.string.guest_login);

        // The spinner stays visible on success while navigation happens; only the failure block
        // hides it.
        progressBar.setVisibility(View.VISIBLE);

        BookHandler bookHandler = ((MyApp) getApplication()).getBookHandler();

        bookHandler.loginGuest(this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object result) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        proceedAfterLogin();
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(Object error) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        ((MyApp) getApplication()).getBookHandler().set_session_id("");
                        progressBar.setVisibility(View.GONE);

                        if (!isFinishing())
                            showAlert(((Exception)error).getMessage());
                    }
                });

            }
        }, true);
    }

    /*
        onCreateAccountClick
        @param: view
        @return: void

        Click event for create account
    */
    public void onCreateAccountClick(View view){

        // Opens the registration screen with a fade and keeps this screen on the back stack.
        Intent intent = new Intent(this, LoginRegisterController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /*
        onCheckBoxClick
        @param: view
        @return: void

        Called when the checkbox is clicked (whether it is checked or not)
    */
    public void onCheckBoxClick (View view) {

        // Toggle the checkbox state
        rememberMeCheck.setSelected(!rememberMeCheck.isSelected());

        // The new selected state decides both the drawable and remember_me, and SaveSettings then
        // saves it. For example, one click on an unchecked box selects it, shows check_on1 and
        // saves remember_me = 1.
        if(rememberMeCheck.isSelected()){

            ImageButton btnCheck = findViewById(R.id.btnCheck);
            if (btnCheck != null) {
                btnCheck.setBackgroundResource(R.drawable.check_on1);
                ((MyApp) getApplication()).remember_me = 1;
            }
        }
        else{

            ImageButton btnCheck = findViewById(R.id.btnCheck);
            if (btnCheck != null) {
                btnCheck.setBackgroundResource(R.drawable.check_off1);
                ((MyApp) getApplication()).remember_me = 0;
            }
        }

        ((MyApp) getApplication()).SaveSettings(this);
    }


    /*
        login
        @param: void
        @return: void

        Logs in the user with stored user data
    */
    public void login(){

        // Reads the username and password kept on MyApp; saveCredentialsAndProceed writes them
        // back after each successful login.
        String username = ((MyApp) getApplication()).user_name;
        String pwd = ((MyApp) getApplication()).password;


        ((MyApp) getApplication()).getBookHandler().login(username, pwd, this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object result) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        // Unlike the other paths, this one saves the credentials before routing to
                        // the next screen.
                        saveCredentialsAndProceed();
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(Object error) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        ((MyApp) getApplication()).getBookHandler().set_session_id("");
                        progressBar.setVisibility(View.GONE);

                        if (!isFinishing())
                            showAlert(((Exception)error).getMessage());
                    }
                });

            }
        }, true);
    }

    /*
        onLoginButtonClick
        @param: view
        @return: void

        Click event for local login button
    */
    public void onLoginButtonClick(View view){

        // Logs in automatically only when remember_me and keep_log are both 1 and a username is
        // stored. For example, remember_me 1 with keep_log 0 opens the LoginLoginController form.
        if(((MyApp) getApplication()).remember_me==1 && ((MyApp) getApplication()).keep_log==1 && !((MyApp) getApplication()).user_name.equals("")){

            progressBar.setVisibility(View.VISIBLE);
            login();
        }
        else {

            Intent intent = new Intent(this, LoginLoginController.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /*
        onFacebookLoginClick
        @param: view
        @return: void

        Click event for facebook login button
    */
    public void onFacebookLoginClick(View view){

        // Starts the Facebook SDK login flow through the hidden button; the result comes back
        // through onActivityResult to callbackManager.
        facebook_login_button_hidden.performClick();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the activity becomes visible, asks Google Sign-In for a cached account without
        // showing any UI.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
        } else {
            getString(R.string.login_google);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result!=null)
                handleSignInResult(result);
        }


        // Every result also goes to callbackManager, which picks out the Facebook login results
        // itself; without this call the FacebookCallback would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A failed Google sign-in is only logged. A successful one calls loginWithGoogle with the
     * account id as both the first and the fourth argument.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, log in with the Google account.
            GoogleSignInAccount acct = result.getSignInAccount();

            progressBar.setVisibility(View.VISIBLE);

            assert acct != null;
            ((MyApp) getApplication()).getBookHandler().loginWithGoogle(acct.getId(), acct.getDisplayName(), acct.getEmail(), acct.getId(), this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            proceedAfterLogin();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object error) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            ((MyApp) getApplication()).getBookHandler().set_session_id("");
                            progressBar.setVisibility(View.GONE);

                            if (!isFinishing())
                                showAlert(((Exception) error).getMessage());
                        }
                    });

                }
            }, true);
        }
    }

    private void signIn() {
        // Builds the intent for Google's account chooser from the auto-managed client created in
        // onCreate.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asks Google Sign-In to revoke this app's access for the signed-in account; the callback
     * ignores the returned status.
     */
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    /**
     * Only logs the failure and shows nothing to the user; the Google button still starts the
     * sign-in intent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Copies the username and password from BookHandler.user_info onto MyApp and saves them, so
     * the next onLoginButtonClick can log in automatically. It then uses the same invitation
     * routing as proceedAfterLogin.
     */
    public void saveCredentialsAndProceed() {

        ((MyApp) getApplication()).user_name = ((MyApp) getApplication()).getBookHandler().user_info.username;
        ((MyApp) getApplication()).password = ((MyApp) getApplication()).getBookHandler().user_info.password;

        ((MyApp) getApplication()).SaveSettings(LoginController.this);


        // A pending invitation needs both the flag and a non-empty id. Accepting it opens
        // character creation; a failure clears the flag, shows an alert and falls back to
        // StartGameController, so the user leaves this screen either way.
        if (((MyApp) getApplication()).invitation && !((MyApp) getApplication()).invitation_id.equals("")) {

            ((MyApp) getApplication()).getBookHandler().accept_invite(((MyApp) getApplication()).invitation_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            Intent intent = new Intent(LoginController.this, CreateCharController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object error) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            ((MyApp) getApplication()).invitation = false;

                            if (!isFinishing())
                                showAlert(((Exception) error).getMessage());

                            Intent intent = new Intent(LoginController.this, StartGameController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });

                }
            }, true);

        } else {

            Intent intent = new Intent(LoginController.this, StartGameController.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Next step after guest, Facebook and Google logins; it routes the same way as
     * saveCredentialsAndProceed but does not store any credentials.
     */
    public void proceedAfterLogin() {


        if (((MyApp) getApplication()).invitation && !((MyApp) getApplication()).invitation_id.equals("")) {

            ((MyApp) getApplication()).getBookHandler().accept_invite(((MyApp) getApplication()).invitation_id, this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object result) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            Intent intent = new Intent(LoginController.this, CreateCharController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object error) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            ((MyApp) getApplication()).invitation = false;

                            if (!isFinishing())
                                showAlert(((Exception) error).getMessage());

                            Intent intent = new Intent(LoginController.this, StartGameController.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        }
                    });

                }
            }, true);

        } else {

            Intent intent = new Intent(LoginController.this, StartGameController.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
