/*
 * Declares the custom permission name used for JPush message delivery.
 */
package com.brarozo.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.brarozo.activity.permission.JPUSH_MESSAGE";
    }
}
