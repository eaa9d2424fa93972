/*
 * Holds the SharedPreferences file name and the key strings used with PrefsHelper, plus the
 * adShown flag, which InterstitialAdManager.showAd sets whenever it shows an interstitial.
 */
package com.zenlavex.videolocker.equalizerplayer.Utils;

public class Constants {

    /**
     * Every PrefsHelper call opens this file, so renaming it orphans all stored values.
     */
    public static String preferenceFileName = "login_preference";

    public static String sortKey = "shorting";
    public static String patternPasswordKey = "patternpassword";

    public static String securityQuestionKey = "SecurityQuesttion";
    public static String securityAnswerKey = "Securityanswer";
    public static String questionSetKey = "isquestionset";

    public static String lastPlayedVideoKey = "lastPlayVideo";

    public static String screenLockKey = "SetScreenLock";
    public static String hiddenVideoLockKey = "SetHiddenVideoLock";
    public static String appLockKey = "SetAppLock";

    public static boolean adShown;

}
