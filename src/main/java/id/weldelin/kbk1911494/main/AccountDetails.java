/*
 * Lets the user edit their name, phone, gender and, optionally, password. onCreate binds the
 * views, fills them from stored prefs and intent extras, and attaches the listeners held in
 * fields. Pressing save validates the input and posts the profile form. Only after that request
 * succeeds is the password sent through updatePassword, and only if the password field was filled.
 * Success without a password change re-enables the button and broadcasts BROADCAST_BIODATA; an
 * error response broadcasts BROADCAST_LOGOUT. The focus listener recolours each field row while it
 * has focus.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import app.callbacks.AccountDetailsFemaleListener;
import app.callbacks.AccountDetailsMaleListener;
import app.callbacks.AccountUpdateCallback;
import okhttp3.FormBody;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

public class AccountDetails extends AppCompatActivity {
    /**
     * Lets the anonymous listeners below reach the activity, since inside them this refers to the
     * listener object rather than the activity.
     */
    public AccountDetails activity = this;
    /**
     * Assigned in onCreate before anything reads it; it supplies both the preferences read during
     * setup and the postJson calls made on save.
     */
    public AppStorageHelper api;

    public EditText fullnameInput;
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText retypePasswordInput;

    public RadioButton maleRadio;
    public RadioButton femaleRadio;

    public ImageButton togglePasswordButton;
    public ImageButton toggleRetypePasswordButton;
    public Button saveButton;

    public ConstraintLayout container;

    public ImageView fullnameIcon;
    public ImageView phoneIcon;
    public ImageView passwordIcon;
    public ImageView retypePasswordIcon;

    public LinearLayout fullnameContainer;
    public LinearLayout phoneContainer;
    public LinearLayout passwordContainer;
    public LinearLayout retypePasswordContainer;

    public TextView fullnameCaption;
    public TextView phoneCaption;
    public TextView passwordCaption;
    public TextView retypePasswordCaption;

    /**
     * Track whether each password field currently shows plain text. The toggle listeners flip
     * these flags and pick the icon from them, so flag and field must change together.
     */
    public boolean passwordVisible = false;
    public boolean retypePasswordVisible = false;
    /**
     * Reset on every save press from whether the password field is non-empty. It is read later, in
     * the profile request's success callback, to decide whether a password request follows.
     */
    public boolean passwordChanged = false;

    /**
     * Hold the values sent in the profile form. fullname and mobilePhone are reread from the
     * inputs on each valid save, while gender starts from the intent extra.
     */
    public String fullname;
    public String mobilePhone;
    public String gender;

    public View.OnClickListener togglePasswordListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A null transformation shows the raw text, and a new PasswordTransformationMethod
            // masks it again; the eye-off icon marks the visible state.
            if(!passwordVisible)
            {
                passwordVisible = true;
                passwordInput.setTransformationMethod(null);
                togglePasswordButton.setImageResource(R.drawable.ic_eye_off);
            }
            else
            {
                passwordVisible = false;
                passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                togglePasswordButton.setImageResource(R.drawable.ic_eye);
            }
        }
    };

    public View.OnClickListener toggleRetypePasswordListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same toggle as above, applied to the retype field with its own independent flag.
            if(!retypePasswordVisible)
            {
                retypePasswordVisible = true;
                retypePasswordInput.setTransformationMethod(null);
                toggleRetypePasswordButton.setImageResource(R.drawable.ic_eye_off);
            }
            else
            {
                retypePasswordVisible = false;
                retypePasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                toggleRetypePasswordButton.setImageResource(R.drawable.ic_eye);
            }
        }
    };

    public View.OnClickListener saveListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AwesomeValidation awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
            // The pattern needs at least one non-whitespace character, so an empty entry or three
            // spaces fails, while " Ann" passes.
            awesomeValidation.addValidation(fullnameInput, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.validate_fullname));
            awesomeValidation.addValidation(phoneInput, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.validate_phone));

            // An empty password field means the password is left unchanged, so neither password
            // rule is added and only the name and phone are checked.
            if(passwordInput.getText().length() > 0)
            {
                passwordChanged = true;
                // The password needs at least one letter and one digit, only ASCII letters and
                // digits, and eight or more characters in total. For example, "abc12345" passes,
                // "abcdefgh" fails for lacking a digit, and "abc1234" fails at seven characters.
                awesomeValidation.addValidation(passwordInput, "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,}$", getString(R.string.validate_password));
                // The retype rule uses the current password text itself as its pattern, so the
                // retype passes when the user types the same text.
                awesomeValidation.addValidation(retypePasswordInput, passwordInput.getText().toString(), getString(R.string.validate_retype_password));
            }
            else
            {
                passwordChanged = false;
            }

            // Nothing is sent unless every rule added above passes; the input fields keep their
            // text either way.
            if (awesomeValidation.validate())
            {
                fullname = fullnameInput.getText().toString();
                mobilePhone = phoneInput.getText().toString();

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("fullname", fullname);
                builder.add("mobile_phone", mobilePhone);
                // gender is taken from the field rather than read from the radio buttons at this
                // point.
                builder.add("gender", gender);
                FormBody parameters = builder.build();

                // The button stays disabled while the request runs, so further taps cannot send
                // another profile request. Within this activity it is re-enabled only in the
                // success branch without a password change.
                saveButton.setEnabled(false);
                saveButton.setText(getString(R.string.please_wait));

                api.postJson("https://books.example/api/wl/updateBiodata", parameters, new AppStorageHelper.ResponseListener()
                {
                    @Override
                    public void onSuccess(JSONObject response)
                    {
                        try
                        {
                            // When a password was entered, the password request goes out only
                            // after the profile update has succeeded, so the two requests never
                            // overlap.
                            if(!passwordChanged)
                            {
                                saveButton.setEnabled(true);
                                saveButton.setText(getString(R.string.save));
                                Snackbar.make(container, getString(R.string.successfully_updated), Snackbar.LENGTH_SHORT).show();
                                // Announces the change to other parts of the app through the local
                                // broadcast BROADCAST_BIODATA.
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_BIODATA"));
                            }
                            else
                            {
                                updatePassword(AccountDetails.this);
                            }
                        }
                        catch (Exception e)
                        {
                            // Exceptions from the UI updates or from starting the password request
                            // are printed and otherwise ignored.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject response)
                    {
                        // Any error response is treated as an authentication failure: a message is
                        // shown and BROADCAST_LOGOUT is sent locally.
                        Snackbar.make(container, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                }, null);
            }
        }
    };

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Focused rows get the primary background and a dark primary tint on their icon and
            // caption. Unfocused rows return to the plain background, a black icon and a dark gray
            // caption. Only the two password rows also tint their toggle button.
            if(hasFocus)
            {
                // A view id without a matching case leaves every row unchanged.
                switch (v.getId())
                {
                    case R.id.fullname:
                    {
                        fullnameContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        fullnameIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        fullnameCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.phone:
                    {
                        phoneContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        phoneIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        phoneCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.password:
                    {
                        passwordContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        passwordIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        togglePasswordButton.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        passwordCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.retypePassword:
                    {
                        retypePasswordContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        retypePasswordIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        toggleRetypePasswordButton.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        retypePasswordCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        break;
                    }
                }
            }
            else
            {
                switch (v.getId())
                {
                    case R.id.fullname:
                    {
                        fullnameContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        fullnameIcon.setColorFilter(activity.getColor(R.color.black));
                        fullnameCaption.setTextColor(activity.getColor(R.color.darkGray));
                        break;
                    }
                    case R.id.phone:
                    {
                        phoneContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        phoneIcon.setColorFilter(activity.getColor(R.color.black));
                        phoneCaption.setTextColor(activity.getColor(R.color.darkGray));
                        break;
                    }
                    case R.id.password:
                    {
                        passwordContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        passwordIcon.setColorFilter(activity.getColor(R.color.black));
                        togglePasswordButton.setColorFilter(activity.getColor(R.color.black));
                        passwordCaption.setTextColor(activity.getColor(R.color.darkGray));
                        break;
                    }
                    case R.id.retypePassword:
                    {
                        retypePasswordContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        retypePasswordIcon.setColorFilter(activity.getColor(R.color.black));
                        toggleRetypePasswordButton.setColorFilter(activity.getColor(R.color.black));
                        retypePasswordCaption.setTextColor(activity.getColor(R.color.darkGray));
                        break;
                    }
                }
            }
        }
    };

    // Sends the new password as the single form field "new_pass"
    public static void updatePassword(AccountDetails details)
    {
        // The password is read when this runs, so the value sent is the field's text at the moment
        // the profile request succeeded. The result is passed to AccountUpdateCallback, which
        // receives this activity.
        String passwordValue = details.passwordInput.getText().toString();
        FormBody parameters = new FormBody.Builder().add("new_pass", passwordValue).build();
        details.api.postJson("https://books.example/api/wl/updatePasswordSimple", parameters, new AccountUpdateCallback(details), null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

        // Must run before the prefs read below, which goes through api.
        api = AppStorageHelper.getInstance(activity);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        fullnameInput = (EditText)findViewById(R.id.fullname);
        phoneInput = (EditText)findViewById(R.id.phone);
        passwordInput = (EditText)findViewById(R.id.password);
        retypePasswordInput = (EditText)findViewById(R.id.retypePassword);

        maleRadio = (RadioButton) findViewById(R.id.rdMale);
        femaleRadio = (RadioButton) findViewById(R.id.rdFemale);

        togglePasswordButton = (ImageButton)findViewById(R.id.togglePassword);
        toggleRetypePasswordButton = (ImageButton)findViewById(R.id.toggleRetypePassword);
        saveButton = (Button)findViewById(R.id.btnSave);

        container = (ConstraintLayout)findViewById(R.id.container);

        // The name comes from stored prefs and falls back to "-" when unset; gender and phone come
        // from the launching intent's extras.
        fullname = api.prefs.getString("FULLNAME", "-");
        gender = getIntent().getStringExtra("gender");
        mobilePhone = getIntent().getStringExtra("mobile_phone");

        fullnameInput.setText(fullname);
        phoneInput.setText(mobilePhone);
        // The value "L" checks the male radio; any other value checks the female radio.
        if(gender.equals("L"))
        {
            maleRadio.setChecked(true);
        }
        else
        {
            femaleRadio.setChecked(true);
        }

        // The radio listeners are attached after the initial check, so the setChecked call above
        // does not trigger them.
        maleRadio.setOnCheckedChangeListener(new AccountDetailsMaleListener(this));
        femaleRadio.setOnCheckedChangeListener(new AccountDetailsFemaleListener(this));

        togglePasswordButton.setOnClickListener(togglePasswordListener);
        toggleRetypePasswordButton.setOnClickListener(toggleRetypePasswordListener);
        saveButton.setOnClickListener(saveListener);

        // The rows, icons and captions are looked up after the focus listener is attached; the
        // listener reads them only when a field's focus changes.
        fullnameContainer = (LinearLayout)findViewById(R.id.fullnameContainer);
        phoneContainer = (LinearLayout)findViewById(R.id.phoneContainer);
        passwordContainer = (LinearLayout)findViewById(R.id.passwordContainer);
        retypePasswordContainer = (LinearLayout)findViewById(R.id.retypePasswordContainer);

        fullnameIcon = (ImageView)findViewById(R.id.fullnameIcon);
        phoneIcon = (ImageView)findViewById(R.id.phoneIcon);
        passwordIcon = (ImageView)findViewById(R.id.passwordIcon1);
        retypePasswordIcon = (ImageView)findViewById(R.id.passwordIcon2);

        fullnameInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);
        retypePasswordInput.setOnFocusChangeListener(focusListener);

        fullnameCaption = (TextView)findViewById(R.id.fullnameCaption);
        phoneCaption = (TextView)findViewById(R.id.phoneCaption);
        passwordCaption = (TextView)findViewById(R.id.passwordCaption);
        retypePasswordCaption = (TextView)findViewById(R.id.retypeCaption);
    }

}
