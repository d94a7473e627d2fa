/*
 * Accepts an activity result and does nothing with it, so a launch that uses it gets no follow-up.
 */
package app.books;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class EmptyResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public void onActivityResult(ActivityResult result) {
        // The camera result is not used.
    }
}
