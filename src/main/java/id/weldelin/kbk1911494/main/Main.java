/*
 * Hosts the signed-in home screen. A bottom navigation bar switches between fragments that are all
 * added to one container at creation, with only the home fragment left visible. The donation
 * fragment, its menu entry and the cart action exist only in donation mode. Three local broadcasts
 * drive work from elsewhere in the app: a logout returns to Login, a cart broadcast refetches the
 * badge count, and a book-return broadcast reports the return to the server. The receivers are
 * registered in onCreate and unregistered in onDestroy. The toolbar menu opens search or a QR
 * scanner that accepts only the library's scan links, and a back press needs a second press within
 * two seconds to close.
 */
package id.weldelin.kbk1911494.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.books.BookshelfFragment;
import app.books.DonationFragment;
import app.books.HomeFragment;
import app.books.NewsFragment;
import app.books.ProfileFragment;

import callbacks.FirebaseTokenListener;
import app.callbacks.MainNavigationListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.client.android.BeepManager;
import com.squareup.picasso.Picasso;

import app.dialog.ProgressDialog;
import app.dialog.QrScannerDialog;

import okhttp3.FormBody;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {
    public Main activity = this;

    public AppStorageHelper api;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public BottomNavigationView bottomNav;
    public HomeFragment homeFragment;
    public NewsFragment newsFragment;
    public DonationFragment donationFragment;
    public BookshelfFragment bookshelfFragment;
    public ProfileFragment profileFragment;
    public Fragment currentFragment;
    /**
     * Set by the first back press and cleared two seconds later by a delayed runnable, so only a
     * press inside that window reaches super.onBackPressed().
     */
    public boolean exitPending = false;
    public ImageView headerImage;

    public MenuItem cartMenuItem;
    public TextView cartBadge;
    public View cartActionView;

    private class CartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, DonationCart.class);
            startActivity(intent);
        }
    }

    public CartClickListener cartClickListener = new CartClickListener();

    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // CLEAR_TOP with NEW_TASK starts Login from the receiver's context, and finish() then
            // removes this screen so Back cannot return to it after logout.
            Intent i = new Intent(context, Login.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
            finish();
        }
    }

    public LogoutReceiver logoutReceiver = new LogoutReceiver();

    private class CartRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadCartCount();
        }
    }

    public CartRefreshReceiver cartReceiver = new CartRefreshReceiver();

    /**
     * The id_baca extra names the reading record to report. Any exception while building or
     * sending the report is caught and logged, so a bad broadcast does not crash the activity.
     */
    private class ReturnBookReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String idBaca = intent.getStringExtra("id_baca");

                Log.d("[READER]", "BOOK RETURN ID : " + idBaca);

                FormBody formBody = new FormBody.Builder().add("id_baca", idBaca).build();

                // ReturnBookCallback ignores both outcomes, so this report is fire-and-forget with
                // no feedback to the user.
                api.reportBookReturnError(formBody, new ReturnBookCallback());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public ReturnBookReceiver returnBookReceiver = new ReturnBookReceiver();

    @Override
    public final void onRestart() {
        super.onRestart();

        Log.d("[READER]", "MAIN RESTART");
    }

    public View progressLayout, warningLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        api = AppStorageHelper.getInstance(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        // These lookups search inside the included progress and warning layouts, not the whole
        // activity view.
        TextView warningText = warningLayout.findViewById(R.id.warningText);
        TextView progressText = progressLayout.findViewById(R.id.progressText);
        Button warningButton = warningLayout.findViewById(R.id.btnWarning);

        bottomNav = findViewById(R.id.bottomNav);
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        headerImage = findViewById(R.id.imageView);

        try {
            JSONObject settings = api.getLogoSettings();

            // A "head" value of "-" means no header image, and the view keeps its layout content.
            // A missing key throws JSONException, which is only logged.
            String headPicture = settings.getString("head");

            if (!headPicture.equals("-"))
                Picasso.get().load(settings.getString("head")).into(headerImage, null);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside donation mode the donation tab is hidden and donationFragment stays null. Every
        // later use of it below is guarded by the same flag.
        if (!api.donationMode) {
            bottomNav.getMenu().findItem(R.id.menuDonation).setVisible(false);
        }

        homeFragment = new HomeFragment();
        newsFragment = new NewsFragment();
        bookshelfFragment = new BookshelfFragment();

        if (api.donationMode)
            donationFragment = new DonationFragment();

        profileFragment = new ProfileFragment();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // All fragments are added up front and then hidden rather than replaced. Each one keeps
        // its state while the user switches tabs, and switching only needs a show/hide of the
        // right instance.
        fragmentTransaction.add(R.id.frameLayout, homeFragment);

        fragmentTransaction.add(R.id.frameLayout, newsFragment);

        fragmentTransaction.add(R.id.frameLayout, bookshelfFragment);

        if (api.donationMode)
            fragmentTransaction.add(R.id.frameLayout, donationFragment);

        fragmentTransaction.add(R.id.frameLayout, profileFragment);

        fragmentTransaction.hide(newsFragment);

        fragmentTransaction.hide(bookshelfFragment);

        if (api.donationMode)
            fragmentTransaction.hide(donationFragment);

        fragmentTransaction.hide(profileFragment);

        // Records the one fragment left visible by this transaction, so the tab switch knows which
        // fragment to hide first.
        currentFragment = homeFragment;

        fragmentTransaction.commit();

        bottomNav.setOnItemSelectedListener(new MainNavigationListener(activity));

        // Fetch the messaging token and send it to the server
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FirebaseTokenListener(activity));

        // Each registration here has a matching unregistration in onDestroy; removing one of them
        // would leave the receiver attached after this activity is gone.
        LocalBroadcastManager.getInstance(activity).registerReceiver(logoutReceiver, new IntentFilter("BROADCAST_LOGOUT"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(cartReceiver, new IntentFilter("BROADCAST_CART"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(returnBookReceiver, new IntentFilter("BROADCAST_RETURN_BOOK"));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        cartMenuItem = menu.findItem(R.id.cartMenu);

        // The cart badge starts hidden and only loadCartCount reveals it. Outside donation mode
        // the whole cart item is hidden and no count is fetched.
        if (cartMenuItem != null) {
            cartActionView = cartMenuItem.getActionView();

            cartBadge = cartActionView.findViewById(R.id.cartTotalItem);
            cartBadge.setVisibility(View.GONE);

            cartActionView.setOnClickListener(cartClickListener);

            if (!api.donationMode) {
                cartMenuItem.setVisible(false);
            }
            else loadCartCount();
        }

        return true;
    }

    @Override
    public final void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(logoutReceiver);

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartReceiver);

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(returnBookReceiver);

        super.onDestroy();
    }

    /**
     * Asks for page 1 with a limit of 100 and shows the number of returned entries. For example, 3
     * entries show "3" and an empty array hides the badge, and the count reaches at most as many
     * entries as that one page holds. A reply code other than 200 and any onError reply leave the
     * badge as it was.
     */
    public final void loadCartCount() {
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("page", "1");
        builder.add("limit", "100");

        FormBody requestBody = builder.build();

        api.postJson("https://reader.example/api/wl/listTroli", requestBody, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        if (response.has("data")) {
                            JSONArray array = response.getJSONArray("data");

                            boolean exist = array.length() > 0;

                            if (exist) {
                                cartBadge.setText(String.valueOf(array.length()));

                                cartBadge.setVisibility(View.VISIBLE);
                            }
                            else cartBadge.setVisibility(View.GONE);
                        }
                        else cartBadge.setVisibility(View.GONE);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {

            }
        }, null);
    }

    /**
     * Opens the scanner dialog with a beep manager and this activity's intent. The listener
     * receives the decoded text and, for an accepted link, requests it and opens any android_uri
     * in the reply.
     */
    public final void scanQrCode() {
        BeepManager beepManager = new BeepManager(activity);

        Intent intent = getIntent();

        QrScannerDialog.ScanResultListener listener = new QrScannerDialog.ScanResultListener() {
            @Override
            public void onScanResult(String content) {
                // Only the library's own scan links are requested; a code pointing anywhere else
                // is refused before any request carries the session.
                if (!content.startsWith("https://library.example/api/wl/scan/")) {
                    Toast.makeText(activity, getString(R.string.invalid_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                ProgressDialog progress = new ProgressDialog(activity);
                progress.setTitle(getString(R.string.scanning));

                AlertDialog progressDialog = progress.create();
                progressDialog.show();

                api.getJson(content, new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // A 200 reply without android_uri does nothing visible. Any
                                // non-200 reply shows its msg field as a toast.
                                if (response.has("android_uri")) {
                                    Intent scanIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("android_uri")));

                                    startActivity(scanIntent);
                                }
                            }
                            else {
                                Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject response) {
                        try {
                            Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, progressDialog);
            }
        };

        QrScannerDialog dialog = new QrScannerDialog(activity);
        dialog.beepManager = beepManager;
        dialog.intent = intent;
        dialog.resultListener = listener;
        String caption = getString(R.string.scan_any_promotional_qr_code);
        dialog.captionLabel.setText(caption);
        dialog.create().show();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.searchMenu) {
            startActivity(new Intent(activity, SearchPage.class));

            return true;
        }
        else if (item.getItemId() == R.id.scanMenu) {
            // The scanner opens only if camera permission is already granted. This method does not
            // request it and only shows a toast.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                scanQrCode();
            }
            else Toast.makeText(activity, getString(R.string.error_camera_permission), Toast.LENGTH_SHORT).show();

            return true;
        }

        // Returning false for other items lets the framework handle them.
        return false;
    }

    @Override
    public final void onBackPressed() {
        // A second press within two seconds closes the activity
        if (exitPending) {
            super.onBackPressed();
            return;
        }

        // Register the first press and show a toast
        exitPending = true;
        Toast.makeText(activity, getString(R.string.warning_close), Toast.LENGTH_SHORT).show();

        // Reset the key press after two seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("[READER]", "[RESTORE INSTANCE STATE]");
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Fetches the shared helper again on each resume so later calls use whatever instance
        // getInstance returns now.
        api = AppStorageHelper.getInstance(activity);
    }
}
