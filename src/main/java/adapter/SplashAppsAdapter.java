/*
 * Another AppListAdapter with no changes of its own, so rows bind and open links exactly as there.
 */
package adapter;

import android.content.Context;

import java.util.ArrayList;

import model.AppInfo;

/**
 * ExitActivity's row of splash apps: the same items as AppListAdapter.
 */
public class SplashAppsAdapter extends AppListAdapter {

    public SplashAppsAdapter(Context context, ArrayList<AppInfo> apps) {
        super(context, apps);
    }
}
