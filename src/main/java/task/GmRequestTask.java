/*
 * Builds a GET URL from gmUrl with app_name (the first execute argument) and the package, both
 * URL-encoded, and sends it. Failures are printed and swallowed, so the caller learns nothing of
 * the outcome.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import util.AppConfig;

/**
 * The one-time install ping: sends the app's name and package to the promotion server.
 */
public class GmRequestTask extends AsyncTask<String, Void, Void> {

    private final String packageName;

    public GmRequestTask(Context context) {
        // Read in the constructor, so the background thread needs no Context.
        this.packageName = context.getPackageName();
    }

    @Override
    protected Void doInBackground(String... appName) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.gmUrl
                    + "?app_name=" + URLEncoder.encode(appName[0], "UTF-8")
                    + "&package=" + URLEncoder.encode(packageName, "UTF-8")).openConnection();
            // Asking for the response code is what sends the request and waits for the reply; the
            // code itself is discarded.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
