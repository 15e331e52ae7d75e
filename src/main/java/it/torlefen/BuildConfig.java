package it.torlefen;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "it.torlefen";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "8.3.4";
    public static final int VERSION_CODE = 84;
}
