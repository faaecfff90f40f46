package holder;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Holds a task that its owner completes later.
 */
public final class TaskHolder {
    public final TaskCompletionSource<Object> task = new TaskCompletionSource<>();
}
