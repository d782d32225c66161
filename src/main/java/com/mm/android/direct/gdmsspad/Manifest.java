/*
 * Exposes the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.mm.android.direct.gdmsspad;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mm.android.direct.lunapad.permission.C2D_MESSAGE";
    }
}
