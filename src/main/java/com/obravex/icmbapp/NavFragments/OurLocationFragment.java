/*
 * Shows a fixed postal address and a map centred on one fixed coordinate with a titled marker. The
 * navigate button sends the same coordinate to the maps app through a geo URI. The MapView gets
 * onCreate and an immediate onResume in onCreateView, and after that the fragment's lifecycle
 * callbacks keep forwarding to it.
 */
package com.obravex.icmbapp.NavFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obravex.icmbapp.R;

public class OurLocationFragment extends Fragment
{

    // Key variable declaration
    TextView address;
    Button navigate;

    GoogleMap map;
    MapView mapView;
    /**
     * The geo URI in the click handler repeats these numbers as text, so both places must change
     * together.
     */
    Double latitude = 13.156757937156693, longitude = -61.22127402520728;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_our_location, container, false);

        // Key variable initialization
        address = rootview.findViewById(R.id.address);
        navigate = rootview.findViewById(R.id.navigate);

        // Loading map
        mapView = rootview.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;
                // The map field is assigned just above, so it is non-null when updateMapByLocation
                // uses it.
                updateMapByLocation(latitude, longitude);
            }
        });

        address.setText("Suite 100, Sample Business Centre\nSample Town, P.O. Box 0000\n" +
                "Sample City,Sample Country");


        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The geo URI's q part holds latitude,longitude followed by a marker label in
                // parentheses.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=13.156757937156693,-61.22127402520728(SampleFirm)");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to that one maps app instead of letting any map
                // handler answer.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        return rootview;
    }

    // The map view follows this fragment's life, so it pauses, resumes and frees its resources with it.
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Teardown calls reach the map before super, while resume calls reach it after super.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void updateMapByLocation(Double latitude, Double longitude) {
        // Updating Map location
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom 16 shows street-level detail around the marker.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title("SampleFirm");
        map.addMarker(options);
    }
}
