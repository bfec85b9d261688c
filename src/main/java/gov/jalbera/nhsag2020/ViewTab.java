/*
 * Inflates the cell_tab layout once and hands out the resulting view through getView.
 */
package gov.jalbera.nhsag2020;

import android.app.Activity;
import android.view.ViewGroup;

import com.galrevan.android.framework.dataobject.DataObject;

public class ViewTab {

	private ViewGroup view = null;

	public ViewTab(Activity act, DataObject data) {

		// Inflating with no parent means the root's layout parameters take effect only once a
		// container adds the view.
		view = (ViewGroup)act.getLayoutInflater().inflate(R.layout.cell_tab, null);
	}

	public ViewGroup getView() {
		return view;
	}

}
