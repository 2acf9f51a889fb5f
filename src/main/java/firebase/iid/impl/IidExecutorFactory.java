/*
 * Singleton component creator that delegates creation to the registrar's second component lambda.
 * It also offers a factory for a labelled executor used for instance-id work.
 */
package firebase.iid.impl;

import com.google.firebase.iid.Registrar;

import component.ComponentCreator;
import component.DependencyLookup;
import threads.LabeledThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class IidExecutorFactory implements ComponentCreator {
    public static final IidExecutorFactory INSTANCE = new IidExecutorFactory();

    /**
     * Core size 0, maximum 1 and an unbounded queue mean tasks run one at a time on at most one
     * thread, which ends after 30 idle seconds.
     */
    public static ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new LabeledThreadFactory("firebase-iid-executor"));
    }

    @Override
    public Object create(DependencyLookup lookup) {
        return Registrar._lambda$getComponents$1$Registrar(lookup);
    }
}
