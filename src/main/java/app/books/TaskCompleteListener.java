/*
 * Completion callback for a Play services task that logs the profile owner out through
 * ProfileFragment.logout. It does so whether the task succeeded or failed, since the result is
 * never checked.
 */
package app.books;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Notifies the profile fragment when the task completes
public final class TaskCompleteListener implements OnCompleteListener<Void> {

    public final ProfileFragment owner;

    public TaskCompleteListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<Void> task) {
        ProfileFragment.logout(owner);
    }
}
