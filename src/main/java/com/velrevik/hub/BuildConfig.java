package com.velrevik.hub;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.velrevik.hub";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String FLAVOR = "direct";

    public static final boolean SELF_UPDATE = true;

    public static final int VERSION_CODE = 79;

    public static final String VERSION_NAME = "0.1.79";
}
