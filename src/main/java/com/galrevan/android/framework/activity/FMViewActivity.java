/*
 * Controller that inflates a layout into a container view on behalf of an Activity, serving as a
 * light sub-screen with a viewDidLoad hook for subclasses; setLayoutResourceId must precede
 * attachToView.
 */
package com.galrevan.android.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class FMViewActivity {

    private Activity activity = null;
    private int layoutResId = 0;
    private ViewGroup view = null;

    public Object datas = null;

    public FMViewActivity(Activity activity){
        this.activity = activity;
    }

    public FMViewActivity setLayoutResourceId(int resId){
        this.layoutResId = resId;
        return this;
    }


    public Activity getActivity(){
        return this.activity;
    }

    public Context getContext(){
        return this.activity;
    }

    public void attachToView(ViewGroup containerView){
        // Inflation happens only once; later calls do nothing, so one instance cannot be attached
        // to a second container.
        if(this.view == null){
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but attachToRoot false takes its layout params, then
            // addView appends the view last.
            this.view = (ViewGroup)inflater.inflate(this.layoutResId, containerView, false);
            containerView.addView(this.view,containerView.getChildCount());
            this.viewDidLoad(this.view);
        }
    }

    public ViewGroup getView(){
        return this.view;
    }

    protected void viewDidLoad(ViewGroup view){

    }

    protected void viewWillAppear(ViewGroup view){

    }

    protected void viewDidAppear(ViewGroup view){

    }
}
