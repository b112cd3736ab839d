/*
 * Declares the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.norretix.food2.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norretix.food2.google.permission.C2D_MESSAGE";
    }
}
