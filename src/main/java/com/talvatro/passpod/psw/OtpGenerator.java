/*
 * Singleton that produces the current one-time code for the cached app id, recomputing it at most
 * once per wall-clock minute unless forceRefresh is set. On a recompute it reads the stored token
 * data and drift for that app, decrypts the data into a seed and digests it with the minute count
 * minus the drift. The last code and its minute stay in the instance, so repeated calls within one
 * minute, such as the views' once-a-second refreshes, return the cached string.
 */
package com.talvatro.passpod.psw;

import android.app.Activity;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.esafetoken.util.Logger;
import com.talvatro.passpod.crypto.PasspodCrypto;

public final class OtpGenerator {

    private static OtpGenerator instance = null;


    /** 上次生成的口令 */
    private String lastToken;

    /**
     * 是否刷新
     */
    public static boolean forceRefresh = false;
    private String logTag = "Esafe";
    /** 应用口令生成器 */
    private PasspodCrypto seedCodec = new PasspodCrypto();
    private DatabaseHelper tokenSource;
    /** 分钟对应的秒，0~59 */
    private int secondOfMinute = 60;
    /** 上次生成口令时的分钟数 */
    private long _lastMinute = 0;

    /**
     * Created lazily under the class lock, so every caller shares one cache.
     */
    public static synchronized OtpGenerator getInstance() {
        if (instance == null) {
            instance = new OtpGenerator();
        }
        return instance;
    }

    /**
     * Seconds within the current minute from the epoch clock: 125,000 ms gives 125 % 60 = 5. Until
     * the first call the stored value is 60.
     */
    public final int currentSecond() {
        long currentTimeMillis = System.currentTimeMillis();
        secondOfMinute = (int) (currentTimeMillis / 1000 % 60);
        return secondOfMinute;
    }

    public final String generateOtp(Activity activity) {
        String appId = AppConstants.cachedAppId;
        // Created on the first call from that activity and reused afterwards, even when later
        // calls pass a different activity.
        if (tokenSource == null) {
            tokenSource = new DatabaseHelper(activity);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Minute index since the epoch; _lastMinute starts at 0, so the first call recomputes. A
        // set forceRefresh bypasses the cache and is cleared before recomputing.
        if (_lastMinute == currentTimeMillis / (1000 * 60) && !forceRefresh) {
            // 没到更新口令的时间，返回前一次
            // 本次口令与上次口令相同
            return lastToken;
        }
        else if (forceRefresh) {
            forceRefresh = false;
            // 从应用取回口令数据：应用口令+偏移
            String tokenData = tokenSource.getTokenDataByAppId(appId);

            Logger.log(logTag, "当前的appid为" + appId);

            // Drift is stored as text; a value Long.parseLong rejects throws NumberFormatException
            // out of this method.
            long offset = Long.parseLong(tokenSource.getTokenDriftByAppId(appId));
            // 将动态口令生成种子转换成字节数组
            byte[] seed = PasspodCrypto.decrypt(tokenData);
            Logger.log(logTag, "口令生成取到的种子seed为" + seed);

            // 获取分钟数
            _lastMinute = currentTimeMillis / (1000 * 60);
            // 生成当前的口令
            String otp = PasspodCrypto.digest(seed, (_lastMinute - offset));
            // Worked case: at 150,000 ms the minute is 2, and with drift 1 the digest gets 1;
            // lastToken then holds the result until the minute changes.
            lastToken = otp;
            return otp;
        }
        else {
            // Reached when the minute has changed; repeats the same lookup and digest as the
            // forced path.
            forceRefresh = false;
            // 从应用取回口令数据：应用口令+偏移
            String tokenData = tokenSource.getTokenDataByAppId(appId);
            Logger.log(logTag, "当前的appid为" + appId);
            long offset = Long.parseLong(tokenSource.getTokenDriftByAppId(appId));
            // 将动态口令生成种子转换成字节数组
            byte[] seed = PasspodCrypto.decrypt(tokenData);
            Logger.log(logTag, "口令生成取到的种子seed为" + seed);
            // 获取分钟数
            _lastMinute = currentTimeMillis / (1000 * 60);
            // 生成当前的口令
            String otp = PasspodCrypto.digest(seed, (_lastMinute - offset));
            lastToken = otp;
            return otp;
        }

    }
}
