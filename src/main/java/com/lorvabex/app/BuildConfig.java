package com.lorvabex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorvabex.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.0.19";
  public static final String CATALOG_URL = "https://premium-hub-public-catalog-staging.workers.example/v1/catalog";
  public static final String ANNOUNCEMENT_TOPIC = "premium_hub_announcements";
  public static final String ADMIN_API_URL = "";
  public static final String WEBSITE_URL = "";
  public static final boolean ADMIN_FEATURES = false;
  public static final boolean ADMIN_BROWSER_LOGIN = false;
  public static final boolean NOTIFICATION_SEND_ENABLED = false;
  public static final boolean KINDE_ENABLED = false;
  public static final String KINDE_DOMAIN = "auth.example";
  public static final String KINDE_CLIENT_ID = "";
  public static final String KINDE_REDIRECT_URI = "com.lorvabex.app://auth.example//kinde_callback";
  public static final String KINDE_LOGOUT_URI = "com.lorvabex.app://auth.example//kinde_logoutcallback";
  public static final String KINDE_AUDIENCE = "";
}
