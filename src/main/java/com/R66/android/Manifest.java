/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.R66.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cyvelio.magicearth.permission.C2D_MESSAGE";
    }
}
