/*
 * Counts the latch down once for every finished task it is attached to, whether the task
 * succeeded, failed or was cancelled.
 */
package firebase.iid.impl;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

public final class CountDownListener implements OnCompleteListener {
    public final CountDownLatch latch;

    public CountDownListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void onComplete(Task task) {
        this.latch.countDown();
    }
}
