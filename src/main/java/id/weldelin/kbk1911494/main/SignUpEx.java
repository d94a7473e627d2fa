/*
 * Collects the second step of a sign-up (education, occupation, ID card type and number, and an
 * optional ID card photo), joins it with the name, email, gender, phone and password passed in the
 * launching Intent's extras, and posts everything as a multipart form. onCreate attaches a
 * listener field to every view. The picker fields open CustomAlertDialog lists fed either from a
 * string-array resource or from semicolon-separated values in helper.prefs. Tapping the ID card
 * image checks the camera and storage permissions, then either requests them with code 101 or
 * opens a bottom sheet that starts the camera or gallery through the launchers registered in
 * onCreate. Submitting needs the terms checkbox and non-blank education and occupation; it then
 * swaps the form for a loading overlay and hands the body to helper, while the warning and success
 * overlays lead back to the form or on to Login.
 */
package id.weldelin.kbk1911494.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.callbacks.SignUpImageResult;
import app.callbacks.PhotoPickResultListener;
import app.callbacks.SignUpResultCallback;
import app.dialog.CustomAlertDialog;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Each listener is a field, so it is built when the activity is constructed, before onCreate
 * attaches it. The listeners reach views only through fields assigned in onCreate, so none may run
 * before setContentView and the findViewById calls.
 */
public class SignUpEx extends AppCompatActivity {

    /**
     * Anonymous listeners use self to reach the activity, because a bare this inside them would
     * mean the listener.
     */
    public SignUpEx self = this;
    public AppStorageHelper helper;
    public Bitmap selectedBitmap;
    /**
     * Both launchers are registered in onCreate because AndroidX throws if
     * registerForActivityResult is called once the activity is started. Results go to
     * SignUpImageResult and PhotoPickResultListener, which each receive this activity.
     */
    public ActivityResultLauncher<Intent> cameraLauncher;
    public ActivityResultLauncher<Intent> galleryLauncher;
    public EditText educationInput, occupationInput, cardNumberInput, cardTypeInput;
    public ImageButton showEducationButton, showOccupationButton, showCardTypeButton;
    public ImageView idCardImage;
    public BottomSheetDialog imageChooserSheet;
    public CheckBox termsCheckbox;
    public View loadingLayout, warningLayout, successLayout;
    public TextView progressText, warningText, successText;
    /**
     * submitListener reads this flag to decide whether to encode the ID card drawable. It starts
     * false, so unless it is set elsewhere the form goes without an image.
     */
    public boolean hasIdCardImage = false;
    public LinearLayout mainContainer;

