/*
 * Holds the app's own messaging permission name as a constant.
 */
package com.torvevio.eventoride;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.torvevio.eventoride.permission.C2D_MESSAGE";
    }
}
