/*
 * Declares this package's custom permission names as string constants for code to reference.
 */
package com.quareVel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quareVel.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.quareVel.MAPS_RECEIVE";
    }
}
