package io.card.payment;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.card.payment";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "";
  public static final String BUILD_TIME = "09/18/2015 16:04:13 +0800";
  public static final String PRODUCT_NAME = "card.io-Android-SDK";
  public static final String PRODUCT_VERSION = "f5067b8-dirty";
}
