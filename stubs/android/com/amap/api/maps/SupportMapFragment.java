/*
 * Stand-in for the AMap maps SDK's SupportMapFragment: a support Fragment that shows its AMap.
 * The AMap exists from construction, so getMap() answers as soon as the layout is inflated.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final AMap mMap = new AMap();

    public SupportMapFragment() {
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMap.createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap.destroyView();
    }
}
