/*
 * Adds nothing to AppListAdapter: a separate type with the same constructor, binding and tap
 * handling.
 */
package adapter;

import android.content.Context;

import java.util.ArrayList;

import model.AppInfo;

/**
 * ExitActivity's grid of exit apps: the same items as AppListAdapter.
 */
public class MoreAppsAdapter extends AppListAdapter {

    public MoreAppsAdapter(Context context, ArrayList<AppInfo> apps) {
        super(context, apps);
    }
}
