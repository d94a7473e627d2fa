/*
 * Runs the launch screen: it shows the build version and a logo cached from an earlier run, then
 * asks the Play update service whether an update exists. initLicenseAndPermissions starts PlugPDF
 * on a worker thread and requests missing runtime permissions. It then calls checkAppVersion,
 * either directly or from onRequestPermissionsResult. checkAppVersion posts the platform, app code
 * and version code, saves the server's settings into the helper's preferences, and caches the
 * login logo under the same file name that onCreate reads. It then routes to a deep-link URI, to
 * checkLoginCredentials when a token is stored, or to splashTimer, which opens Login or Main
 * depending on loggedIn.
 */
package id.weldelin.kbk1911494.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.BuildConfig;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import id.weldelin.kbk1911494.utilities.AppStorageHelper.ResponseListener;

import app.callbacks.SplashLoginCallback;
import app.download.support.ProgressRequestBody;

import listeners.UpdateFailureListener;

import updates.UpdateAvailabilityListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;

public class Splash extends AppCompatActivity {
    /**
     * Points to the activity itself, so the anonymous timer and listener classes below can reach
     * its fields and start activities without Splash.this.
     */
    public Splash context = this;
    public ImageView logoView;
    public ProgressBar progressBar;
    public AppStorageHelper utils;
    /**
     * These three values are the form fields checkAppVersion sends; os is fixed in onCreate and
     * the other two come from BuildConfig.
     */
    public String os, appCode, versionCode;
    /**
     * Read only in splashTimer's onFinish in this file; while it stays false, the timer opens
     * Login.
     */
    public boolean loggedIn = false;
    public CountDownTimer splashTimer;

    /**
     * Placeholder result for permissions missing from the request reply; because
     * PackageManager.PERMISSION_GRANTED is 0, an entry left at this value passes the granted
     * check.
     */
    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final TextView versionNumber = (TextView) this.findViewById(R.id.versionNumber);
        String version = this.getString(R.string.build_version) + " " + BuildConfig.VERSION_NAME;
        versionNumber.setText(version);

        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.logoView = (ImageView) this.findViewById(R.id.logo);

        this.os = "ANDROID";
        this.utils = AppStorageHelper.getInstance(this.context);

        try {
            JSONObject logo = this.utils.getLogoSettings();
            // A value of "-" means no splash logo is stored, so the layout's own image stays.
            if (!logo.getString("splash").equals("-")) {
                String url = logo.getString("splash");
                // Keeps only the last path segment, so "a/b/logo.png" becomes "logo.png";
                // checkAppVersion derives the cache file name the same way, so a logo saved on one
                // launch is found on the next.
                String img = url.substring(url.lastIndexOf("/") + 1);
                File imgFile = new File(this.context.getFilesDir(), img);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    // decodeFile returns null for a file it cannot decode, in which case the
                    // default image is kept.
                    if (myBitmap != null) {
                        logoView.setImageBitmap(myBitmap);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing "splash" key ends up here; the rest of onCreate still runs with the
            // default logo.
            e.printStackTrace();
        }

        String pkg = BuildConfig.APPLICATION_ID;
        // Takes the third dot-separated segment of the application id, which gives "kbk1911494"
        // for id.weldelin.kbk1911494; an id with fewer than three segments would throw here.
        this.appCode = pkg.split("\\.")[2];
        this.versionCode = String.valueOf(BuildConfig.VERSION_CODE);

        // A single one-second countdown with no per-tick work; it is only armed, and
        // checkAppVersion's branches call start() when no stored token needs checking.
        this.splashTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                if (!context.loggedIn) {
                    Intent intent = new Intent(context, Login.class);
                    context.startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from Login or Main
                    // does not return here.
                    context.finish();
                } else {
                    Intent intent = new Intent(context, Main.class);
                    context.startActivity(intent);
                    context.finish();
                }
            }
        };

