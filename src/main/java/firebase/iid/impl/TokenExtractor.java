/*
 * Stateless singleton continuation that unwraps a finished task's TokenResult into its token
 * string. A failed task rethrows from getResult.
 */
package firebase.iid.impl;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class TokenExtractor implements Continuation {
    public static final TokenExtractor INSTANCE = new TokenExtractor();

    @Override
    public final Object then(Task task) {
        return ((TokenResult) task.getResult()).getToken();
    }
}
