package com.selmenia.firegate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selmenia.firegate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "firegate";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "2.03";
  public static final int book_id = 27;
}
