/*
 * Mutable holder: values starts null and pendingProviders starts empty, and neither field has
 * locking of its own.
 */
package app.components;

import inject.ValueProvider;

import java.util.ArrayList;
import java.util.List;

/** Values of a set of providers; until values exists, providers wait in pendingProviders. */
public final class ProviderCollection {
    public List<Object> values;
    public final List<ValueProvider<?>> pendingProviders = new ArrayList<>();
}
