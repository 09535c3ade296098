/*
 * Exposes one permission-name string constant through the nested permission class.
 */
package com.zenvetro.ahbr.gp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.eglsgame.template.permission.C2D_MESSAGE";
    }
}
