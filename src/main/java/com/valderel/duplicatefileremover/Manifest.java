/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.valderel.duplicatefileremover;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valderel.duplicatefileremover.permission.C2D_MESSAGE";
    }

}
