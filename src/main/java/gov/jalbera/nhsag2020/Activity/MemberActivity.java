/*
 * Opens the member tab after super.onCreate by making a SigninFragment with the signin layout the
 * root of the activity's fragment stack.
 */
package gov.jalbera.nhsag2020.Activity;

import android.os.Bundle;

import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.galrevan.android.framework.ui.FMFragment;

import gov.jalbera.nhsag2020.R;

/**
 * The member tab, rooted at SigninFragment.
 */
public class MemberActivity extends FMFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWithRootFragment(new SigninFragment().setLayoutResourceId(R.layout.layout_signin));
    }
}
