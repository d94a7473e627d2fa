/*
 * Activity that loads the current donation profile from the server, lets the user edit name,
 * position and description and optionally a new photo, then posts the result. onCreate builds
 * every click listener, registers the camera and gallery result launchers, binds views, hides the
 * form behind a progress panel and starts the GET whose reply goes to
 * EditDonationProfileResponseHandler. The photo state (hasPhoto, photoFile, photoBody) is shared
 * between the photo callbacks, which are handed this activity, and the save listener. That
 * listener picks a multipart or url-encoded body from hasPhoto and hands it to submitProfile,
 * which posts it.
 */
package id.weldelin.kbk1911494.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.callbacks.EditDonationProfileCallback;
import app.callbacks.EditDonationProfileResponseHandler;
import app.callbacks.ProfileCameraCallback;
import app.callbacks.ProfilePhotoPickerCallback;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditDonationProfile extends AppCompatActivity {

    /**
     * Same object as EditDonationProfile.this; the anonymous listeners and the callback classes
     * use it as the Context and as the handle to this screen's views.
     */
    public EditDonationProfile context = this;

    /**
     * Shared helper from getInstance; it performs the GET in onCreate and the POST in
     * submitProfile, and it creates the camera's output file.
     */
    public AppStorageHelper apiClient;

    public View.OnClickListener closeListener, cameraListener, galleryListener, photoClickListener,
            saveListener, closeInfoListener;

    public Button warningButton;
    public TextView progressText, warningText;
    public View progressLayout, warningLayout;
    public LinearLayout mainLayout;
    public RelativeLayout infoLayout;

    public ShapeableImageView profileImage;
    public MaterialButton saveButton;
    public EditText fullNameField, positionField, descriptionField;

    /**
     * Offers camera or gallery; opened by tapping the profile image, and each choice dismisses it
     * before doing anything else.
     */
    public BottomSheetDialog imageChooserSheet;

    public Bitmap photoBitmap;
    /**
     * Set only by the camera path; its name becomes the filename of the "foto" part when saving
     * with a photo.
     */
    public File photoFile;

    /**
     * Both are registered in onCreate before the listeners can fire, and the Activity Result API
     * requires registration before the activity is started.
     */
    public ActivityResultLauncher<Intent> cameraLauncher, galleryLauncher;

    /**
     * Content URI passed as EXTRA_OUTPUT, so the camera app writes the full-size image into
     * photoFile instead of returning a thumbnail.
     */
    public Uri photoUri;
    public RequestBody photoBody;

    /**
     * Starts false, so saving without picking a photo sends only the three text fields; hasPhoto
     * and photoBody are not assigned anywhere in this class.
     */
    public boolean hasPhoto = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_donation_profile);

        this.apiClient = AppStorageHelper.getInstance(context);

        this.cameraListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the sheet first means it goes away whether or not the camera opens.
                imageChooserSheet.dismiss();

                // The permission is only checked, never requested here; without it the user only
                // sees the snackbar.
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    try
                    {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A null file means nothing is launched and nothing is shown.
                        photoFile = apiClient.createImageFile();

                        if (photoFile != null)
                        {
                            // The authority string has to match a FileProvider declared in the
                            // manifest; a mismatch makes getUriForFile throw, which lands in the
                            // catch below.
                            photoUri = FileProvider.getUriForFile(context,
                                    "id.weldelin.perpuskita.fileprovider", photoFile);

                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                            cameraLauncher.launch(cameraIntent);
                        }
                    }
                    catch(Exception e)
                    {
                        // Any failure here (file creation, URI, launch) is only printed, so the
                        // tap seems to do nothing.
                        e.printStackTrace();
                    }
                }
                else
                {
                    Snackbar.make(mainLayout, context.getString(R.string.error_camera_permission),
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        };

        // The listener above reads cameraLauncher only when clicked, which is after this
        // assignment has run.
        this.cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ProfileCameraCallback(this));

        this.galleryListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageChooserSheet.dismiss();

                if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    try
                    {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        galleryLauncher.launch(intent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        // Thrown when no app handles the intent; it is only printed.
                        e.printStackTrace();
                    }
                }
                else
                {
                    Snackbar.make(mainLayout, context.getString(R.string.error_storage_permission),
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        };

        this.galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ProfilePhotoPickerCallback(this));

        this.closeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };

        this.closeInfoListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                infoLayout.setVisibility(View.GONE);
            }
        };

        this.photoClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageChooserSheet.show();
            }
        };

        this.saveListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A fresh validator per tap keeps rules from piling up on repeated saves.
                AwesomeValidation mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

                // This checks only that the field holds at least one
                // non-whitespace character. For example, "  a" passes while "   " or "" fails. All
                // three fields share it.
                String regexNotEmpty = "(?m)^\\s*\\S+[\\s\\S]*$";

                mAwesomeValidation.addValidation(fullNameField, regexNotEmpty,
                        getString(R.string.validate_fullname));

                mAwesomeValidation.addValidation(positionField, regexNotEmpty,
                        getString(R.string.validate_position));

                mAwesomeValidation.addValidation(descriptionField, regexNotEmpty,
                        getString(R.string.validate_description));

                // With BASIC style, failing fields show their error text and nothing is sent.
                if(mAwesomeValidation.validate())
                {
                    String fullName = fullNameField.getText().toString();
                    String position = positionField.getText().toString();
                    String description = descriptionField.getText().toString();

                    RequestBody params;

                    if(hasPhoto)
                    {
                        // a new photo was chosen, so it goes up as a multipart form part
                        MultipartBody.Builder mBuilder = new MultipartBody.Builder();
                        mBuilder.setType(MultipartBody.FORM);
                        // The part content comes from photoBody, so both it and photoFile must
                        // already be set whenever hasPhoto is true.
                        mBuilder.addFormDataPart( "foto", photoFile.getName(), photoBody);
                        mBuilder.addFormDataPart("nama", fullName);
                        mBuilder.addFormDataPart("jabatan", position);
                        mBuilder.addFormDataPart("deskripsi", description);

                        params = mBuilder.build();
                    }
                    else
                    {
                        // Without a photo the same three keys go as a url-encoded form.
                        FormBody.Builder mBuilder = new FormBody.Builder();
                        mBuilder.add("nama", fullName);
                        mBuilder.add("jabatan", position);
                        mBuilder.add("deskripsi", description);

                        params = mBuilder.build();
                    }

                    submitProfile(EditDonationProfile.this, params);
                }
            }
        };

        // The toolbar serves as the action bar but its title is hidden; getSupportActionBar is
        // non-null only after setSupportActionBar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);

        progressText = (TextView) findViewById(R.id.progressText);
        warningText = (TextView) findViewById(R.id.warningText);

        warningButton = (Button) findViewById(R.id.btnWarning);

        mainLayout = (LinearLayout) findViewById(R.id.mainContainer);
        infoLayout = (RelativeLayout) findViewById(R.id.infoContainer);

        MaterialButton btnCloseInfo = (MaterialButton) findViewById(R.id.btnCloseInfo);
        btnCloseInfo.setOnClickListener(closeInfoListener);

        // In the warning panel, the button closes the whole screen rather than returning to the
        // form.
        warningButton.setOnClickListener(closeListener);

        profileImage = (ShapeableImageView) findViewById(R.id.profileImage);

        fullNameField = (EditText) findViewById(R.id.fullname);
        positionField = (EditText) findViewById(R.id.position);
        descriptionField = (EditText) findViewById(R.id.description);

        saveButton = (MaterialButton) findViewById(R.id.btnSave);

        imageChooserSheet = new BottomSheetDialog(context);
        imageChooserSheet.setContentView(R.layout.image_chooser_bottom_sheet);

        LinearLayout btnCamera = (LinearLayout) imageChooserSheet.findViewById(R.id.btnCamera);
        LinearLayout btnGallery = (LinearLayout) imageChooserSheet.findViewById(R.id.btnGallery);

        btnCamera.setOnClickListener(cameraListener);
        btnGallery.setOnClickListener(galleryListener);

        profileImage.setOnClickListener(photoClickListener);

        saveButton.setOnClickListener(saveListener);

        // The form stays hidden behind "please wait" until the response handler decides what to
        // show.
        mainLayout.setVisibility(View.GONE);

        progressText.setText(getString(R.string.please_wait));
        progressLayout.setVisibility(View.VISIBLE);

        String requestURL = "https://library.example/api/wl/donationProfile";

        // The loaded profile is delivered to EditDonationProfileResponseHandler, which is given
        // this activity.
        apiClient.getJson(requestURL, new EditDonationProfileResponseHandler(this), null);
    }

    /**
     * Static and given the activity explicitly, so callers such as the save listener can submit a
     * prepared body; it swaps the form for the progress panel before posting, and
     * EditDonationProfileCallback handles the reply.
     */
    public static void submitProfile(EditDonationProfile context, RequestBody params)
    {
        context.progressLayout.setVisibility(View.VISIBLE);
        context.progressText.setText(context.getString(R.string.requesting_action));

        context.mainLayout.setVisibility(View.GONE);

        String requestURL = "https://library.example/api/wl/setDonasiProfil";

        context.apiClient.postJson(requestURL, params,
                new EditDonationProfileCallback(context), null);
    }
}
