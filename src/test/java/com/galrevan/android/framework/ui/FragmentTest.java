/*
 * Drives the fragment framework through a bare FMFragmentActivity host built fresh for each test.
 * Fragments are pushed onto and popped from the back stack, the bar's back button and title are
 * checked, and a fragment is reloaded. FMListView's adapter maps flat positions to sections, and
 * FMViewActivity attaches its inflated layout. Every fragment change is a transaction that runs on
 * the main looper, so each step idles that looper before asserting.
 */
package com.galrevan.android.framework.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.galrevan.android.framework.activity.FMViewActivity;

import gov.jalbera.nhsag2020.CateActivity;
import gov.jalbera.nhsag2020.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentTest {
    /**
     * An empty subclass gives Robolectric a concrete FMFragmentActivity to build.
     */
    public static class HostActivity extends FMFragmentActivity { }

    /**
     * Counts viewDidLoad calls so that a test can tell whether a reload runs it again.
     */
    public static class CountingFragment extends FMFragment {
        int loads = 0;
        protected void viewDidLoad(ViewGroup vg, ViewGroup container, Bundle state) { loads++; }
    }

    private HostActivity activity;
    private FragmentManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        manager = activity.getSupportFragmentManager();
    }

    /**
     * Uses initWithRootFragment for the first fragment and pushFragment for later ones, then idles
     * so the transaction has been applied before the caller checks anything.
     */
    private FMFragment push(boolean root) {
        FMFragment fragment = new FMFragment().setLayoutResourceId(R.layout.layout_redeem);
        if (root)
            activity.initWithRootFragment(fragment);
        else
            activity.pushFragment(fragment, true);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushAndTheBarsBackButtonPop() {
        FMFragment root = push(true);
        // The root alone has no back button; it appears with the text "返回" only once a second
        // fragment is pushed.
        assertNull(activity.getFragmentLeftButton());
        FMFragment second = push(false);
        assertTrue(second.isVisible());
        assertEquals("返回", activity.getFragmentLeftButton().getText().toString());
        activity.setFragmentTitle("標題");
        assertEquals("標題", activity.getFragmentBar().getTitleTextView().getText().toString());

        activity.getFragmentLeftButton().performClick();
        idle();
        // Clicking back pops to the root, which still counts as one back-stack entry.
        assertEquals(1, manager.getBackStackEntryCount());
        assertTrue(root.isVisible());
    }

    @Test
    public void popRulesKeepTheRoot() {
        push(true);
        push(false);
        push(false);
        push(false);
        // With four entries, popping to index 1 keeps indices 0 and 1; the two popFragment calls
        // that follow stop at the root, leaving 1.
        activity.popFragmentToIndex(1);
        idle();
        assertEquals(2, manager.getBackStackEntryCount());
        activity.popFragment();
        idle();
        activity.popFragment();
        idle();
        assertEquals(1, manager.getBackStackEntryCount());

        push(false);
        push(false);
        // Index 7 is past the three entries, yet the call still pops down to the root.
        activity.popFragmentToIndex(7);
        idle();
        assertEquals(1, manager.getBackStackEntryCount());
        push(false);
        activity.popFragmentToRoot();
        idle();
        assertEquals(1, manager.getBackStackEntryCount());

        // With only the root left, back finishes the activity instead of popping.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reloadRebuildsTheViewAndModalStartsAnActivity() {
        CountingFragment fragment = new CountingFragment();
        activity.initWithRootFragment(fragment.setLayoutResourceId(R.layout.layout_redeem));
        idle();
        View before = fragment.view;
        activity.reloadCurrentFragment();
        idle();
        // The reload replaces the view object, but the count is 1 after both the first display and
        // the reload.
        assertNotSame(before, fragment.view);
        assertEquals(1, fragment.loads);

        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        // The modal start carries the bundle's entries as intent extras.
        activity.presentModalActivity(CateActivity.class, bundle, true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("k"));
    }

    @Test
    public void listViewMapsPositionsToSectionsAndReportsTaps() {
        final int[] sections = {2, 3};
        final int[] sectionCount = {2};
        FMListView list = new FMListView(activity);
        list.setDataSource(new FMListView.DataSource() {
            public int numberOfRowsInSection(FMListView.FMBaseAdapter adapter, int section) { return sections[section]; }
            public int numberOfSectionsInListView(FMListView.FMBaseAdapter adapter) { return sectionCount[0]; }
            public View getItemView(FMListView listView, View view, FMIndexPath indexPath) {
                TextView text = new TextView(activity);
                text.setText(indexPath.section + "." + indexPath.row);
                return text;
            }
            public View getSectionView(FMListView listView, View view, int section) {
                TextView text = new TextView(activity);
                text.setText("section " + section);
                return text;
            }
        });
        final List<String> taps = new ArrayList<String>();
        list.delegate = new FMListView.Delegate() {
            public void didSelectRowAtIndexPath(View sender, FMIndexPath indexPath) { taps.add(indexPath.section + "." + indexPath.row); }
        };
        FMListView.FMBaseAdapter adapter = list.adapter;
        // Each section adds a header row: (2+1) + (3+1) = 7 positions. Position 3 is section 1's
        // header, with row -1; 6 is 1.2; 7 is past the end and gives null.
        assertEquals(7, adapter.getCount());
        assertEquals(-1, adapter.indexPathForPosition(3).row);
        assertEquals(1, adapter.indexPathForPosition(3).section);
        assertEquals("section 1", ((TextView) adapter.getView(3, null, list)).getText().toString());
        assertEquals("1.2", ((TextView) adapter.getView(6, null, list)).getText().toString());
        assertEquals("0.1", ((TextView) adapter.getView(2, null, list)).getText().toString());
        assertNull(adapter.indexPathForPosition(7));

        // Position 4 is the first row of section 1, so the first tap is 1.0.
        list.performItemClick(null, 4, 4);
        sectionCount[0] = 0;
        list.reloadData();
        // With a section count of 0, the adapter still shows section 0's two rows, without a
        // header, so position 1 is 0.1.
        assertEquals(2, adapter.getCount());
        list.performItemClick(null, 1, 1);
        list.addHeaderView(new TextView(activity));
        // With a header view added, position 0 is that header and is not reported, and position 2
        // shifts back to 0.1.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals("[1.0, 0.1, 0.1]", taps.toString());
    }

    @Test
    public void viewActivityInflatesOnceAndCallsViewDidLoad() {
        final int[] loads = {0};
        FMViewActivity view = new FMViewActivity(activity) {
            protected void viewDidLoad(ViewGroup view) { loads[0]++; }
        }.setLayoutResourceId(R.layout.layout_redeem);
        FrameLayout container = new FrameLayout(activity);
        view.attachToView(container);
        // A second attach to the same container adds no child and does not run viewDidLoad again.
        view.attachToView(container);
        assertEquals(1, container.getChildCount());
        assertEquals(1, loads[0]);
        assertNotNull(view.getView().findViewById(R.id.btn_redeem));
    }

    @Test
    public void activityBackClosesWithTheConfiguredAnimation() {
        CateActivity cate = Robolectric.buildActivity(CateActivity.class).setup().get();
        // Back on CateActivity finishes it and sets fade_in and fade_out as the closing
        // transition.
        cate.onBackPressed();
        assertTrue(cate.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(cate).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(cate).getPendingTransitionExitAnimationResourceId());
    }
}
