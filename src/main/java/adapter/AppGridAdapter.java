/*
 * Adapts a shared AppInfo list for a GridView, showing each entry's name in an ad_item_app cell;
 * clicks are left to whoever owns the grid.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.musicmedia.fylmusicplayer.R;

import java.util.ArrayList;

import model.AppInfo;

/**
 * Promoted apps by name for a GridView; the activity handles the taps.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference from the constructor, so changes the caller makes to this list show once
     * the grid next asks for its count and views.
     */
    private final ArrayList<AppInfo> apps;

    public AppGridAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the grid offers no recycled cell; a recycled cell keeps its layout
        // and just gets the new name below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ad_item_app, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.app_name)).setText(apps.get(position).getName());
        return convertView;
    }
}
