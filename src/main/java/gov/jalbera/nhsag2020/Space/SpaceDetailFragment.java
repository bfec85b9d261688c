/*
 * Shows one venue's DataObject in five text fields and hands it to the list fragment's action menu
 * when the option button is tapped. The framework bar is hidden, and the layout's back button
 * returns to the running CateActivity.
 */
package gov.jalbera.nhsag2020.Space;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMFragment;

import gov.jalbera.nhsag2020.CateActivity;
import gov.jalbera.nhsag2020.R;

/**
 * One place's fields; its button opens the place's action menu, built by the list's
 * SpaceFragment.doActionOption.
 */
public class SpaceDetailFragment extends FMFragment {
    private DataObject data = null;

    /**
     * Must run before the view appears, with sport_cate, title, position, address and phone all
     * set, because viewDidAppear calls toString on each of them.
     */
    public void setData(DataObject data) {
        this.data = data;
    }

    @Override
    protected void viewDidAppear(ViewGroup rootView) {
        super.viewDidAppear(rootView);
        fragmentBar.setVisibility(View.GONE);

        rootView.findViewById(R.id.n_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP reuses the existing CateActivity and closes the
                // activities above it.
                Intent intent = new Intent(getActivity(), CateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        ((TextView) rootView.findViewById(R.id.spacecell_txt_title)).setText(data.getVariable("sport_cate").toString());
        ((TextView) rootView.findViewById(R.id.spacecell_txt_cate)).setText(data.getVariable("title").toString());
        ((TextView) rootView.findViewById(R.id.spacecell_txt_name)).setText(data.getVariable("position").toString());
        ((TextView) rootView.findViewById(R.id.spacecell_txt_address)).setText(data.getVariable("address").toString());
        ((TextView) rootView.findViewById(R.id.spacecell_txt_phone)).setText(data.getVariable("phone").toString());

        rootView.findViewById(R.id.btn_option).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list fragment stays on the back stack under its class name, the tag that
                // FMFragmentActivity gives it.
                SpaceFragment list = (SpaceFragment) getFragmentManager().findFragmentByTag(SpaceFragment.class.getSimpleName());
                // The menu works only while the fragment manager still holds the list fragment
                // under that tag.
                list.doActionOption(data);
            }
        });
    }
}
