// Stand-in for com.google.android.gms.maps.MapView (replaces the AAR's class, as SupportMapFragment
// does): a map is a renderer and is not rebuilt. The view draws nothing; getMapAsync hands out a
// GoogleMap over SupportMapFragment's plain delegate; the lifecycle calls do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = SupportMapFragment.newMap();
        }
        SupportMapFragment.hand(map, callback);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
