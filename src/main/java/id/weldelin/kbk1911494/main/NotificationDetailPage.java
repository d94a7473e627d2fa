/*
 * Shows one stored notification by reading its title and message from the local notification
 * table, using the id passed in the intent. The title goes above the message as an h3 heading in a
 * WebView. A found row is then marked read. If no row matches, the warning layout is shown
 * instead.
 */
package id.weldelin.kbk1911494.main;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

public class NotificationDetailPage extends AppCompatActivity {
    public NotificationDetailPage activity = this;

    public View progressLayout, warningLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail_page);

        AppStorageHelper api = AppStorageHelper.getInstance(activity);

        WebView webView = findViewById(R.id.webView);

        progressLayout = findViewById(R.id.progressLayout);
        TextView progressText = progressLayout.findViewById(R.id.progressText);
        warningLayout = findViewById(R.id.warningLayout);
        TextView warningText = warningLayout.findViewById(R.id.warningText);

        // The message WeldelinMessagingService stored under this id is shown and marked read.
        String id = getIntent().getStringExtra("id_notification");
        Cursor cursor = api.getReadableDatabase().rawQuery("SELECT title, message FROM notification WHERE id = ?", new String[]{ String.valueOf(id) });
        if (cursor.moveToFirst()) {
            // Loaded with a null base URL, so the HTML is shown as given; both columns are
            // inserted into the page as they are stored.
            webView.loadDataWithBaseURL(null, "<h3>" + cursor.getString(0) + "</h3>" + cursor.getString(1), "text/html", "UTF-8", null);
            api.getWritableDatabase().execSQL("UPDATE notification SET read = 1 WHERE id = ?", new Object[]{ id });
        }
        else {
            warningLayout.setVisibility(View.VISIBLE);
        }
        // The cursor is closed on both branches once the row, if any, has been used.
        cursor.close();
    }
}
