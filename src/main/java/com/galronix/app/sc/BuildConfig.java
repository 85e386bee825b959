package com.galronix.app.sc;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.galronix.app.sc";
  
  public static final String BUILD_TYPE = "release";
  
  public static final boolean DEBUG = false;
  
  public static final String FLAVOR = "eav";
  
  public static final String SERVER_TYPE = "eav";
  
  public static final int VERSION_CODE = 102002107;
  
  public static final String VERSION_NAME = "1.2.22";
  
  public static final String VERSION_TYPE = "5";
}
