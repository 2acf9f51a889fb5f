// Stand-in for Play services' minified precondition helpers; hands on to basement's Preconditions.
package com.google.android.gms.common.internal;

public final class p_2 {
    public static <T> T h(T reference) {
        return Preconditions.checkNotNull(reference);
    }

    public static String d(String string) {
        return Preconditions.checkNotEmpty(string);
    }
}
