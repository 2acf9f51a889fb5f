// Stand-in for the instance-ID SDK's component registrar: builds its components from the lookup.
package com.google.firebase.iid;

import app.firebase.AppInstance;
import component.DependencyLookup;
import firebase.iid.impl.IidExecutorFactory;
import token.TokenEvents;

public final class Registrar {
    public static FirebaseInstanceId _lambda$getComponents$0$Registrar(DependencyLookup lookup) {
        return new FirebaseInstanceId((AppInstance) lookup.get(AppInstance.class), IidExecutorFactory.createExecutor());
    }

    public static TokenEvents _lambda$getComponents$1$Registrar(DependencyLookup lookup) {
        return new TokenEvents((FirebaseInstanceId) lookup.get(FirebaseInstanceId.class));
    }
}
