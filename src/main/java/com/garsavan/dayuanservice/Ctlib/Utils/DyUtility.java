/*
 * Static helpers for string checks, a push app key read from manifest meta-data, device
 * identifiers, storage in the private preference file "dy", a date-based request token, and bitmap
 * encoding and thumbnailing. getUuid picks between a MAC-plus-random id and a UUID built from
 * telephony and Android ids according to isDebugVersion, which isUuidExpired also consults. Each
 * preference helper opens the same "dy" file and writes with commit, so a stored value is written
 * synchronously before the call returns; a null Context makes them return a fallback without
 * touching storage.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DyUtility {

    // Six-digit random number string
    private static String getRandom() {
        // Math.random() is below 1, so this lies in 0..999999; values under 100000 are lifted,
        // e.g. 42 becomes 100042, keeping six digits.
        int nRamdom = (int) (Math.random() * 1E06);
        if (nRamdom < 100000) {
            nRamdom += 100000;
        }
        return String.valueOf(nRamdom);
    }

    public static boolean isEmpty(String s) {
        // trim drops leading and trailing characters up to space, so a string of blanks counts as
        // empty, just as null and "" do.
        return null == s || 0 == s.length() || 0 == s.trim().length();
    }

    public static boolean isValidTagAndAlias(String s) {
        // Accepts CJK ideographs in the given range, ASCII digits and letters, underscore and
        // hyphen; {0,} lets the empty string match, and a null argument throws in matcher.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static final String KEY_APP_KEY = "JPUSH_APPKEY";

    /**
     * Returns the meta-data value under KEY_APP_KEY only when it is exactly 24 characters; a
     * missing value, any other length or an unknown package all give null.
     */
    public static String getAppKey(Context context) {
        Bundle metaData = null;
        String appKey = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai)
                metaData = ai.metaData;
            if (null != metaData) {
                appKey = metaData.getString(KEY_APP_KEY);
                if ((null == appKey) || appKey.length() != 24) {
                    appKey = null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return appKey;
    }

    private static final String DEFAULT_LOCAL_MAC_ADDRESS = "101010101010";

    private static String getLocalMacAddress(Context ctx) {
        // Starting from the default means a missing WifiManager, connection info or MAC still
        // yields 12 characters; a colon-separated MAC loses its colons and gives 12 hex characters
        // too.
        String strLocalMacAddress = DEFAULT_LOCAL_MAC_ADDRESS;
        WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        if(wifi != null ){
            WifiInfo info = wifi.getConnectionInfo();
            if(info != null && info.getMacAddress() != null) {
                strLocalMacAddress =  info.getMacAddress().replaceAll(":", "");
            }
        }
        return strLocalMacAddress;
    }

    public static String getRandomUuid(Context ctx){
        // Twelve MAC characters followed by six random digits, 18 in all; the suffix is drawn anew
        // on each call.
        return getLocalMacAddress(ctx) + getRandom();
    }


    public static String getStaticUuid(Context ctx){
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId;
        tmDevice = tm.getDeviceId();
        // Each missing source becomes "0" so hashCode never sees null; "0".hashCode() is 48.
        if(tmDevice == null)
            tmDevice = "0";

        tmSerial = tm.getSimSerialNumber();
        if(tmSerial == null)
            tmSerial = "0";

        androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId == null)
            androidId = "0";

        // The high 64 bits come from the Android id hash, the low 64 from the device id hash
        // shifted into the upper 32 bits and OR-ed with the SIM serial hash, so equal inputs give
        // the same UUID on every call.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId;
    }

    public static String getUuid(Context ctx){
        // The debug branch uses the random MAC-based id; otherwise the repeatable telephony-based
        // UUID is returned.
        return isDebugVersion()? getRandomUuid(ctx):getStaticUuid(ctx);
    }

    public static boolean isUuidExpired(String Uuid){
        // Outside debug, true when the first 12 characters equal the default MAC, which marks an
        // id built by getRandomUuid without a real MAC; a null or shorter string throws.
        return isDebugVersion()?false:Uuid.substring(0, DEFAULT_LOCAL_MAC_ADDRESS.length()).equals(DEFAULT_LOCAL_MAC_ADDRESS);
    }

    /**
     * The returned value echoes strValue whatever commit returns, or is "" for a null Context.
     */
    public static String saveSharedPreferencesString(String strKey, String strValue, Context ctx){
        if(ctx == null){
            return "";
        }else {
            SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dy",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(strKey, strValue);
            editor.commit();
            return strValue;
        }
    }

    public static String loadSharedPreferencesString(String strKey, Context ctx){
        if(ctx == null){
            return "";
        }else {
            SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dy",
                    Context.MODE_PRIVATE);

            // An absent key reads as "", the same as the null-Context result, so callers cannot
            // tell the two apart.
            String name = mySharedPreferences.getString(strKey,"");
            return name;
        }
    }

    public static Boolean saveSharedPreferencesBoolean(String strKey, boolean bValue, Context ctx){
        if(ctx == null){
            return false;
        }else {
            SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dy",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(strKey, bValue);
            editor.commit();
            return bValue;
        }
    }

    /**
     * A null Context returns false rather than bDefault; otherwise an absent key yields bDefault.
     */
    public static Boolean loadSharedPreferencesBoolean(String strKey, boolean bDefault, Context ctx){
        if(ctx == null){
            return false;
        }else {
            SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dy",
                    Context.MODE_PRIVATE);

            Boolean b  =mySharedPreferences.getBoolean(strKey, bDefault);
            return b;
        }
    }

    public static String getTime(){
        // yy-MM-dd gives a two-digit year, month and day joined by hyphens in the default time
        // zone, so the value changes at local midnight.
        SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
        String date = df.format(new Date());
        return date;
    }

    private static final String DEFAULT_TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";

    /**
     * Concatenates the login token, the fixed salt and the date string in that order before
     * hashing; a null argument becomes the text "null" in the concatenation.
     */
    public static String generateToken(String loginToke, String date){
        String unencryptedToken = loginToke + DEFAULT_TOKEN_SALT + date;
        String token = DyEncrypt.Md5(unencryptedToken);
        return token;
    }

    /**
     * Target size used by convertPng2Bmp for thumbnails.
     */
    public static final int THUMB_WIDTH = 64;
    public static final int THUMB_HEIGHT = 64;

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Recycling afterwards works because the bytes are already in the stream, but the caller
        // must not use bmp again when needRecycle is true.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes one key with commit; returns true for any non-null Context, false only for a null
     * one.
     */
    public static Boolean clearSharedPreferencesString(String strKey, Context ctx){
        if(ctx == null){
            return false;
        }else {
            SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dy",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.remove(strKey);
            editor.commit();
            return true;
        }
    }

    /**
     * Clears all keys in the "dy" file in one commit.
     */
    public static Boolean clearSharedPreferencesAll(Context ctx){
        if(ctx == null){
            return false;
        }else {
            SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dy",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.clear();
            editor.commit();
            return true;
        }
    }

    public static Bitmap convertPng2Bmp(InputStream input){
        // decodeStream returns null for data it cannot decode, and createScaledBitmap then fails.
        Bitmap bmp = BitmapFactory.decodeStream(input);
        // Scaled to exactly 64x64 regardless of aspect ratio. The source is recycled unless it
        // already is 64x64, in which case it is returned as the thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true);
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        return thumbBmp;
    }

    /**
     * Compares two fixed strings, so the result is the same on every call.
     */
    public static boolean isReleasedVersion(){
        return "service.example".equals("service.example");
    }

    /**
     * Compares two different fixed strings and so returns false on every call; getUuid and
     * isUuidExpired branch on it.
     */
    public static boolean isDebugVersion(){
        return "service.example".equals("203.0.113.10");
    }
}
