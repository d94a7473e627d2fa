package callbacks;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.utilities.TokenCallback;

import okhttp3.FormBody;

/**
 * Sends the messaging token fetched by Main to the server, as WeldelinMessagingService.onNewToken
 * does for a new token; a failed fetch is only logged.
 */
public final class FirebaseTokenListener implements OnCompleteListener<String> {
    public final Main activity;

    public FirebaseTokenListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // A failed fetch leaves the token the server holds unchanged, and nothing here retries it.
        if (!task.isSuccessful()) {
            Log.w("[READER]", "FIREBASE TOKEN FAILED", task.getException());
            return;
        }

        // The result is read only after the success check, because getResult on a failed task
        // throws.
        FormBody formBody = new FormBody.Builder().add("token", task.getResult()).build();

        activity.api.postJson("https://library.example/api/wl/updateFirebaseToken", formBody, new TokenCallback(), null);
    }
}
