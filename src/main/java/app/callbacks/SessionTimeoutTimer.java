/*
 * Ends a reading session after 30 minutes. When the countdown finishes, it sets the reader's
 * status to 0, cancels readTimer, and posts id_baca with that status to updateReadStatus. A
 * successful reply calls Reader.returnBook. An error shows an authentication snackbar and
 * broadcasts BROADCAST_LOGOUT.
 */
package app.callbacks;

import android.content.Intent;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import okhttp3.FormBody;

public final class SessionTimeoutTimer extends CountDownTimer {
    public final Reader reader;
    public SessionTimeoutTimer(Reader reader) {
        // 30 * 60000 is 1,800,000 ms, which is 30 minutes; the 1-second ticks do nothing.
        super(30 * 60000, 1000);
        this.reader = reader;
    }
    @Override
    public final void onTick(long millisUntilFinished) {

    }
    @Override
    public final void onFinish() {
        // Set before the form is built, so the posted status is "0"; ReadingPingTimer also reads
        // this value.
        this.reader.readingStatus = 0;
        this.reader.readTimer.cancel();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("id_baca", this.reader.readId);
        builder.add("status", String.valueOf(this.reader.readingStatus));
        FormBody params = builder.build();
        this.reader.apiClient.postJson("https://readlib.example/api/wl/updateReadStatus", params, new AppStorageHelper.ResponseListener() {
            @Override
            public final void onSuccess(final JSONObject response) {
                // The book is returned only after the server has accepted the 0 status.
                Reader.returnBook(SessionTimeoutTimer.this.reader);
            }
            @Override
            public final void onError(final JSONObject response) {
                Snackbar.make(SessionTimeoutTimer.this.reader.mainContainer, SessionTimeoutTimer.this.reader.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(SessionTimeoutTimer.this.reader.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        }, null);
    }
}
