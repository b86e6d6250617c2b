/*
 * Holds the custom permission string constant in a nested permission class.
 */
package com.solvavex.solitaire;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solvavex.mobile.solitaire.gcm.permission.C2D_MESSAGE";
    }
}
