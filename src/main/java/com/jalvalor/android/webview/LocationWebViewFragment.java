/*
 * Delays the WebFragment's first page load until a location attempt ends. It asks for fine
 * location permission and, on success, appends the coordinates to the fragment's url before
 * calling the inherited loadInitialUrl. A denied permission or an unavailable location still loads
 * the plain url. The helper is fetched in onAttach, stopped in onPause and released in onDetach.
 */
package com.jalvalor.android.webview;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import app.base.BaseActivity;
import app.core.DefaultBaseComponents;
import loading.DialogConstants;
import location.LocationCallback;
import app.storage.StorageHelper;
import permissions.PermissionListener;

import java.util.ArrayList;

public class LocationWebViewFragment extends WebFragment {
    private StorageHelper locationHelper;

    /**
     * Stores the arguments under "url" and "post_body"; post_body is left out when null.
     */
    public static LocationWebViewFragment newInstance(Uri url, String postBody) {
        LocationWebViewFragment myFragment = new LocationWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url.toString());
        if (postBody != null) {
            args.putString("post_body", postBody);
        }
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Uses request code 233. A grant starts a location fetch, while a denial loads the page
     * without coordinates.
     */
    @Override
    protected void loadInitialUrl() {
        ((BaseActivity) getActivity()).requestAppPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
            233,
            new PermissionListener() {
                @Override
                public void onPermissionsGranted(int requestCode, ArrayList<String> grantedPermissions) {
                    requestLocationUpdate();
                }

                @Override
                public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {
                    // Continue anyway
                    LocationWebViewFragment.super.loadInitialUrl();
                }
            });
    }

    /**
     * Does nothing when the helper is absent, such as before onAttach or after onDetach, and then
     * starts no page load.
     */
    protected void requestLocationUpdate() {
        if (locationHelper != null) {
            locationHelper.fetchLocation(new LocationCallback() {
                @Override
                public void onLocationUnavailable() {
                    // Continue anyway
                    LocationWebViewFragment.super.loadInitialUrl();
                }

                @Override
                public void onLocationReceived(Location location) {
                    // Rewrites the url field before the inherited load reads it. For example, a
                    // url with query a=1 becomes a=1&latitude=37.9&longitude=23.7.
                    Uri uriWithLocation = Uri.parse(url);
                    url = uriWithLocation.buildUpon()
                        .appendQueryParameter("latitude", Double.toString(location.getLatitude()))
                        .appendQueryParameter("longitude", Double.toString(location.getLongitude()))
                        .build()
                        .toString();
                    LocationWebViewFragment.super.loadInitialUrl();
                }

                @Override
                public void onPermissionDenied() {
                    ((BaseActivity) getActivity()).showLoading(DialogConstants.DialogScope.UNKNOWN, di -> {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        locationHelper = DefaultBaseComponents.INSTANCE.getStorageHelper();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
            locationHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
    }
}
