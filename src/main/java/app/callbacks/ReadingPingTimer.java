/*
 * Reports reading as active after each 60-second countdown. When the countdown ends and the
 * reader's status is 1, it posts id_baca and the status to updateReadStatus. A successful reply
 * restarts reader.readTimer. An error shows an authentication snackbar and broadcasts
 * BROADCAST_LOGOUT.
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

public final class ReadingPingTimer extends CountDownTimer {
    public final Reader reader;
    public ReadingPingTimer(Reader reader) {
        // Counts down 60000 ms with 1000 ms ticks; the ticks do nothing, and only the finish
        // matters.
        super(60000, 1000);
        this.reader = reader;
    }
    @Override
    public final void onTick(long millisUntilFinished) {
        
    }
    @Override
    public final void onFinish() {
        // Any other status, such as the 0 set by SessionTimeoutTimer, sends nothing and does not
        // restart readTimer.
        if(this.reader.readingStatus == 1) {

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("id_baca", this.reader.readId);
            builder.add("status", String.valueOf(this.reader.readingStatus));
            FormBody params = builder.build();
            this.reader.apiClient.postJson("https://readlib.example/api/wl/updateReadStatus", params, new AppStorageHelper.ResponseListener() {
                @Override
                public final void onSuccess(final JSONObject response) {
                    try {
                        // Restarted only after a successful reply, so a failed request leaves
                        // readTimer stopped.
                        ReadingPingTimer.this.reader.readTimer.start();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public final void onError(final JSONObject response) {
                    Snackbar.make(ReadingPingTimer.this.reader.mainContainer, ReadingPingTimer.this.reader.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(ReadingPingTimer.this.reader.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                }
            }, null);
        }
    }
}
