/*
 * fetchApps runs one background thread per call: it reads the URL and stores the raw body in
 * preferences before parsing. When the JSON's status is true, it updates the shared account and
 * privacy links and parses the data array into AppInfo objects. Whatever the outcome, the result
 * goes to the activity on the main thread with isExit, so the caller knows which list it got.
 */
package loader;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import model.AppInfo;
import util.AppConfig;

/**
 * Fetches a promoted-app list from the promotion server and caches its JSON: "exit_json" for the
 * exit list, "splash_json" for the splash list.
 */
public class AppDataLoader {

    public interface AppListListener {
        void onAppsLoaded(ArrayList<AppInfo> appInfoList, boolean isExit);
    }

    /**
     * Reads url off the main thread, then calls the activity back on the main thread, with null
     * when the fetch or the parse failed.
     */
    public <T extends Activity & AppListListener> void fetchApps(final T activity, final String url, final boolean isExit) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on any failure or when status is false, so the listener can tell a
                // failed load from an empty list.
                ArrayList<AppInfo> apps = null;
                try {
                    String response = read(url);
                    AppConfig.putPreference(activity, isExit ? "exit_json" : "splash_json", response);
                    JSONObject mainObj = new JSONObject(response);
                    if (mainObj.getBoolean("status")) {
                        // optString gives an empty string for a missing key, so an absent or empty
                        // link keeps the earlier value.
                        if (!TextUtils.isEmpty(mainObj.optString("ac_link"))) {
                            AppConfig.accountLink = mainObj.optString("ac_link");
                        }
                        if (!TextUtils.isEmpty(mainObj.optString("privacy_link"))) {
                            AppConfig.privacyLink = mainObj.optString("privacy_link");
                        }
                        apps = parseApps(mainObj.getJSONArray("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<AppInfo> result = apps;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onAppsLoaded(result, isExit);
                    }
                });
            }
        }).start();
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A 4xx or 5xx reply makes getInputStream throw, so it reaches fetchApps as a failure;
        // finally disconnects in every case.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are in, so a multi-byte character split across two
            // 4096-byte reads still comes out whole.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Throws on the first entry that lacks name or link, which drops the whole list; an empty
     * array gives an empty list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray data) throws JSONException {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject app = data.getJSONObject(i);
            apps.add(new AppInfo(app.getString("name"), app.getString("link")));
        }
        return apps;
    }
}
