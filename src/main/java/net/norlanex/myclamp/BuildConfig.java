package net.norlanex.myclamp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.norlanex.myclamp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.6.0";
}
