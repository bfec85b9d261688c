/*
 * Base activity whose back press finishes it and, when animated, swaps the default exit transition
 * for the animations named in the shared Configure settings.
 */
package com.galrevan.android.framework.activity;

import android.app.Activity;

import com.galrevan.android.framework.Configure;

public class FMActivity extends Activity {


    public void onBackPressed(){
        this.dismiss(true);
    }

    protected void dismiss(Boolean animated){
        this.finish();
        // getIdentifier yields 0 for a missing name, which overridePendingTransition treats as no
        // animation.
        if(animated){
            Configure configure = Configure.instance();
            String name = configure.getString("package.name");
            String in = configure.getString("fragment.anim.enter.in");
            String out = configure.getString("fragment.anim.enter.out");
            this.overridePendingTransition(getResources().getIdentifier(in, "anim", name), getResources().getIdentifier(out, "anim", name));
        }
    }
}
