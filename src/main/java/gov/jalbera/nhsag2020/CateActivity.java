/*
 * Shows the home layout, whose two buttons open MainTabActivity on the member tab or the venue tab
 * by passing the tab index as an extra.
 */
package gov.jalbera.nhsag2020;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrevan.android.framework.activity.FMActivity;

/**
 * The home screen: the member area or the venue list, each a tab of MainTabActivity.
 */
public class CateActivity extends FMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cate);
        findViewById(R.id.btn_member).setOnClickListener(tabOpener(MainTabActivity.TAB_MEMBER));
        findViewById(R.id.btn_space).setOnClickListener(tabOpener(MainTabActivity.TAB_SPACE));
    }

    /**
     * Each listener keeps its own tab number, e.g. TAB_SPACE is 1, which MainTabActivity reads
     * from EXTRA_TAB to pick the starting tab.
     */
    private View.OnClickListener tabOpener(final int tab) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(CateActivity.this, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_TAB, tab));
            }
        };
    }
}
