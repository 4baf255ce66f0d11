package com.bralerix.watemark.base;

/**
 * APP_ID and APP_SECRET belong together; change both at once.
 */
public class Constants {
    // appid (应用唯一标示)
    public static final String APP_ID = "YOUR_APP_ID";
    // app secret (应用的密钥),与appId 对应
    public static final String APP_SECRET = "YOUR_APP_SECRET";
}
