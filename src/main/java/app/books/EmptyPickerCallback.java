/*
 * Receives an activity result and ignores it, for launches whose outcome needs no handling.
 */
package app.books;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class EmptyPickerCallback implements ActivityResultCallback<ActivityResult> {
    @Override
    public void onActivityResult(ActivityResult result) {
        // The result is not used.
    }
}
