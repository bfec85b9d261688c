/*
 * Checks the app shell around the tabs. The home screen starts MainTabActivity with a tab extra,
 * the tab host selects that tab, and a screen's back button returns home. It also checks which
 * root fragment each tab activity shows, that notification settings survive a new
 * NotificationManager.instance call, and which scroll states the horizontal list reports. Intents
 * are read with started(), and network work is settled against a TestServer where a screen calls
 * an API.
 */
package gov.jalbera.nhsag2020;

import static gov.jalbera.nhsag2020.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import gov.jalbera.nhsag2020.Activity.MemberActivity;
import gov.jalbera.nhsag2020.Activity.RegisterFragment;
import gov.jalbera.nhsag2020.Activity.SigninFragment;
import gov.jalbera.nhsag2020.Space.SpaceActivity;
import gov.jalbera.nhsag2020.Space.SpaceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Test
    public void homeOpensEachTabAndEveryBackButtonReturnsHome() throws Exception {
        CateActivity home = Robolectric.buildActivity(CateActivity.class).setup().get();
        // Each home button starts MainTabActivity with its own TAB_ constant under EXTRA_TAB.
        home.findViewById(R.id.btn_space).performClick();
        Intent intent = started();
        assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainTabActivity.TAB_SPACE, intent.getIntExtra(MainTabActivity.EXTRA_TAB, -1));
        home.findViewById(R.id.btn_member).performClick();
        assertEquals(MainTabActivity.TAB_MEMBER, started().getIntExtra(MainTabActivity.EXTRA_TAB, -1));

        // Building the tabs from the space intent must select the "space" tab while the "member"
        // tab exists too.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("member"));
        assertEquals("space", shadowOf(tabs.getTabHost()).getCurrentTabSpec().getTag());

        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        top(member).getView().findViewById(R.id.n_btn_back).performClick();
        intent = started();
        assertEquals(CateActivity.class.getName(), intent.getComponent().getClassName());
        // The back button returns to CateActivity with exactly CLEAR_TOP and SINGLE_TOP set, so
        // the existing home screen is reused.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }

    @Test
    public void eachTabShowsItsRootFragment() throws Exception {
        // The server is closed by try-with-resources; "place" answers an empty array so that
        // SpaceActivity's request completes.
        try (TestServer server = new TestServer()) {
            server.reply("place", 200, "", "[]");
            MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
            assertTrue(top(member) instanceof RegisterFragment);
            // Registration is on top, but the sign-in fragment has also been added under the tag
            // "SigninFragment".
            assertTrue(member.getSupportFragmentManager().findFragmentByTag("SigninFragment") instanceof SigninFragment);

            SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class).setup().get();
            assertTrue(top(space) instanceof SpaceFragment);
            settle();
            assertNotNull(server.received.get("/api/place"));
        }
    }

    @Test
    public void notificationSettingsOutliveANewStart() {
        // A second instance obtained from a new activity must return every value set on the first,
        // so these settings outlast the activity that set them.
        NotificationManager first = NotificationManager.instance(Robolectric.buildActivity(CateActivity.class).setup().get());
        first.setFCMToken("token-1");
        first.setIsGo2Web(true);
        first.setGo2WebType("news");
        first.setNeedToRefreshToken("1");

        NotificationManager again = NotificationManager.instance(Robolectric.buildActivity(CateActivity.class).setup().get());
        assertEquals("token-1", again.getFCMToken());
        assertTrue(again.isGo2Web());
        assertEquals("news", again.getGo2WebType());
        assertEquals("1", again.getNeedToRefreshToken());
    }

    @Test
    public void horizontalListReportsTouchFlingAndIdle() {
        MyHorizontalListView view = new MyHorizontalListView(Robolectric.buildActivity(CateActivity.class).setup().get(), null);
        View child = new View(view.getContext());
        // A 1000-wide child inside a 100-wide view leaves room to scroll horizontally.
        child.setMinimumWidth(1000);
        view.addView(child);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 10);
        final List<MyHorizontalListView.ScrollType> types = new ArrayList<>();
        view.setOnScrollViewListener(types::add);

        // A move reports TOUCH_SCROLL straight away; the lift adds nothing until the view scrolls.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertEquals("[TOUCH_SCROLL]", types.toString());
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        view.scrollTo(300, 0);
        // After the scroll, the two 50 ms waits each report FLING, and a final IDLE follows once
        // the scroll position stops changing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("[TOUCH_SCROLL, FLING, FLING, IDLE]", types.toString());
    }
}
