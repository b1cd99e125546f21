/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.bravemex.aap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bravemex.aap.permission.C2D_MESSAGE";
    }
}
