package jp.cytatix.pocolondungeons;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.cytatix.pocolondungeons";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "schemeRelease";
    public static final int VERSION_CODE = 494;
    public static final String VERSION_NAME = "11.8.1";
}
