/*
 * Singleton component creator that passes each dependency lookup to the registrar's first
 * component lambda and returns what it builds.
 */
package firebase.iid.impl;

import com.google.firebase.iid.Registrar;

import component.ComponentCreator;
import component.DependencyLookup;

public final class IidComponentFactory implements ComponentCreator {
    public static final IidComponentFactory INSTANCE = new IidComponentFactory();

    @Override
    public final Object create(DependencyLookup lookup) {
        return Registrar._lambda$getComponents$0$Registrar(lookup);
    }
}
