package app.books;

// Notifies the profile fragment when the task completes
public final class TaskCompleteListener implements m4.c_2<Void> {

    public final ProfileFragment owner;

    public TaskCompleteListener(ProfileFragment owner) {
        this.owner = owner;
    }

    /**
     * The task result is ignored; completion alone triggers the profile fragment's handler.
     */
    @Override
    public void b(m4.g_2<Void> task) {
        ProfileFragment.handleTaskComplete(owner);
    }
}
