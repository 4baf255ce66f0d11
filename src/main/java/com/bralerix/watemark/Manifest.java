/*
 * Declares one custom permission name as a constant string.
 */
package com.bralerix.watemark;

public final class Manifest {

    public static final class permission {
        public static final String TT_PANGOLIN = "com.bralerix.watemark.openadsdk.permission.TT_PANGOLIN";
    }
}
