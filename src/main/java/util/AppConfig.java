/*
 * Static state read and written by several screens and by AppDataLoader's background thread. The
 * URLs are non-final, and AppCase repoints them at its own server. The lists start empty and the
 * links null until a load fills them. Preferences live in one private file named after the
 * package.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppInfo;

/**
 * Settings shared by the splash and exit screens: the promotion server's URLs, the lists and links
 * it delivered, and the app's stored preferences.
 */
public class AppConfig {

    // The promotion server; for a try, `python3 -m http.server 8080 -d stubs/promo` serves it here.
    public static final String BASE_URL = "http://localhost:8080/";
    public static String splashUrl = BASE_URL + "splash.json";
    public static String exitUrl = BASE_URL + "exit.json";
    public static String gmUrl = BASE_URL + "gm";

    public static ArrayList<AppInfo> splashApps = new ArrayList<>();
    public static ArrayList<AppInfo> exitApps = new ArrayList<>();
    public static String accountLink;
    public static String privacyLink;
    private static String appName;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPreference(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return getPrefs(context).getString(key, "");
    }

    public static void putPreference(Context context, String key, String value) {
        // apply writes to disk in the background, but the next get in this process already sees
        // the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getFlag(Context context, String key) {
        // A missing flag reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putFlag(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static Typeface getTypeface(Context context) {
        // Builds a new Typeface from the asset on every call; nothing is cached here.
        return Typeface.createFromAsset(context.getAssets(), "teen.ttf");
    }

    public static void setAppName(String name) {
        appName = name;
    }
}