    /**
     * Values from the first sign-up step, read from Intent extras at the end of onCreate.
     * getStringExtra gives null for a missing key, and the values are sent as form parts without
     * any checks.
     */
    public String fullName, email, gender, phone, password;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_ex);

        // Both launchers use the generic StartActivityForResult contract, so each callback
        // receives the raw result Intent and must pull the image out of it itself.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SignUpImageResult(this));
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoPickResultListener(this));

        // helper supplies prefs, which the pickers and the privacy link read, and postJson, which
        // submitRegistration uses.
        helper = AppStorageHelper.getInstance(self);

        educationInput = findViewById(R.id.education);
        occupationInput = findViewById(R.id.occupation);
        showEducationButton = findViewById(R.id.showEducation);
        showOccupationButton = findViewById(R.id.showOccupation);
        idCardImage = findViewById(R.id.idCard);
        cardTypeInput = findViewById(R.id.idcardType);
        showCardTypeButton = findViewById(R.id.showCardType);
        cardNumberInput = findViewById(R.id.idcardNumber);
        loadingLayout = findViewById(R.id.loadingLayout);
        warningLayout = findViewById(R.id.warningLayout);
        successLayout = findViewById(R.id.successLayout);
        mainContainer = findViewById(R.id.mainContainer);

        // TYPE_NULL stops the keyboard from showing, so these fields are filled only through
        // the picker dialogs.
        educationInput.setInputType(InputType.TYPE_NULL);
        occupationInput.setInputType(InputType.TYPE_NULL);
        cardTypeInput.setInputType(InputType.TYPE_NULL);

        // These text views are looked up inside their overlay layouts, so each overlay's message
        // can be changed when it is shown.
        progressText = loadingLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        successText = successLayout.findViewById(R.id.successText);

        Button btnWarning = warningLayout.findViewById(R.id.btnWarning);
        // The warning overlay's button only returns to the form. The success overlay's button,
        // below, goes to Login.
        btnWarning.setOnClickListener(warningOkListener);

        Button btnSuccess = successLayout.findViewById(R.id.btnSuccess);
        btnSuccess.setOnClickListener(loginListener);

        // Each picker opens from both the read-only field and the button beside it, so the same
        // listener instance is attached to both.
        showEducationButton.setOnClickListener(educationPickerListener);
        showOccupationButton.setOnClickListener(occupationPickerListener);
        showCardTypeButton.setOnClickListener(cardTypePickerListener);
        idCardImage.setOnClickListener(idCardClickListener);
        educationInput.setOnClickListener(educationPickerListener);
        occupationInput.setOnClickListener(occupationPickerListener);
        cardTypeInput.setOnClickListener(cardTypePickerListener);

        // A TYPE_NULL field can still gain focus without a tap, for example through keyboard
        // navigation, so focus is turned into a click that opens the picker.
        educationInput.setOnFocusChangeListener(focusListener);
        occupationInput.setOnFocusChangeListener(focusListener);
        cardTypeInput.setOnFocusChangeListener(focusListener);

        Button btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(submitListener);

        termsCheckbox = findViewById(R.id.checkbox);
        TextView privacyLink = findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(privacyClickListener);

        // The extra keys must match those the previous screen puts in. If a key is missing, that
        // field is null.
        fullName = getIntent().getStringExtra("fullname");
        email = getIntent().getStringExtra("email");
        gender = getIntent().getStringExtra("gender");
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
    }

    /**
     * The form is hidden and the loading overlay shown before the post, so the submit button
     * cannot be pressed again while the request runs. SignUpResultCallback gets the activity so it
     * can handle the response, and the last argument to postJson is passed as null.
     */
    public static void submitRegistration(SignUpEx activity, RequestBody body) {
        activity.mainContainer.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.progressText.setText(activity.getString(R.string.signing_up));
        activity.helper.postJson("https://books.example/api/wl/simpleRegistration", body, new SignUpResultCallback(activity), null);
    }

    /**
     * A new sheet is built on every call and stored in imageChooserSheet, so the camera and
     * gallery listeners can dismiss the sheet that is currently open.
     */
    public final void showImageChooserSheet() {
        imageChooserSheet = new BottomSheetDialog(self);
        imageChooserSheet.setContentView(R.layout.image_chooser_bottom_sheet);
        LinearLayout btnPickCamera = imageChooserSheet.findViewById(R.id.btnCamera);
        LinearLayout btnPickGallery = imageChooserSheet.findViewById(R.id.btnGallery);
        btnPickCamera.setOnClickListener(cameraClickListener);
        btnPickGallery.setOnClickListener(galleryClickListener);
        imageChooserSheet.show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the request code that idCardClickListener passes to requestPermissions. Other
        // codes go straight to super.
        if (requestCode == 101) {
            // permissions missing from the result were not requested, i.e. already granted
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // grantResults runs parallel to permissions. If the request is interrupted both arrays
            // are empty, and that counts as denied.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            // Example: if only CAMERA was requested and granted, permissions holds [CAMERA] and
            // grantResults holds [PERMISSION_GRANTED]. READ_EXTERNAL_STORAGE keeps its preset
            // GRANTED, so the sheet opens. The return skips the super call.
            if (grantResults.length > 0 && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showImageChooserSheet();
                return;
            } else {
                Toast.makeText(self, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sheet is dismissed before the camera starts, so it is gone when the user comes
            // back.
            if (imageChooserSheet != null) {
                imageChooserSheet.dismiss();
            }
            // ActivityNotFoundException is thrown when no app handles ACTION_IMAGE_CAPTURE. It is
            // only logged, and the user sees nothing.
            try {
                Intent cam_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // No EXTRA_OUTPUT is set, so by the Android contract the camera app returns only a
                // small thumbnail bitmap in the result's extras.
                cameraLauncher.launch(cam_intent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }

        }
    };

    public View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The launch sits inside this check, so the gallery opens only after
            // showImageChooserSheet has built a sheet.
            if (imageChooserSheet != null) {
                imageChooserSheet.dismiss();
                try {
                    Intent gallery_intent = new Intent();
                    gallery_intent.setType("image/*");
                    gallery_intent.setAction(Intent.ACTION_GET_CONTENT);

                    galleryLauncher.launch(gallery_intent);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            }
        }
    };

    public View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(self, Login.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if Login is already in the task, every activity above
            // it, including this one, is finished and that Login is brought forward. Otherwise a
            // new Login starts on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    };

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus acts. performClick runs the same picker listener a tap would, and
            // losing focus does nothing.
            if (hasFocus) {
                int viewId = view.getId();
                if (viewId == R.id.education) {
                    educationInput.performClick();
                } else if (viewId == R.id.idcardType) {
                    cardTypeInput.performClick();
                } else if (viewId == R.id.occupation) {
                    occupationInput.performClick();
                }
            }
        }
    };

    public View.OnClickListener educationPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The fixed-size list from Arrays.asList is copied into the ArrayList the dialog's
            // constructor takes. A new dialog is built on each tap, with educationInput as the
            // field it fills.
            ArrayList<String> output = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.educations)));

            CustomAlertDialog cad = new CustomAlertDialog(self, output, educationInput);
            cad.create().show();
        }
    };

    public View.OnClickListener occupationPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<String> data = new ArrayList<>();
            // "-" marks a missing key. For example "A;B;C" gives three choices and "A;B;" gives
            // two, since split drops trailing empty strings. A missing key leaves the list empty,
            // and the dialog opens with no entries.
            String occupations = self.helper.prefs.getString("OCCUPATIONS", "-");
            if (!occupations.equals("-")) {
                data = new ArrayList<>(Arrays.asList(occupations.split(";")));
            }

            CustomAlertDialog cad = new CustomAlertDialog(self, data, occupationInput);
            cad.create().show();
        }
    };

    public View.OnClickListener cardTypePickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<String> data = new ArrayList<>();
            // ID card types are read the same way from the IDENTITIES preference, with "-" again
            // meaning none are stored.
            String identities = self.helper.prefs.getString("IDENTITIES", "-");
            if (!identities.equals("-")) {
                data = new ArrayList<>(Arrays.asList(identities.split(";")));
            }

            CustomAlertDialog cad = new CustomAlertDialog(self, data, cardTypeInput);
            cad.create().show();
        }
    };

    public View.OnClickListener idCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<String> permRequested = new ArrayList<>();
            ArrayList<String> permAllowed = new ArrayList<>();
            boolean hasCameraAccess = true;
            boolean hasExternalStorageAccess = true;

            // A permission goes into permRequested only if it is not granted yet. The rationale
            // flag replaces the true default only in that case, and it is false on a first request
            // or after a permanent denial.
            if (self.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permRequested.add(Manifest.permission.CAMERA);
                hasCameraAccess = self.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            }

            if (!hasCameraAccess) {
                permAllowed.add("CAMERA");
            }

            if (self.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permRequested.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                hasExternalStorageAccess = self.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!hasExternalStorageAccess) {
                permAllowed.add("Read External Storage");
            }

            // Example: camera granted but storage not gives the request [READ_EXTERNAL_STORAGE],
            // answered in onRequestPermissionsResult. When both are granted, the sheet opens at
            // once. Activity.requestPermissions needs API 23 or higher.
            if (permRequested.size() > 0) {
                self.requestPermissions(permRequested.toArray(new String[permRequested.size()]), 101);
            } else {
                self.showImageChooserSheet();
            }
        }
    };

    public View.OnClickListener warningOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This undoes an overlay swap by showing the form again. The loading overlay's
            // visibility is not changed here.
            warningLayout.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        }
    };

    public View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The terms checkbox is checked first. If it is unchecked, the user gets only a toast,
            // and no validation or request happens.
            if (termsCheckbox.isChecked()) {
                AwesomeValidation av = new AwesomeValidation(ValidationStyle.BASIC);
                // The pattern needs at least one non-whitespace character, so "" and "   " fail
                // and " SMA" passes. In BASIC style a failing field shows its error text, and
                // validate() returns false if any rule fails. Only these two fields are checked,
                // so card type and number may be empty.
                av.addValidation(educationInput, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.validate_education));
                av.addValidation(occupationInput, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.validate_occupation));

                if (av.validate()) {
                    // Three paths build the form. With an image whose bytes can be read,
                    // id_card.jpg is attached. If encoding fails, the same fields go without the
                    // image. With no image, the fields go as they are. Each path sends the phone;
                    // only the image path leaves a blank one out.
                    if (self.hasIdCardImage) {
                        byte[] userImage;
                        try {
                            // The cast expects the image view to hold a BitmapDrawable. A wrong
                            // drawable type, a null, or a compression error ends in the catch
                            // block, which sends the form down the image-less path.
                            Bitmap bitmap = ((BitmapDrawable) self.idCardImage.getDrawable()).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Quality 100 is the highest JPEG quality, so the image is sent as
                            // large as this encoding allows.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            userImage = stream.toByteArray();
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            userImage = null;
                        }
                        if (userImage != null) {
                            String education = educationInput.getText().toString();
                            String occupation = occupationInput.getText().toString();
                            String idNum = cardNumberInput.getText().toString();
                            String idType = cardTypeInput.getText().toString();

                            MultipartBody formBody;
                            // A phone that is empty or only whitespace is left out of the form
                            // entirely, not sent as blank text.
                            if (self.phone.trim().isEmpty()) {
                                formBody = new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("email", self.email)
                                        .addFormDataPart("fullname", self.fullName)
                                        .addFormDataPart("gender", self.gender)
                                        .addFormDataPart("password", self.password)
                                        .addFormDataPart("education", education)
                                        .addFormDataPart("occupation", occupation)
                                        .addFormDataPart("card_type", idType)
                                        .addFormDataPart("card_number", idNum)
                                        .addFormDataPart("id_card", "id_card.jpg", RequestBody.create(MediaType.get("image/jpeg"), userImage))
                                        .build();
                            } else {
                                formBody = new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("email", self.email)
                                        .addFormDataPart("fullname", self.fullName)
                                        .addFormDataPart("phone", self.phone)
                                        .addFormDataPart("gender", self.gender)
                                        .addFormDataPart("password", self.password)
                                        .addFormDataPart("education", education)
                                        .addFormDataPart("occupation", occupation)
                                        .addFormDataPart("card_type", idType)
                                        .addFormDataPart("card_number", idNum)
                                        .addFormDataPart("id_card", "id_card.jpg", RequestBody.create(MediaType.get("image/jpeg"), userImage))
                                        .build();
                            }

                            // Both versions of the form, with or without the phone, end in the
                            // same submit call.
                            submitRegistration(self, formBody);
                        } else {
                            String education = educationInput.getText().toString();
                            String occupation = occupationInput.getText().toString();
                            String idNum = cardNumberInput.getText().toString();
                            String idType = cardTypeInput.getText().toString();

                            // The parts are the same as in the image path, minus id_card, and here
                            // the phone is always included even if blank.
                            MultipartBody formBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("email", self.email)
                                    .addFormDataPart("fullname", self.fullName)
                                    .addFormDataPart("phone", self.phone)
                                    .addFormDataPart("gender", self.gender)
                                    .addFormDataPart("password", self.password)
                                    .addFormDataPart("education", education)
                                    .addFormDataPart("occupation", occupation)
                                    .addFormDataPart("card_type", idType)
                                    .addFormDataPart("card_number", idNum)
                                    .build();

                            submitRegistration(self, formBody);
                        }
                    } else {
                        String education = educationInput.getText().toString();
                        String occupation = occupationInput.getText().toString();
                        String idNum = cardNumberInput.getText().toString();
                        String idType = cardTypeInput.getText().toString();

                        // With no image flagged, the same ten text parts are sent as when encoding
                        // fails.
                        MultipartBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("email", self.email)
                                .addFormDataPart("fullname", self.fullName)
                                .addFormDataPart("phone", self.phone)
                                .addFormDataPart("gender", self.gender)
                                .addFormDataPart("password", self.password)
                                .addFormDataPart("education", education)
                                .addFormDataPart("occupation", occupation)
                                .addFormDataPart("card_type", idType)
                                .addFormDataPart("card_number", idNum)
                                .build();

                        // Every path that passes the checks ends in submitRegistration, so the
                        // loading overlay appears on each of them.
                        submitRegistration(self, formBody);
                    }
                }
            } else {
                Toast.makeText(self, getString(R.string.warning_terms_agree), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // "-" marks a missing privacy URL, and in that case the tap does nothing. The URL is
            // logged at debug level before it is opened.
            String url = self.helper.prefs.getString("PRIVACY_POLICY", "-");

            if (!url.equals("-")) {
                Log.d("[LIBRARY]", url);

                try {
                    // The Custom Tab toolbar takes the app's primary colour, so the page looks
                    // part of the app.
                    CustomTabColorSchemeParams colorParams = new CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(getColor(R.color.primary_color))
                            .build();
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setDefaultColorSchemeParams(colorParams)
                            .build();
                    customTabsIntent.launchUrl(self, Uri.parse(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building or launching the Custom Tab throws, the same URL is passed to
                    // any app that handles ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        }
    };

}
