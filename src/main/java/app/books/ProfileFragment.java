/*
 * Shows the signed-in user's profile and routes the actions on the profile screen. onCreate gets
 * the storage helper, builds a Google sign-in client when the account uses Google sign-in,
 * registers three activity-result launchers and registers three local broadcast receivers;
 * onDestroy unregisters those receivers. onViewCreated binds the views, wires the click listeners
 * and fetches the profile, and ProfileLoadHandler writes the reply back into this fragment's
 * public fields. A photo from the camera or the gallery goes through updatePhoto, which scales it,
 * saves it and uploads it. Logout signs out of Google first when needed and then posts the logout
 * request.
 */
package app.books;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import app.dialog.CustomDialog;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.BookRequest;
import id.weldelin.kbk1911494.main.BooksRead;
import id.weldelin.kbk1911494.main.ReadingPartner;
import id.weldelin.kbk1911494.main.TransactionList;
import id.weldelin.kbk1911494.main.UserQuotes;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileFragment extends Fragment {

    /**
     * This is the shared storage and HTTP helper. It is set in onCreate and is used for every
     * request in this class.
     */
    public AppStorageHelper appStorage;
    /**
     * Created in onCreate only when isGoogleSignIn() is true, otherwise it stays null. The logout
     * path touches it only under the same check.
     */
    public GoogleSignInClient googleSignInClient;

    public ScrollView scrollView;
    public TextView fullName, email, accountSettings, booksReadText, quotesText;
    /**
     * ProfileLoadHandler fills these from the profile reply; they are null until that reply
     * arrives.
     */
    public String gender, phoneNumber;

    public LinearLayout booksReadLayout, booksQuoteLayout, readingPartnerLayout,
            bookRequestLayout, transactionLayout, donationLayout, aboutLayout, logoutLayout;
    public View divider1, divider2;
    public ImageView profileImage;
    public ImageButton qrButton;

    /**
     * quoteCount mirrors the number shown in quotesText: it is loaded from the profile reply and
     * raised by quoteReceiver. donationTotal decides whether the donation entry is shown.
     */
    public int quoteCount = 0, donationTotal = 0;
    /**
     * Captured once in onCreate. The handlers and receivers read the context through this field.
     */
    public Context context;

    /**
     * cameraListener and galleryListener call dismiss on it, so it must be set before either of
     * them runs.
     */
    public BottomSheetDialog bottomSheetDialog;

    public ActivityResultLauncher<Intent> cameraLauncher, galleryLauncher, resultLauncher;

    /**
     * Holds the last scaled photo that updatePhoto produced.
     */
    public Bitmap photoBitmap;
    /**
     * cameraListener sets this before it launches the camera. The camera callback reads it
     * afterwards, so it must still point at the same file when the result returns.
     */
    public File photoFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken first because the storage helper, the sign-in client and the
        // receivers all need it.
        context = getContext();
        appStorage = AppStorageHelper.getInstance(context);

        if (appStorage.isGoogleSignIn()) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(context, gso);
        }


        // The launchers are registered in onCreate because registerForActivityResult must be
        // called before the fragment reaches STARTED.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // The camera wrote the photo into photoFile; it is uploaded like a picked
                        // one.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            updatePhoto(Uri.fromFile(photoFile));
                        }
                    }
                }
        );
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (result.getResultCode() == Activity.RESULT_OK) {

                            Intent data = result.getData();

                            // A picker can return RESULT_OK with no data Intent; in that case
                            // nothing is uploaded.
                            if (data != null) {
                                updatePhoto(data.getData());
                            }
                        }

                    }
                }
        );
        // Anything launched through resultLauncher comes back to EmptyPickerCallback, which
        // ignores the result.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EmptyPickerCallback()
        );

        // The receivers are registered in onCreate and unregistered in onDestroy. They stay active
        // for the fragment's whole lifetime, not only while its view exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(userProfileReceiver, new IntentFilter("BROADCAST_BIODATA"));
        LocalBroadcastManager.getInstance(context).registerReceiver(quoteReceiver, new IntentFilter("BROADCAST_QUOTE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(totalReadReceiver, new IntentFilter("BROADCAST_TOTAL_READ"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userProfileReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(quoteReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(totalReadReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("[BOOKSHELF]", "FRAGMENT PROFILE ON STOP");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.container);
        profileImage = view.findViewById(R.id.profileImage);
        fullName = view.findViewById(R.id.fullname);
        email = view.findViewById(R.id.email);
        accountSettings = view.findViewById(R.id.accountSettings);
        booksReadText = view.findViewById(R.id.booksRead);
        quotesText = view.findViewById(R.id.quotes);

        readingPartnerLayout = view.findViewById(R.id.btnReadingPartner);
        bookRequestLayout = view.findViewById(R.id.btnBookRequest);
        transactionLayout = view.findViewById(R.id.btnTransaction);
        divider1 = view.findViewById(R.id.line01);
        divider2 = view.findViewById(R.id.line02);

        // donationMode decides whether the transaction entry and its divider line02 are shown.
        if (!appStorage.donationMode) {

            transactionLayout.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);

        }else {

            transactionLayout.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }

        booksReadLayout = view.findViewById(R.id.btnBooksRead);
        booksQuoteLayout = view.findViewById(R.id.btnBooksQuote);
        donationLayout = view.findViewById(R.id.btnDonationProfile);
        // The donation entry and line01 start hidden. ProfileLoadHandler shows them once the
        // profile reports a donation total above zero.
        donationLayout.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);

        aboutLayout = view.findViewById(R.id.btnAbout);
        logoutLayout = view.findViewById(R.id.btnLogout);
        qrButton = view.findViewById(R.id.btnQR);

        accountSettings.setOnClickListener(new AccountDetailsClickListener(this));
        profileImage.setOnClickListener(new ImageChooserListener(this));
        qrButton.setOnClickListener(new QrGenerateListener(this));
        booksReadLayout.setOnClickListener(booksReadListener);
        booksQuoteLayout.setOnClickListener(userQuotesListener);
        readingPartnerLayout.setOnClickListener(readingPartnerListener);
        bookRequestLayout.setOnClickListener(bookRequestListener);
        logoutLayout.setOnClickListener(logoutListener);
        transactionLayout.setOnClickListener(transactionListener);
        aboutLayout.setOnClickListener(new AboutClickListener(this));
        donationLayout.setOnClickListener(new EditProfileClickListener(this));

        // The profile request is sent on each view creation, after the views are bound, because
        // ProfileLoadHandler writes straight into them.
        final String url = " https://books-service.example/api/wl/userProfile";
        appStorage.getJson(url, new ProfileLoadHandler(this), null);
    }

    /**
     * Scales the photo at targetUri and uploads it as the profile photo.
     */
    public void updatePhoto(Uri targetUri) {
        try {
            // Decodes the full image from the URI and passes it through scaleBitmap. It is then
            // saved under the user id as a .jpg name; for example, user id 42 gives 42.jpg.
            photoBitmap = MediaStore.Images.Media.getBitmap(
                    getContext().getContentResolver(), targetUri);
            photoBitmap = appStorage.scaleBitmap(photoBitmap);
            String fileName = appStorage.getUserId() + ".jpg";
            File file = appStorage.saveBitmapToFile(photoBitmap, fileName);

            // When saving returns null, nothing is uploaded and no message is shown.
            if (file != null) {
                MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
                RequestBody fileBody = RequestBody.create(file, MEDIA_TYPE_JPG);
                // The form has one part named photo, sent as image/jpeg under the saved file's
                // name. ProfileImageUpdateHandler applies the URL in the reply.
                MultipartBody requestBody = new MultipartBody
                        .Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("photo", file.getName(), fileBody)
                        .build();
                String url = "https://books-service.example/api/wl/updatePhotoProfile";
                AppStorageHelper.ResponseListener listener =
                        new ProfileImageUpdateHandler(ProfileFragment.this);

                appStorage.postJson(url, requestBody, listener, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first. Only the positive button logs out; the negative button does
     * nothing.
     */
    public View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            new CustomDialog(
                    context,
                    getString(R.string.confirmation),
                    getString(R.string.confirm_logout),
                    new CustomDialog.CustomDialogListener() {
                        @Override
                        public void onPositiveClick() {

                            // With Google sign-in, revokeAccess runs when signOut completes,
                            // whether sign-out succeeded or failed, and its result goes to
                            // TaskCompleteListener. Without Google sign-in, logout is called
                            // directly.
                            if (appStorage.isGoogleSignIn()) {
                                googleSignInClient.signOut()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                googleSignInClient.revokeAccess()
                                                        .addOnCompleteListener(new TaskCompleteListener(ProfileFragment.this));
                                            }
                                        });
                            }else {

                                logout(ProfileFragment.this);
                            }
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }).create().show();
        }
    };

    /**
     * Posts the user id as form field id to the logout endpoint. LogoutResponseHandler broadcasts
     * BROADCAST_LOGOUT on both success and error. The method is static, so it reads appStorage
     * through the fragment it is given.
     */
    public static void logout(ProfileFragment fragment) {

        String urlLogout = "https://books-service.example/api/wl/executeLogout";
        FormBody requestBody = new FormBody
                .Builder()
                .add("id", fragment.appStorage.getUserId())
                .build();

        AppStorageHelper.ResponseListener listener = new LogoutResponseHandler(fragment);
        fragment.appStorage.postJson(
                urlLogout, requestBody, listener, null);

    }

    /**
     * These entries each open their screen with a plain intent that carries no extras and expects
     * no result.
     */
    public View.OnClickListener readingPartnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(context, ReadingPartner.class);
            context.startActivity(intent);

        }
    };

    public View.OnClickListener userQuotesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(context, UserQuotes.class);
            startActivity(intent);
        }
    };

    public View.OnClickListener transactionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(context, TransactionList.class);
            startActivity(intent);
        }
    };

    public View.OnClickListener bookRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(context, BookRequest.class);
            startActivity(intent);
        }
    };

    /**
     * Closes the picker sheet first. The camera launches only if the CAMERA permission is already
     * granted; without it, the listener only shows a snackbar.
     */
    public View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            bottomSheetDialog.dismiss();

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

                try {

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size photo into this file through the
                    // FileProvider URI; the camera result callback uploads it.
                    photoFile = appStorage.createImageFile();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(context, "id.weldelin.perpuskita.fileprovider", photoFile));
                    // On RESULT_OK, cameraLauncher's callback uploads photoFile through
                    // updatePhoto.
                    cameraLauncher.launch(takePictureIntent);

                }catch (Exception e) {
                    e.printStackTrace();
                }

            }else {

                Snackbar.make(scrollView, context.getString(R.string.error_camera_permission), Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Follows the same flow as cameraListener but checks READ_EXTERNAL_STORAGE and uses
     * ACTION_GET_CONTENT for any image type. The gallery callback uploads the URI that was picked.
     */
    public View.OnClickListener galleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            bottomSheetDialog.dismiss();

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                try {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryLauncher.launch(galleryIntent);

                }catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }else {

                Snackbar.make(scrollView, context.getString(R.string.error_storage_permission), Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    public View.OnClickListener booksReadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(context, BooksRead.class);
            context.startActivity(intent);
        }
    };

    /**
     * On BROADCAST_BIODATA the profile is fetched again with the same request onViewCreated sends,
     * so the views are refilled from a fresh reply.
     */
    public BroadcastReceiver userProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String url = " https://books-service.example/api/wl/userProfile";
            appStorage.getJson(url, new ProfileLoadHandler(ProfileFragment.this), null);
        }
    };

    /**
     * Each BROADCAST_QUOTE adds one to quoteCount and shows the new value without asking the
     * server; for example, 4 becomes 5. The next profile reply resets the count to the server's
     * value.
     */
    public BroadcastReceiver quoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            quotesText.setText(String.valueOf(++quoteCount));
        }
    };

    /**
     * On BROADCAST_TOTAL_READ the total of books read is requested again, and the reply goes to
     * TotalCountCallback.
     */
    public BroadcastReceiver totalReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String url = "https://books-service.example/api/wl/totalBookRead";
            appStorage.getJson(url, new TotalCountCallback(ProfileFragment.this), null);
        }
    };

    public static final int NO_FLAG = 0;
}
