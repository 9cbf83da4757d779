/*
 * Holds the permission name required of senders of the login broadcast.
 */
package com.selnovia.download;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selnovia.download.permission.C2D_MESSAGE";
    }
}
