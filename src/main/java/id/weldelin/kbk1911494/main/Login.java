/*
 * Builds the sign-in screen and wires each control to a listener class that receives this
 * activity, which is why the views and flags are public fields. Which controls appear is set by
 * stored settings: the Google button only when Google sign-in is enabled, and the forgot-password
 * link and sign-up row only when SSO is not available. On every creation the screen also ends any
 * stored session. If a token is stored, it posts a logout for the user id. Otherwise it clears the
 * session locally. This lets a user reach this screen only in a signed-out state.
 */
package id.weldelin.kbk1911494.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.GoogleSignInResult;
import app.callbacks.LoginButtonListener;
import app.callbacks.LoginFocusListener;
import app.callbacks.LoginForgotClick;
import app.callbacks.LoginPanelSwitchListener;
import app.callbacks.LoginPasswordToggleClick;
import app.callbacks.LogoutCallback;
import app.callbacks.LoginSignUpClick;
import app.callbacks.LoginTokenResponse;
import app.callbacks.PasswordFocusListener;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.dialog.ProgressDialog;

import okhttp3.FormBody;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    public LinearLayout mainContainer, usernameContainer, passwordContainer;
    public EditText usernameField, passwordField;
    public ProgressBar progressBar;
    public LinearLayout warningBox, signUpContainer;
    public ImageButton togglePasswordButton;
    public AppStorageHelper api;
    public Button loginButton;

    public TextView warningMessage, emailCaption, passwordCaption;
    public ImageView logoImage;
    public TextView forgotPasswordText;
    public Login activity = this;

    public MaterialButton googleButton;
    public LinearLayout googleButtonContainer;

    public ImageView usernameIcon, passwordIcon;

    public View progressLayout, warningLayout;

    public TextView warningText;
    public Button warningButton;

    public GoogleSignInClient googleSignInClient;

    public ActivityResultLauncher googleSignInLauncher;

    public boolean passwordVisible = false, loggingIn = false;

    public SocialLoginClickListener socialLoginClickListener = new SocialLoginClickListener();

    /**
     * Handles the Google button. It does not start the Google intent directly. It first requests a
     * social-login token, and LoginTokenResponse gets the activity so it can carry the flow on
     * from the server reply.
     */
    private class SocialLoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setTitle(getString(R.string.please_wait));

            AlertDialog progressDialog = progress.create();
            progressDialog.show();
            // The 650 by 650 pixel size is applied once the dialog is shown, so it resizes the
            // window that is already on screen.
            progressDialog.getWindow().setLayout(650, 650);

            // The progress dialog is passed with the request, so the storage helper gets the
            // dialog it is to close when the reply comes.
            api.getJson("https://reader.example/api/wl/sosmedLoginReq", new LoginTokenResponse(activity), progressDialog);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reads the stored Google sign-in state; the account itself is not used
        GoogleSignIn.getLastSignedInAccount(activity);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        api = AppStorageHelper.getInstance(activity);

        emailCaption = findViewById(R.id.emailCaption);
        passwordCaption = findViewById(R.id.passwordCaption);

        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        togglePasswordButton = findViewById(R.id.togglePassword);
        loginButton = findViewById(R.id.btnLogin);
        forgotPasswordText = findViewById(R.id.forgotPassword);

        TextView signUpTextView = findViewById(R.id.btnSignUp);
        ScrollView scrollView = findViewById(R.id.scrollView);
        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        TextView progressText = findViewById(R.id.progressText);
        warningText = findViewById(R.id.warningText);
        warningButton = findViewById(R.id.btnWarning);
        mainContainer = findViewById(R.id.mainContainer);
        progressBar = findViewById(R.id.progressBar);
        warningBox = findViewById(R.id.warningBox);
        warningMessage = findViewById(R.id.warningMessage);
        logoImage = findViewById(R.id.logo);
        signUpContainer = findViewById(R.id.signUpContainer);

        TextView signUpButton = findViewById(R.id.btnSignUp);

        signUpButton.setOnClickListener(new LoginSignUpClick(this));

        forgotPasswordText.setOnClickListener(new LoginForgotClick(this));

        // Set toggle password visibility
        togglePasswordButton.setOnClickListener(new LoginPasswordToggleClick(this));

        loginButton.setOnClickListener(new LoginButtonListener(activity));

        warningButton.setOnClickListener(new LoginPanelSwitchListener(activity));

        usernameContainer = findViewById(R.id.usernameContainer);
        passwordContainer = findViewById(R.id.passwordContainer);

        usernameIcon = findViewById(R.id.usernameIcon);
        passwordIcon = findViewById(R.id.passwordIcon);

        usernameField.setOnFocusChangeListener(new LoginFocusListener(activity));

        passwordField.setOnFocusChangeListener(new PasswordFocusListener(activity));

        googleButtonContainer = findViewById(R.id.googleButtonContainer);
        googleButtonContainer.setVisibility(View.GONE);

        googleButton = findViewById(R.id.btnGoogle);

        // The result launcher is registered only here in onCreate, because AndroidX requires
        // activity result registration before the activity is started. When Google sign-in is
        // disabled, both googleSignInLauncher and googleSignInClient stay null and the button
        // container stays hidden.
        if (api.isGoogleSignIn()) {
            googleSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GoogleSignInResult(activity));

            // Sign-in options derived from the default options with one more scope
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

            googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);

            googleButtonContainer.setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(socialLoginClickListener);
        }

        // SSO_AVAILABLE defaults to false, so a missing preference shows the forgot-password link
        // and the sign-up row.
        if (api.prefs.getBoolean("SSO_AVAILABLE", false)) {
            forgotPasswordText.setVisibility(View.GONE);
            signUpContainer.setVisibility(View.GONE);
        }
        else {
            forgotPasswordText.setVisibility(View.VISIBLE);
            signUpContainer.setVisibility(View.VISIBLE);
        }

        // A missing "splash" key or unreadable settings throws, and the catch only logs it,
        // leaving the logo view as the layout draws it. A failed image download falls back to the
        // launcher icon.
        try {
            JSONObject settings = api.getLogoSettings();
            RequestCreator picasso = Picasso.get().load(settings.getString("splash"));
            picasso.fit();
            picasso.centerCrop();
            picasso.error(R.mipmap.ic_launcher);
            picasso.into(logoImage, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // A token of "-" means no session is stored. Any other value starts a server logout with
        // no progress dialog, and LogoutCallback handles the reply.
        if(!api.getToken().equals("-")){
            String userId = api.getUserId();
            FormBody formBody = new FormBody.Builder().add("id", userId).build();

            api.postJson("https://reader.example/api/wl/executeLogout", formBody, new LogoutCallback(activity), null);
        }
        else api.clearSession();
    }

}
