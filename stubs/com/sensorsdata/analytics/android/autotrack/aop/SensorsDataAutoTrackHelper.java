// Stand-in for Sensors Analytics auto-track (com.sensorsdata, not served). Records nothing.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.view.View;

/**
 * Each hook ignores all its arguments, while the SDK's would report the view or tap as an event.
 */
public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackDrawerOpened(View view) {
    }

    public static void trackDialog(android.content.DialogInterface dialog, int which) {
    }

    public static void trackRadioGroup(android.widget.RadioGroup group, int checkedId) {
    }

    public static void trackListView(android.widget.AdapterView<?> adapterView, View view, int position) {
    }

    public static void trackTabLayoutSelected(Object listener, Object tab) {
    }

    public static void trackExpandableListViewOnGroupClick(android.widget.ExpandableListView listView, View view, int groupPosition) {
    }

    public static void trackExpandableListViewOnChildClick(android.widget.ExpandableListView listView, View view, int groupPosition, int childPosition) {
    }
}
