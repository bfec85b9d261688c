/*
 * Fragment base that inflates a layout resource, can wrap it in a vertical container with an
 * FMFragmentBar on top, and keeps the resulting view in the view field. It turns lifecycle
 * callbacks into hooks: viewDidLoad runs once for the first view created, viewDidAppear on each
 * resume and viewDidDisappear on each pause. A per-fragment DataObject holds arbitrary values
 * under string keys. The layout id and hasNavigationBar must be set before onCreateView, otherwise
 * no view, or no bar, is produced.
 */
package com.galrevan.android.framework.ui;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.galrevan.android.framework.dataobject.DataObject;

public class FMFragment extends Fragment {
	/**
	 * Fixed id given to the bar so it can be looked up within the view hierarchy.
	 */
	protected final static int fragmentBarId = 70391143; 

	/**
	 * Cleared after the first successful view creation, so viewDidLoad never runs a second time.
	 */
	private boolean isNew = true;
	public String title = new String();
	private int layoutResId = 0;
	public Object object = null;
	public FMFragmentBar fragmentBar = null;
	public boolean hidesBackButton = false;
	public ViewGroup view = null;
	
	private DataObject data = new DataObject();
	
	/**
	 * Both setters store the same id and return this, so they can be chained after construction.
	 */
	public FMFragment setLayoutResourceId(int resId){
		layoutResId = resId;
		return this;
	}
	public FMFragment initWithLayoutResourceId(int resId){
		layoutResId = resId;
		return this;
	}
	
	public boolean hasNavigationBar = true;

	public FMFragmentActivity getFragmentActivity() {
		return (FMFragmentActivity)this.getActivity();
	}
	
	protected FMFragmentBar initFragmentBar() {
		final FMFragmentActivity a = getFragmentActivity();
		FMFragmentBar f = new FMFragmentBar(a);
		// The back button pops the activity's fragment back stack and is omitted when
		// hidesBackButton is set before the bar is built.
		if (!this.hidesBackButton) {
			f.setLeftButton(f.createFragmentButton(null, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}			
			}));
		}

		return f;
	}
	
	private ViewGroup addFragmentBarWithView( ViewGroup vg ) {
		FMFragmentActivity a = getFragmentActivity();
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout container = new LinearLayout(a);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(containerParams);
		
		FMFragmentBar f = initFragmentBar();
		// A zero height with weights 44 and 387 splits the container vertically in that ratio,
		// giving the bar 44 of 431 parts, about ten percent.
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,44);
		f.setId(fragmentBarId);
		f.setLayoutParams(barParams);
		container.addView(f);
		fragmentBar = f;

		
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,387);
		vg.setLayoutParams(contentParams);
		container.addView(vg);

		return container;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		viewDidAppear(this.view);
	}

	@Override
	public void onPause() {
		super.onPause();
		viewDidDisappear(this.view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// The view from an earlier creation is detached from its old parent before a new one is
		// inflated.
		if (view != null) {
	            ViewGroup parent = (ViewGroup) view.getParent();
	            if (parent != null) { 
	                parent.removeView(view); 
	            }

	            if ( parent != null ) { parent.invalidate(); }
	        }
		
	    try {
			// A zero layout id gives no view, so viewDidLoad never runs and the appear and
			// disappear hooks receive null.
			if ( layoutResId == 0 ) { return null; } 
			ViewGroup vg = (ViewGroup)inflater.inflate(layoutResId, container, false);
			if ( hasNavigationBar ){
				vg = addFragmentBarWithView(vg);
			}
			view = vg;
			// On later creations a freshly inflated view is returned without another viewDidLoad
			// call.
			if(isNew) {
				viewDidLoad(vg, container, savedInstanceState);
				isNew=false;
			}
			return vg;
		} 
		catch (InflateException e) { return view; }
	}
	
	public void setVariable(String key, Object value) {
		data.setVariable(key, value);
	}
	public Object getVariable(String key) {
		return data.getVariable(key);
	}
	
	public void removeVariable(String key) {
		data.removeVariable(key);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/* override methods */
	protected void viewDidLoad(ViewGroup vg, ViewGroup container, Bundle savedInstanceState) { }    //當view初次被建立時，會被呼叫。     
	protected void viewDidAppear(ViewGroup vg) { }                            //當view出現的時候，會被呼叫。
	protected void viewDidDisappear(ViewGroup vg) { }                            //當view離開視線的時候，會被呼叫。
}
