package com.alsavo.usend;

public final class Manifest {
    public static final class permission {
        /**
         * A custom permission name scoped to the com.alsavo.usend package prefix.
         */
        public static final java.lang.String JPUSH_MESSAGE="com.alsavo.usend.permission.JPUSH_MESSAGE";
    };
}
