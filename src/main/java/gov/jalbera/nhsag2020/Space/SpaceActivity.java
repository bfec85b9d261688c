/*
 * Opens the venue tab after super.onCreate by making a SpaceFragment with the space layout the
 * root of the activity's fragment stack.
 */
package gov.jalbera.nhsag2020.Space;

import android.os.Bundle;

import com.galrevan.android.framework.activity.FMFragmentActivity;

import gov.jalbera.nhsag2020.R;

/**
 * The venue tab, rooted at SpaceFragment.
 */
public class SpaceActivity extends FMFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWithRootFragment(new SpaceFragment().setLayoutResourceId(R.layout.layout_space));
    }
}
