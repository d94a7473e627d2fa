/*
 * Runs a sign-up screen: onCreate binds the layout's views, attaches the listeners held in fields,
 * and reads the stored TYPE to set nextStepEnabled once. The listeners only touch views that
 * onCreate assigns, so none of them work before it runs. Focus and check listeners restyle the
 * field groups, and the check listeners also record the chosen gender code. The sign-up click
 * validates the form and then either hands the entered values to SignUpEx or posts them through
 * the shared helper, swapping the form for a loading view. The warning and success buttons lead
 * back out of those overlay states.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import app.callbacks.SignUpResponse;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import okhttp3.FormBody;

public class SignUp extends AppCompatActivity {
    /**
     * Keeps this activity reachable from the anonymous listeners below, where `this` would mean
     * the listener. It is passed as the Context for intents, toasts and custom tabs, and as the
     * SignUp given to SignUpResponse.
     */
    public SignUp context = this;
    /**
     * Assigned in onCreate. Its prefs supply TYPE and PRIVACY_POLICY, and its postJson sends the
     * direct registration.
     */
    public AppStorageHelper helper;
    /**
     * The toggle listeners read false as masked, so the first tap on either toggle reveals its
     * field. nextStepEnabled is written only in onCreate and decides which branch the sign-up
     * click takes.
     */
    public boolean passwordVisible = false, retypePasswordVisible = false, nextStepEnabled = false;
    /**
     * Starts as the code the male listener writes, so it has a value even if no radio is ever
     * checked. It is sent or forwarded exactly as stored.
     */
    public String gender = "L";
    public LinearLayout fullnameContainer, emailContainer, phoneContainer, passwordContainer, retypePasswordContainer, checkContainer,
            mainContainer;
    public ImageView fullnameIcon, emailIcon, phoneIcon, passwordIcon1, passwordIcon2;
    public TextView successText, warningText, progressText, fullnameCaption, emailCaption, phoneCaption, passwordCaption, retypeCaption,
            genderCaption;
    public EditText fullnameField, emailField, phoneField, passwordField, retypePasswordField;
    public RadioButton maleRadio, femaleRadio;
    public ImageButton togglePasswordButton, toggleRetypePasswordButton;
    public CheckBox checkbox;
    public Button signUpButton;
    /**
     * One listener is shared by five text fields and both radios, and it dispatches on view id.
     * Gaining focus gives a group the primary drawable with dark primary tints. Losing focus
     * restores the plain drawable, a gray icon and a black caption. Any other id falls through
     * both switches untouched.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) { // focused
                switch (view.getId()) {
                    case R.id.fullname: {
                        fullnameContainer.setBackground(getDrawable(R.drawable.cornered_background_primary));
                        fullnameIcon.setColorFilter(getColor(R.color.primary_dark_color));
                        fullnameCaption.setTextColor(getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.email: {
                        emailContainer.setBackground(getDrawable(R.drawable.cornered_background_primary));
                        emailIcon.setColorFilter(getColor(R.color.primary_dark_color));
                        emailCaption.setTextColor(getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.phone: {
                        phoneContainer.setBackground(getDrawable(R.drawable.cornered_background_primary));
                        phoneIcon.setColorFilter(getColor(R.color.primary_dark_color));
                        phoneCaption.setTextColor(getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.password: {
                        passwordContainer.setBackground(getDrawable(R.drawable.cornered_background_primary));
                        passwordIcon1.setColorFilter(getColor(R.color.primary_dark_color));
                        // The password groups also tint their visibility toggle, so the icon and
                        // the toggle change colour together.
                        togglePasswordButton.setColorFilter(getColor(R.color.primary_dark_color));
                        passwordCaption.setTextColor(getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.retypePassword: {
                        retypePasswordContainer.setBackground(getDrawable(R.drawable.cornered_background_primary));
                        passwordIcon2.setColorFilter(getColor(R.color.primary_dark_color));
                        toggleRetypePasswordButton.setColorFilter(getColor(R.color.primary_dark_color));
                        retypeCaption.setTextColor(getColor(R.color.primary_dark_color));
                        break;
                    }
                    case R.id.rdMale:
                    // Both radios share one caption, so focus on either one colours it.
                    case R.id.rdFemale: {
                        genderCaption.setTextColor(getColor(R.color.primary_dark_color));
                        break;
                    }
                }
            }
            else { // lost focus
                switch (view.getId()) {
                    case R.id.fullname: {
                        fullnameContainer.setBackground(getDrawable(R.drawable.cornered_background));
                        fullnameIcon.setColorFilter(getColor(android.R.color.darker_gray));
                        fullnameCaption.setTextColor(getColor(R.color.black));
                        break;
                    }
                    case R.id.email: {
                        emailContainer.setBackground(getDrawable(R.drawable.cornered_background));
                        emailIcon.setColorFilter(getColor(android.R.color.darker_gray));
                        emailCaption.setTextColor(getColor(R.color.black));
                        break;
                    }
                    case R.id.phone: {
                        phoneContainer.setBackground(getDrawable(R.drawable.cornered_background));
                        phoneIcon.setColorFilter(getColor(android.R.color.darker_gray));
                        phoneCaption.setTextColor(getColor(R.color.black));
                        break;
                    }
                    case R.id.password: {
                        passwordContainer.setBackground(getDrawable(R.drawable.cornered_background));
                        passwordIcon1.setColorFilter(getColor(android.R.color.darker_gray));
                        togglePasswordButton.setColorFilter(getColor(android.R.color.darker_gray));
                        passwordCaption.setTextColor(getColor(R.color.black));
                        break;
                    }
                    case R.id.retypePassword: {
                        retypePasswordContainer.setBackground(getDrawable(R.drawable.cornered_background));
                        passwordIcon2.setColorFilter(getColor(android.R.color.darker_gray));
                        toggleRetypePasswordButton.setColorFilter(getColor(android.R.color.darker_gray));
                        retypeCaption.setTextColor(getColor(R.color.black));
                        break;
                    }
                    case R.id.rdMale:
                    case R.id.rdFemale: {
                        genderCaption.setTextColor(getColor(R.color.black));
                        break;
                    }
                }
            }
        }
    };
    /**
     * Only a check writes gender; an uncheck just greys the label. gender therefore holds the code
     * of whichever radio was most recently checked.
     */
    public CompoundButton.OnCheckedChangeListener maleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if(checked) {
                gender = "L";
                maleRadio.setTextColor(getColor(R.color.primary_dark_color));
            }
            else {
                maleRadio.setTextColor(getColor(R.color.darkGray));
            }
        }
    };
    /**
     * Mirrors the male listener, writing "P" when this radio becomes checked.
     */
    public CompoundButton.OnCheckedChangeListener femaleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if(checked) {
                gender = "P";
                femaleRadio.setTextColor(getColor(R.color.primary_dark_color));
            }
            else {
                femaleRadio.setTextColor(getColor(R.color.darkGray));
            }
        }
    };
    /**
     * Overlay views that take the place of mainContainer: the sign-up click shows loadingLayout,
     * and the warning button brings the form back.
     */
    public View loadingLayout, warningLayout, successLayout;
    /**
     * A null transformation method shows the text as typed, and a new PasswordTransformationMethod
     * masks it again. The flag and the icon flip together, so they stay in step as long as only
     * this listener changes them.
     */
    public View.OnClickListener togglePasswordListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!passwordVisible) { // show password
                passwordVisible = true;
                passwordField.setTransformationMethod(null);
                togglePasswordButton.setImageResource(R.drawable.ic_eye_off);
            }
            else { // hide password
                passwordVisible = false;
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
                togglePasswordButton.setImageResource(R.drawable.ic_eye);
            }
        }
    };
    /**
     * Same toggle as above, kept separately for the retype field with its own flag and button.
     */
    public View.OnClickListener toggleRetypeListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!retypePasswordVisible) { // show retyped password
                retypePasswordVisible = true;
                retypePasswordField.setTransformationMethod(null);
                toggleRetypePasswordButton.setImageResource(R.drawable.ic_eye_off);
            } else { // hide retyped password
                retypePasswordVisible = false;
                retypePasswordField.setTransformationMethod(new PasswordTransformationMethod());
                toggleRetypePasswordButton.setImageResource(R.drawable.ic_eye);
            }
        }
    };
    public View.OnClickListener signUpClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A new validator is built on each click, so the retype rule uses the password as it
            // is now and rules don't pile up across clicks.
            final AwesomeValidation mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC); // perform validations
            // At least one non-whitespace character:
            mAwesomeValidation.addValidation(fullnameField, "(?m)^\\s*\\S+[\\s\\S]*$",
                    getString(R.string.validate_fullname));
            mAwesomeValidation.addValidation(emailField, Patterns.EMAIL_ADDRESS, getString(R.string.validate_email));
            // Allows an optional leading plus with digits, then digits, spaces, parentheses and
            // hyphens; for example "+62 (21) 555-1234". It also accepts an empty field, which is
            // why the request body below handles a blank phone.
            mAwesomeValidation.addValidation(phoneField, "(^\\+\\d+)?[0-9\\s()-]*", getString(R.string.validate_phone));
            // Requires at least one letter and one digit, only letters and digits, and a length of
            // 8 or more. "abc12345" passes, "abcdefgh" lacks a digit, and "abc1234" is too short.
            mAwesomeValidation.addValidation(passwordField, "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,}$",
                    getString(R.string.validate_password));
            // The password text, read at this moment, becomes the pattern the retyped field is
            // checked against.
            mAwesomeValidation.addValidation(retypePasswordField, passwordField.getText().toString(),
                    getString(R.string.validate_retype_password));
            // With BASIC style a failing field shows its message and validate() returns false. The
            // click then ends with nothing sent or started.
            if(mAwesomeValidation.validate()) { // validations passed
                // Only the phone is later checked with trim(). All four values are otherwise used
                // exactly as typed.
                final String fullname = fullnameField.getText().toString(),
                        email = emailField.getText().toString(),
                        phone = phoneField.getText().toString(),
                        password = passwordField.getText().toString();
                // This path does not consult the terms checkbox, which onCreate keeps hidden in
                // this mode, and it sends no request. The five values travel to SignUpEx as extras
                // under these keys.
                if(nextStepEnabled) {
                    Intent i = new Intent(context, SignUpEx.class);
                    i.putExtra("fullname", fullname);
                    i.putExtra("email", email);
                    i.putExtra("phone", phone);
                    i.putExtra("password", password);
                    i.putExtra("gender", gender);
                    startActivity(i);
                }
                else {
                    // The direct registration needs the terms box ticked. Otherwise the toast
                    // below is the only effect.
                    if(checkbox.isChecked()) {
                        // Swapping mainContainer for loadingLayout takes the form out of view
                        // while the request runs. Only the warning button's listener shown here
                        // brings it back.
                        loadingLayout.setVisibility(View.VISIBLE);
                        mainContainer.setVisibility(View.GONE);
                        progressText.setText(getString(R.string.signing_up));
                        FormBody body;
                        // A phone of only spaces, such as "   ", leaves the phone field out of the
                        // body. A non-blank phone is sent untrimmed, so " 0812" goes as " 0812".
                        if(!phone.trim().isEmpty()) {
                            body = new FormBody.Builder().add("email", email)
                                    .add("password", password)
                                    .add("fullname", fullname)
                                    .add("gender", gender)
                                    .add("phone", phone).build();

                        }
                        else {
                            body = new FormBody.Builder().add("email", email)
                                    .add("password", password)
                                    .add("fullname", fullname)
                                    .add("gender", gender)
                                    .build();
                        }
                        Log.d("[APP]", "EXECUTE SIGN UP");
                        // The form body is posted with a SignUpResponse built on this activity as
                        // the callback object.
                        helper.postJson("https://store.example/api/wl/simpleRegistration", body,
                                new SignUpResponse(context), null);
                    }
                    else {
                        Toast.makeText(context, getString(R.string.warning_terms_agree),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * Returns from the warning overlay to the form. loadingLayout is not touched here.
     */
    public View.OnClickListener warningButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            warningLayout.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Success closes this activity instead of returning to the form.
     */
    public View.OnClickListener successButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * "-" is the default for a missing PRIVACY_POLICY pref, and in that case the tap does nothing.
     */
    public View.OnClickListener privacyLinkListener = new View.OnClickListener() {
        public void onClick(View v) {
            String link = helper.prefs.getString("PRIVACY_POLICY", "-");
            if(!link.equals("-")) {
                try {
                    // The link opens in a custom tab coloured with the primary colour. If
                    // launching throws any exception, the link is handed to a plain ACTION_VIEW
                    // intent instead.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(getColor(R.color.primary_color));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(context, Uri.parse(link));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        }
    };

    /**
     * setContentView must come before any findViewById. The helper is fetched before the TYPE
     * lookup below, which reads its prefs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        helper = AppStorageHelper.getInstance(context);

        fullnameField = findViewById(R.id.fullname);
        maleRadio = findViewById(R.id.rdMale);
        // The check listeners are attached as soon as each radio is found. They touch only their
        // own radio and gender, so the views still unassigned at this point don't matter to them.
        maleRadio.setOnCheckedChangeListener(maleCheckListener);
        femaleRadio = findViewById(R.id.rdFemale);
        femaleRadio.setOnCheckedChangeListener(femaleCheckListener);
        emailField = findViewById(R.id.email);
        phoneField = findViewById(R.id.phone);
        passwordField = findViewById(R.id.password);
        retypePasswordField = findViewById(R.id.retypePassword);
        signUpButton = findViewById(R.id.btnSignUp);
        signUpButton.setOnClickListener(signUpClickListener);

        togglePasswordButton = findViewById(R.id.togglePassword);
        togglePasswordButton.setOnClickListener(togglePasswordListener);

        toggleRetypePasswordButton = findViewById(R.id.toggleRetypePassword);
        toggleRetypePasswordButton.setOnClickListener(toggleRetypeListener);

        loadingLayout = findViewById(R.id.loadingLayout);
        warningLayout = findViewById(R.id.warningLayout);
        successLayout = findViewById(R.id.successLayout);
        mainContainer = findViewById(R.id.mainContainer);

        // These views are looked up inside their overlay layouts rather than the whole window.
        progressText = loadingLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        successText = successLayout.findViewById(R.id.successText);

        // The warning and success buttons are found inside their overlays and get their listeners
        // here.
        warningLayout.findViewById(R.id.btnWarning).setOnClickListener(warningButtonListener);
        successLayout.findViewById(R.id.btnSuccess).setOnClickListener(successButtonListener);

        fullnameContainer = findViewById(R.id.fullnameContainer);
        fullnameIcon = findViewById(R.id.fullnameIcon);
        emailContainer = findViewById(R.id.emailContainer);
        emailIcon = findViewById(R.id.emailIcon);
        phoneContainer = findViewById(R.id.phoneContainer);
        phoneIcon = findViewById(R.id.phoneIcon);
        passwordContainer = findViewById(R.id.passwordContainer);
        retypePasswordContainer = findViewById(R.id.retypePasswordContainer);
        passwordIcon1 = findViewById(R.id.passwordIcon1);
        passwordIcon2 = findViewById(R.id.passwordIcon2);

        fullnameCaption = findViewById(R.id.fullnameCaption);
        emailCaption = findViewById(R.id.emailCaption);
        genderCaption = findViewById(R.id.genderCaption);
        phoneCaption = findViewById(R.id.phoneCaption);
        passwordCaption = findViewById(R.id.passwordCaption);
        retypeCaption = findViewById(R.id.retypeCaption);

        // Focus styling covers the five text fields and both radios. The views it touches must all
        // be assigned by now.
        fullnameField.setOnFocusChangeListener(focusListener);
        emailField.setOnFocusChangeListener(focusListener);
        phoneField.setOnFocusChangeListener(focusListener);
        passwordField.setOnFocusChangeListener(focusListener);
        retypePasswordField.setOnFocusChangeListener(focusListener);
        maleRadio.setOnFocusChangeListener(focusListener);
        femaleRadio.setOnFocusChangeListener(focusListener);

        checkContainer = findViewById(R.id.checkContainer);
        checkbox = findViewById(R.id.checkbox);
        TextView privacyLink = findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(privacyLinkListener);

        // The stored TYPE decides the flow. The listed values hand the entered data to SignUpEx,
        // and every other value, a missing or non-numeric one too, registers directly from this
        // screen.
        String type = helper.prefs.getString("TYPE", "-");
        // A TYPE of "7" matches the digits pattern, becomes 7 and hits a listed case, so
        // nextStepEnabled is true. "-" or "abc" maps to 0 and falls to the default.
        switch (type.matches("\\d+") ? Integer.valueOf(type) : 0) {
            case 3:
            case 6:
            case 7:
            case 13:
            case 16:
            case 18:
            case 2:
            case 8:
            case 9:
            case 10:
            case 17:
            case 15:
            case 11:
            case 21: {
                nextStepEnabled = true;
                break;
            }
            default: {
                nextStepEnabled = false;
                break;
            }
        }

        // In forward mode the button reads as a next step and the terms row stays as the layout
        // defines it. In direct mode the terms row is made visible, because the click requires its
        // box.
        if(nextStepEnabled) {
            signUpButton.setText(getString(R.string.next));
        }
        else {
            checkContainer.setVisibility(View.VISIBLE);
        }
    }
}
