/*
 * Builds two tabs, one running MemberActivity and one running SpaceActivity, and opens the tab
 * named by the EXTRA_TAB extra. callPhonePermissionAsk and openMapPermissionAsk park their target
 * in fields and ask for permissions. onRequestPermissionsResult then dials or opens a route only
 * if every permission was granted. openRoute waits for a GPS fix through GPSLocation before
 * opening a directions page.
 */
package gov.jalbera.nhsag2020;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TabHost;

import androidx.core.app.ActivityCompat;

import gov.jalbera.nhsag2020.Activity.MemberActivity;
import gov.jalbera.nhsag2020.Space.SpaceActivity;

/**
 * Hosts the member area and the venue list as tabs, and asks for the permissions that the venue
 * actions need.
 */
public class MainTabActivity extends TabActivity {
    public static final String EXTRA_TAB = "tab";
    public static final int TAB_MEMBER = 0;
    public static final int TAB_SPACE = 1;
    /**
     * These request codes tell onRequestPermissionsResult which pending action to run.
     */
    private static final int REQUEST_CALL = 1;
    private static final int REQUEST_MAP = 2;

    /**
     * Hold the target across the asynchronous permission round trip; a second ask before the
     * answer overwrites them.
     */
    private String pendingPhone = null;
    private float pendingLat, pendingLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("member").setIndicator(new ViewTab(this, null).getView())
                .setContent(new Intent(this, MemberActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("space").setIndicator(new ViewTab(this, null).getView())
                .setContent(new Intent(this, SpaceActivity.class)));
        // Falls back to the member tab when the extra is missing.
        tabHost.setCurrentTab(getIntent().getIntExtra(EXTRA_TAB, TAB_MEMBER));
    }

    public void callPhonePermissionAsk(String phone) {
        pendingPhone = phone;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
    }

    public void openMapPermissionAsk(float lat, float lon) {
        pendingLat = lat;
        pendingLon = lon;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_MAP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial cancels the pending action. An empty result, which arrives when the request
        // is interrupted, cancels it as well.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        if (grantResults.length == 0)
            return;
        if (requestCode == REQUEST_CALL)
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pendingPhone)));
        else if (requestCode == REQUEST_MAP)
            openRoute(pendingLat, pendingLon);
    }

    /**
     * Finds the user's position, then opens the route from it to (toLat, toLon).
     */
    private void openRoute(final float toLat, final float toLon) {
        GPSLocation location = new GPSLocation(this, false);
        if (!location.isOpenGPS()) {
            // With GPS off the user is sent to the location settings and no route opens, so the
            // user has to ask again afterwards.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }
        location.setCallback(new GPSLocation.onGPSCallback() {
            public void onLocation(Location location) {
                // %f prints six decimals, e.g. latitude 25.5 becomes 25.500000. The fix is the
                // start and the venue is the destination.
                String map = String.format("http://maps.google.com/maps?f=d&saddr=%f,%f&daddr=%f,%f&hl=tw",
                        location.getLatitude(), location.getLongitude(), toLat, toLon);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map)));
            }

            public void notFoundLocation() {
                // A null text1 leaves only the positive button.
                Constants.ErrorAlertDialog(MainTabActivity.this, "提示", "找不到定位，請稍後再試", null, "確定", null, null).show();
            }
        });
        location.StartLocation();
    }
}
