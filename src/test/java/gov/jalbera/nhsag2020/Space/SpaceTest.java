/*
 * Robolectric tests of the places screen, run against the local TestServer. The server answers
 * /api/place with two places: FULL, and a copy in which every 田徑 becomes 游泳. start() builds
 * MainTabActivity first. list() then builds SpaceActivity with the tab activity as its parent and
 * waits for both rows. menu(), choose() and menuFor() work on the space field, so list() or menu()
 * must run before them. Permissions, the GPS provider and the location fix are set on Robolectric
 * shadows, and started Activity intents are read back one at a time.
 */
package gov.jalbera.nhsag2020.Space;

import static gov.jalbera.nhsag2020.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMListView;

import gov.jalbera.nhsag2020.Custom.CustomWebActivity;
import gov.jalbera.nhsag2020.GPSLocation;
import gov.jalbera.nhsag2020.MainTabActivity;
import gov.jalbera.nhsag2020.R;
import gov.jalbera.nhsag2020.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpaceTest {
    private static final String[] KEYS = {"title", "sport_cate", "position", "address", "phone", "longitude", "latitude",
            "photo", "area", "video", "decoplan", "traffic", "hotel", "meal", "travel", "hospital"};
    private static final String FULL = "{\"title\": \"田徑\", \"sport_cate\": \"競賽\", \"position\": \"田徑場\", \"address\": \"中正路1號\", "
            + "\"phone\": \"021234\", \"longitude\": \"121.5\", \"latitude\": \"25.25\", \"photo\": \"http://p.test/photo\", "
            + "\"area\": \"http://p.test/area\", \"video\": \"http://p.test/video\", \"decoplan\": \"d\", \"traffic\": \"t\", "
            + "\"hotel\": \"h\", \"meal\": \"m\", \"travel\": \"r\", \"hospital\": \"s\"}";
    private TestServer server;
    private MainTabActivity tabs;
    private SpaceActivity space;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        // The replace changes both title and position, giving 游泳 and 游泳場, which is why the menu
        // header expects 競賽 游泳 游泳場.
        server.reply("place", 200, "", "[" + FULL + "," + FULL.replace("田徑", "游泳") + "]");
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    private FMListView list() {
        space = Robolectric.buildActivity(SpaceActivity.class).setup().get();
        // With the tab activity as parent, the permission test can read the requests back from
        // tabs with getLastRequestedPermission.
        shadowOf(space).setParent(tabs);
        FMListView list = space.findViewById(R.id.list_spaces);
        // The places arrive on the server thread, so waitFor keeps idling the main looper until
        // the adapter holds both rows.
        waitFor(() -> list.adapter.getCount() == 2);
        return list;
    }

    private String[] menu() {
        FMListView list = list();
        // Opens the detail of row 1, the 游泳 place, whose option button then shows the menu that is
        // read below.
        list.performItemClick(null, 1, 1);
        top(space).getView().findViewById(R.id.btn_option).performClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        return Arrays.stream(items).map(CharSequence::toString).toArray(String[]::new);
    }

    private void choose(int item) {
        // The menu dialog is gone after a pick, so each choice reopens it from the detail's option
        // button, then idles so the work the pick posts has run.
        top(space).getView().findViewById(R.id.btn_option).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private LocationManager gps(boolean enabled) {
        LocationManager manager = (LocationManager) space.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return manager;
    }

    private void fix(LocationManager manager) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // With this fix the route URL gets saddr=25.500000,121.250000. daddr comes from the
        // place's latitude 25.25 and longitude 121.5, so each value is printed with six decimals,
        // latitude first.
        location.setLatitude(25.5);
        location.setLongitude(121.25);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsPlacesInAlternatingColoursAndATapOpensTheDetail() {
        // A 500 ms server delay keeps the loading dialog up long enough to assert that it shows;
        // running MyTimerTask by hand must then close it.
        server.delayMs = 500;
        space = Robolectric.buildActivity(SpaceActivity.class).setup().get();
        SpaceFragment fragment = (SpaceFragment) top(space);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        fragment.new MyTimerTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // list() builds a fresh SpaceActivity into space, replacing the one above, and waits out
        // the same delay.
        FMListView list = list();
        FrameLayout first = (FrameLayout) list.adapter.getView(0, null, list);
        FrameLayout second = (FrameLayout) list.adapter.getView(1, null, list);
        // Row backgrounds alternate by position: row 0 uses colorSpaceCellWhite and row 1 uses
        // colorSpaceCellOther.
        assertEquals(space.getColor(R.color.colorSpaceCellWhite), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(space.getColor(R.color.colorSpaceCellOther), ((ColorDrawable) second.getBackground()).getColor());
        // These checks expect the row's title view to hold the sport_cate value and its cate view
        // to hold the title value.
        assertEquals("競賽", ((TextView) first.findViewById(R.id.spacecell_txt_title)).getText().toString());
        assertEquals("游泳", ((TextView) second.findViewById(R.id.spacecell_txt_cate)).getText().toString());

        list.performItemClick(second, 1, 1);
        View detail = top(space).getView();
        assertTrue(top(space) instanceof SpaceDetailFragment);
        assertEquals("游泳", ((TextView) detail.findViewById(R.id.spacecell_txt_cate)).getText().toString());
        assertEquals("中正路1號", ((TextView) detail.findViewById(R.id.spacecell_txt_address)).getText().toString());
    }

    @Test
    public void menuActionsCallRouteAndOpenPages() {
        String[] items = menu();
        // Item 0 is a header built from sport_cate, title, position and address. Actions are
        // numbered from 1, so each label's number matches its index.
        assertEquals("競賽項目：競賽 游泳 游泳場\n中正路1號", items[0]);
        assertEquals("1. 撥打電話至\"021234\"", items[1]);
        assertEquals("11. 醫療資訊", items[11]);

        grant(Manifest.permission.CALL_PHONE);
        choose(1);
        // With the permission already granted, call and route first show a confirming dialog, and
        // only its positive button goes on.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021234", call.getDataString());

        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = gps(true);
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        // The maps intent is started only once a fix arrives.
        fix(manager);
        assertEquals("http://maps.google.com/maps?f=d&saddr=25.500000,121.250000&daddr=25.250000,121.500000&hl=tw", started().getDataString());

        choose(3);
        // Photo and area open their URL as the intent data, while video goes to CustomWebActivity
        // with the URL in the url extra.
        assertEquals("http://p.test/photo", started().getDataString());
        choose(4);
        assertEquals("http://p.test/area", started().getDataString());
        choose(5);
        Intent page = started();
        assertEquals(CustomWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://p.test/video", page.getStringExtra("url"));
    }

    @Test
    public void routeWithoutGpsOrWithoutAFix() {
        menu();
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off, the confirmed route shows the enable-GPS message, and that dialog's
        // positive button opens the location source settings.
        gps(false);
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("請開啟GPS定位", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

        gps(true);
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        // GPS is on but no fix is simulated. Advancing the looper clock by GPSLocation.TIMEOUT_MS
        // lets the timeout fire, which shows the no-fix message and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GPSLocation.TIMEOUT_MS));
        assertEquals("找不到定位，請稍後再試", message());
        assertNull(started());
    }

    @Test
    public void withoutPermissionsTheTabActivityAsksThenCallsOrRoutes() {
        menu();
        choose(1);
        // Without CALL_PHONE the request goes through the tab activity. Robolectric also records
        // it as an ACTION_REQUEST_PERMISSIONS intent, which started() pops here.
        ShadowActivity.PermissionsRequest ask = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(ask.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        // A denied result starts nothing, while a granted one calls at once, with no confirming
        // dialog.
        tabs.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(started());
        tabs.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:021234", started().getDataString());

        choose(2);
        ask = shadowOf(tabs).getLastRequestedPermission();
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Discards the permission-request intent so that the next started() returns the maps
        // intent.
        started();
        grant(ask.requestedPermissions);
        LocationManager manager = gps(true);
        // 0 is PERMISSION_GRANTED for each entry; the shadow grant above also lets the app's own
        // permission check pass.
        tabs.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        fix(manager);
        assertEquals("http://maps.google.com/maps?f=d&saddr=25.500000,121.250000&daddr=25.250000,121.500000&hl=tw", started().getDataString());
    }

    private String[] menuFor(String photo, String area) {
        // Builds a place in which every key is empty except position, photo and area, then opens
        // its menu directly through doActionOption.
        DataObject data = new DataObject();
        for (String key : KEYS)
            data.setVariable(key, "");
        data.setVariable("position", "場");
        data.setVariable("photo", photo);
        data.setVariable("area", area);
        SpaceFragment fragment = (SpaceFragment) top(space);
        fragment.doActionOption(data);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        return Arrays.stream(items).skip(1).map(CharSequence::toString).toArray(String[]::new);
    }

    @Test
    public void menuNumbersFollowPhotoAndArea() {
        list();
        // With an empty phone there is no call item, so map navigation is 1. Photo and area are
        // numbered only when non-empty, so area alone becomes 2, not 3.
        assertEquals("[1. 地圖導航, 2. 場地照片]", Arrays.toString(menuFor("p", "")));
        assertEquals("[1. 地圖導航, 2. 場地配置圖]", Arrays.toString(menuFor("", "a")));
        assertEquals("[1. 地圖導航, 2. 場地照片, 3. 場地配置圖]", Arrays.toString(menuFor("p", "a")));
        assertEquals("[1. 地圖導航]", Arrays.toString(menuFor("", "")));
    }

    @Test
    public void webActivityLoadsTheGivenPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebActivity.class).putExtra("url", "http://p.test/page");
        CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        WebView view = (WebView) ((FrameLayout) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://p.test/page", shadowOf(view).getLastLoadedUrl());
    }
}
