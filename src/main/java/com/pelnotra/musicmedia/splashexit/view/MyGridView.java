/*
 * Behaves exactly as GridView; only the constructor used when inflating from XML attributes is
 * provided.
 */
package com.pelnotra.musicmedia.splashexit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of TodayAppsActivity's layout.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
