/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.zenmerex.usemap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenmerex.usemap.permission.C2D_MESSAGE";
    }
}
