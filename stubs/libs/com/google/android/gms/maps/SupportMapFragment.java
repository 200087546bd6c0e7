// Stand-in for com.google.android.gms.maps.SupportMapFragment on the support library: the served
// play-services-maps 17.0.0 has it on AndroidX. This class replaces the AAR's (javac's output
// overwrites it). A map is a renderer and is not rebuilt: the fragment shows an empty view, and
// since a GoogleMap cannot be made outside the library, getMapAsync never calls back.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
    }
}
