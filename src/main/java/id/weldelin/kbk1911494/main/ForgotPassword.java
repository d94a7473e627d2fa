/*
 * Screen where a user enters an email to request a password reset. The submit listener checks the
 * address against the platform email pattern, sends it as the "username" form field, and swaps the
 * form for a progress panel while EditDonationProfile-style callbacks (here
 * ForgotPasswordCallback) take the reply. The success button closes the screen and the warning
 * button returns to the form so the user can retry. Listeners are created before the views are
 * looked up, which works because they read the view fields only when clicked.
 */
package id.weldelin.kbk1911494.main;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.ForgotPasswordCallback;
import app.callbacks.ForgotPasswordFocusListener;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import okhttp3.FormBody;

public class ForgotPassword extends AppCompatActivity {

    public ForgotPassword context = this;

    public AppStorageHelper apiClient;

    /**
     * Assigned in onCreate before the buttons are found, then attached to them further down.
     */
    public View.OnClickListener successListener, submitListener, warningListener;

    public TextView progressText, warningText, successText;
    public Button submitButton, warningButton, successButton;
    public View progressLayout, warningLayout, successLayout;
    public LinearLayout mainLayout, emailContainer;
    public EditText e_email;
    public ImageView e_emailIcon;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        this.apiClient = AppStorageHelper.getInstance(context);

        this.submitListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AwesomeValidation mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

                // Patterns.EMAIL_ADDRESS rejects, for example, "name@" or an empty field, and the
                // error text appears on the field.
                mAwesomeValidation.addValidation(e_email, Patterns.EMAIL_ADDRESS,
                        getString(R.string.validate_email));

                if(mAwesomeValidation.validate())
                {
                    String email = e_email.getText().toString();
                    FormBody.Builder mBuilder = new FormBody.Builder();
                    // The server receives the email under the key "username".
                    mBuilder.add("username", email);
                    FormBody params = mBuilder.build();

                    progressText.setText(getString(R.string.submit_request));
                    // Progress replaces the form until ForgotPasswordCallback, which is handed
                    // this activity, chooses the next panel.
                    progressLayout.setVisibility(View.VISIBLE);

                    mainLayout.setVisibility(View.GONE);

                    String requestURL = "https://library.example/api/wl/forgotPassword";

                    apiClient.postJson(requestURL, params,
                            new ForgotPasswordCallback(context), null);
                }
            }
        };

        this.successListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };

        this.warningListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hiding the warning and showing the form again lets the user correct the address
                // and resubmit.
                warningLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        };

        mainLayout = (LinearLayout) findViewById(R.id.mainContainer);
        e_email = (EditText) findViewById(R.id.email);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        warningButton = (Button) findViewById(R.id.btnWarning);

        successButton = (Button) findViewById(R.id.btnSuccess);

        progressText = (TextView) findViewById(R.id.progressText);
        warningText = (TextView) findViewById(R.id.warningText);

        successText = (TextView) findViewById(R.id.successText);
        successLayout = findViewById(R.id.successLayout);

        submitButton.setOnClickListener(submitListener);

        successButton.setOnClickListener(successListener);
        warningButton.setOnClickListener(warningListener);

        // Found before the focus listener is attached, so they are ready whenever that listener,
        // which is handed this activity, runs.
        emailContainer = (LinearLayout) findViewById(R.id.emailContainer);
        e_emailIcon = (ImageView) findViewById(R.id.emailIcon);

        e_email.setOnFocusChangeListener(new ForgotPasswordFocusListener(this));
    }
}
