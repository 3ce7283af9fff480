/*
 * Declares a string constant naming a custom permission of this package.
 */
package com.mivitec.app.MultiTimer;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.mivitec.app.MultiTimer.permission.C2D_MESSAGE";
    }
}
