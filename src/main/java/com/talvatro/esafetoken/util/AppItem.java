/*
 * Immutable holder for one parsed app entry; every value stays the raw attribute text, so callers
 * must parse numeric fields such as the OTP length themselves.
 */
package com.talvatro.esafetoken.util;

/**
 * One app of the GetAppList reply (see AppListHandler for the attribute each getter reads).
 */
public final class AppItem
{
    /**
     * Each field is null when its attribute is missing from the item element, since
     * Attributes.getValue returns null then.
     */
    private final String seedType, appId, appName, otpLength, otpType, picUrl, keyType, counter;

    /**
     * Package-private, so only classes in this package, such as AppListHandler, create items.
     */
    AppItem( String seedType, String appId, String appName, String otpLength, String otpType,
             String picUrl, String keyType, String counter )
    {
        this.seedType = seedType;
        this.appId = appId;
        this.appName = appName;
        this.otpLength = otpLength;
        this.otpType = otpType;
        this.picUrl = picUrl;
        this.keyType = keyType;
        this.counter = counter;
    }

    // SEED_TYPE
    public String getSeedType()
    {
        return seedType;
    }

    // APP_ID
    public String getAppId()
    {
        return appId;
    }

    // APP_NAME
    public String getAppName()
    {
        return appName;
    }

    // OTP_LENGTH
    public String getOtpLength()
    {
        return otpLength;
    }

    // OTP_TYPE
    public String getOtpType()
    {
        return otpType;
    }

    // icon path under /sotpcms
    public String getPicUrl()
    {
        return picUrl;
    }

    // KEY_TYPE
    public String getKeyType()
    {
        return keyType;
    }

    // COUNTER
    public String getCounter()
    {
        return counter;
    }
}
