/*
 * Keeps the screen it was built for and, on every broadcast, calls that screen's reload method
 * chosen by its type; the context passed to onReceive is not used.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotra.musicmedia.splashexit.activity.ExitActivity;
import com.pelnotra.musicmedia.splashexit.activity.SecondSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.ThirdSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.TodayAppsActivity;

/**
 * Reloads the registering screen's lists, or its native ad, on each connectivity broadcast. The
 * sticky broadcast delivered at registration makes the first load.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final Context screen;

    public ConnectivityReceiver(Context screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A screen of none of these types makes the broadcast do nothing.
        if (screen instanceof ExitActivity) {
            ((ExitActivity) screen).loadAppLists();
        } else if (screen instanceof SecondSplashActivity) {
            ((SecondSplashActivity) screen).loadApps();
        } else if (screen instanceof TodayAppsActivity) {
            ((TodayAppsActivity) screen).loadApps();
        } else if (screen instanceof ThirdSplashActivity) {
            ((ThirdSplashActivity) screen).loadNativeAds();
        }
    }
}
