/**
 * Automatically generated file. DO NOT MODIFY
 */
package id.weldelin.kbk1911494;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "id.weldelin.kbk1911494";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "5.0.0";
}