        // Obtain the shared update manager
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(this.context);
        // The query runs asynchronously, and onCreate returns before either listener fires; the
        // success listener gets the manager so it can act on the returned info.
        Task<AppUpdateInfo> updateInfo = updateManager.getAppUpdateInfo();
        updateInfo.addOnSuccessListener(new UpdateAvailabilityListener(this, updateManager));
        updateInfo.addOnFailureListener(new UpdateFailureListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 300 is handled; any result other than RESULT_OK, including a cancel,
        // shows the update-failed toast and closes the app's launch screen.
        if (requestCode == 300) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this.context, this.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Code 200 stores the settings, starts the logo download and routes onward. Code 400 only
     * shows the server message and leaves the user on the splash. Any other code does nothing,
     * while a thrown exception or a request error falls back to the token check.
     */
    public void checkAppVersion() {
        final FormBody.Builder form = new FormBody.Builder();
        form.add("os", this.os);
        form.add("kode", this.appCode);
        form.add("versi", this.versionCode);

        FormBody rq = form.build();
        // The form is wrapped so UploadProgress receives this activity as the request body is
        // written.
        ProgressRequestBody progressBody = new ProgressRequestBody(rq, new UploadProgress(this));
        this.utils.postJson("https://library.example/api/wl/checkAppVersion", progressBody, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Log.d("[READER]", response.toString());
                    switch (response.getInt("code")) {
                        case 200:
                            // Stored as true only when the key is present and equals 1; a missing
                            // key stores false.
                            boolean googleStatus = response.has("google_signin") && response.getInt("google_signin") == 1;
                            utils.prefsEditor.putBoolean("GOOGLE_SIGN_IN", googleStatus);
                            utils.prefsEditor.apply();
                            utils.prefsEditor.commit();

                            if (response.has("url_privacy_policy")) {
                                String privacyPolicy = response.getString("url_privacy_policy");
                                utils.prefsEditor.putString("PRIVACY_POLICY", privacyPolicy);
                                utils.prefsEditor.apply();
                                utils.prefsEditor.commit();
                            }

                            if (response.has("url_sso")) {
                                // Any value other than the string "0", including an empty string,
                                // marks SSO as available.
                                boolean ssoStatus = !response.getString("url_sso").equals("0");
                                utils.prefsEditor.putBoolean("SSO_AVAILABLE", ssoStatus);
                                utils.prefsEditor.apply();
                                utils.prefsEditor.commit();
                            }

                            // getString throws when a key is missing; the catch below then routes
                            // onward, and preferences applied before that point stay saved.
                            String maxDay = response.getString("max_hari");
                            utils.prefsEditor.putString("MAXDAY", maxDay);
                            utils.prefsEditor.apply();

                            String maxContent = response.getString("max_konten");
                            utils.prefsEditor.putString("MAXCONTENT", maxContent);
                            utils.prefsEditor.apply();

                            String occupations = response.getString("daftar_pekerjaan");
                            utils.prefsEditor.putString("OCCUPATIONS", occupations);
                            utils.prefsEditor.apply();

                            String identities = response.getString("daftar_identitas");
                            utils.prefsEditor.putString("IDENTITIES", identities);
                            utils.prefsEditor.apply();

                            // Kept only on the helper instance, not written to preferences, so it
                            // lasts only as long as that instance.
                            utils.donationMode = response.getInt("fitur_donasi") == 1;

                            String typeId = response.getString("id_tipe");
                            utils.prefsEditor.putString("TYPE", typeId);
                            utils.prefsEditor.apply();

                            String splashUrl = response.getString("url_logo_login");
                            String headUrl = response.getString("url_logo");
                            utils.prefsEditor.putString("SPLASH_LOGO", splashUrl);
                            utils.prefsEditor.putString("HEAD_LOGO", headUrl);
                            utils.prefsEditor.apply();
                            utils.prefsEditor.commit();

                            String splash = response.getString("url_logo_login");
                            // Same name derivation as onCreate, so the file written below replaces
                            // the one read at launch.
                            final String img = splash.substring(splash.lastIndexOf("/") + 1);
                            RequestCreator loader = Picasso.get().load(response.getString("url_logo_login"));
                            loader.fit();
                            loader.centerCrop();
                            // fit and centerCrop scale the image to the view's size; on failure
                            // the launcher icon is shown and onError does nothing, so nothing is
                            // cached.
                            loader.error(R.mipmap.ic_launcher);
                            loader.into(logoView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // After a successful load Picasso has set a bitmap drawable on
                                    // the view, which is what makes this cast hold.
                                    final Bitmap bitmap = ((BitmapDrawable) logoView.getDrawable()).getBitmap();
                                    // Cache the downloaded logo in internal storage for the next launch
                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    // The bitmap is scaled by the helper, then written as PNG; PNG
                                    // is lossless, so the quality argument 30 is ignored.
                                    utils.scaleBitmap(bitmap).compress(Bitmap.CompressFormat.PNG, 30, bytes);
                                    File imgFile = new File(utils.context.getFilesDir(), img);
                                    // Deleting first makes the new image replace any older file of
                                    // the same name.
                                    if (imgFile.exists()) {
                                        imgFile.delete();
                                    }
                                    try {
                                        imgFile.createNewFile();
                                        FileOutputStream out = new FileOutputStream(imgFile);
                                        out.write(bytes.toByteArray());
                                        out.close();
                                        Log.d("[READER]", "Image Saved");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Exception e) { }
                            });

                            // The download above is asynchronous, so routing can finish this
                            // activity before the logo is cached. Launched without extras, the
                            // user goes to the token check; a token of "-" means none is stored.
                            if (Splash.this.getIntent().getExtras() == null) {
                                if (!utils.getToken().equals("-")) {
                                    checkLoginCredentials(Splash.this);
                                } else {
                                    splashTimer.start();
                                }
                            } else {
                                // If extras exist but hold no "android_uri", Uri.parse receives
                                // null and throws; the catch below then routes by token instead.
                                Uri uri = Uri.parse(Splash.this.getIntent().getExtras().getString("android_uri"));
                                Intent launch = new Intent(Intent.ACTION_VIEW, uri);
                                Splash.this.startActivity(launch);
                                Splash.this.finish();
                            }
                            break;
                        case 400:
                            Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch(Exception e) {
                    if (!utils.getToken().equals("-")) {
                        checkLoginCredentials(Splash.this);
                    } else {
                        splashTimer.start();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // A failed check goes on as an unreadable reply does.
                if (!utils.getToken().equals("-")) {
                    checkLoginCredentials(Splash.this);
                } else {
                    splashTimer.start();
                }
            }
        }, null);
    }

    /**
     * Static so callers outside this class can run it with any Splash window; the reply, including
     * routing, is left to SplashLoginCallback built from that window.
     */
    public static void checkLoginCredentials(Splash window) {
        FormBody.Builder form = new FormBody.Builder();
        form.add("id_user", window.utils.getUserId());
        FormBody data = form.build();

        window.utils.postJson("https://library.example/api/wl/checkLoginCredentials", data, new SplashLoginCallback(window), null);
    }

    /**
     * PlugPDF.init runs off the UI thread, and the permission work is posted back to the UI thread
     * because it needs the activity. An InvalidLicense exception only logs, so neither the
     * permission request nor checkAppVersion happens and the splash stays up.
     */
    public void initLicenseAndPermissions() {
        Thread licenseChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String license = "YOUR_PLUGPDF_LICENSE_KEY";
                    PlugPDF.init(context, license);
                    PlugPDF.setUpdateCheckEnabled(false);

                    Splash.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> permissionsNeeded = new ArrayList<>();
                            ArrayList<String> permissionsList = new ArrayList<>();

                            // Each call adds the permission to permissionsList when it is not yet
                            // granted; permissionsList is what gets requested below.
                            if(!Splash.this.checkPermission(permissionsList, Manifest.permission.CAMERA))
                                permissionsNeeded.add("CAMERA");
                            if(!Splash.this.checkPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                                permissionsNeeded.add("Read External Storage");
                            if(!Splash.this.checkPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                permissionsNeeded.add("Write External Storage");
                            if(!Splash.this.checkPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
                                permissionsNeeded.add("Read Phone State");
                            if(!Splash.this.checkPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
                                permissionsNeeded.add("Record Audio");
                            if(!Splash.this.checkPermission(permissionsList, Manifest.permission.MODIFY_AUDIO_SETTINGS))
                                permissionsNeeded.add("Modify Audio Settings");

                            // Request code 2002 is matched in onRequestPermissionsResult; with
                            // nothing missing, the version check starts at once.
                            if (permissionsList.size() > 0) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 2002);
                            } else {
                                Splash.this.checkAppVersion();
                            }
                        }
                    });
                } catch (PlugPDFException.InvalidLicense e) {
                    Log.e("[READER]", "INVALID LICENSE");
                    e.printStackTrace();
                }
            }
        });
        licenseChecker.start();
    }

    /**
     * Every ungranted permission is added to the list. It returns false only when the permission
     * is not granted and no rationale should be shown; it returns true when it is granted or when
     * a rationale applies.
     */
    public boolean checkPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions,
                int[] grantResults) {
        // Only camera, read storage and audio recording are checked; the other requested
        // permissions are not looked at.
        if (requestCode == 2002) {
            final Map<String, Integer> permissionsMap = new HashMap<>();
            permissionsMap.put(Manifest.permission.CAMERA, DEFAULT_CODE);
            permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, DEFAULT_CODE);
            permissionsMap.put(Manifest.permission.RECORD_AUDIO, DEFAULT_CODE);

            // permissions and grantResults are parallel arrays, so index i pairs a name with its
            // result.
            for (int i = 0; i < permissions.length; i++)
                permissionsMap.put(permissions[i], grantResults[i]);

            // Both branches call checkAppVersion, so a denial is only logged and the launch goes
            // on; the granted branch returns before the super call, while the denied branch
            // reaches it.
            if (permissionsMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                permissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                permissionsMap.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                checkAppVersion();
                return;
            } else {
                Log.d("[READER]", "PERMISSION DENIED");
                checkAppVersion();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Upload progress of checkAppVersion's request body, shown on the splash progress bar.
     */
    public static final class UploadProgress implements ProgressRequestBody.ProgressCallback {
        /**
         * Holds the activity whose progress bar shows the upload.
         */
        public final Splash splash;

        public UploadProgress(Splash splash) {
            this.splash = splash;
        }
    }
}
