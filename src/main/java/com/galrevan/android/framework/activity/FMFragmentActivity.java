/*
 * Hosts a stack of FMFragment screens in one full-screen container built in code, navigated by
 * push and pop calls. onCreate must run first: it resolves the four transition animations named in
 * Configure and creates the container that every push, root set and reload targets. Every push
 * goes through addFragment, which replaces the container contents and records a back-stack entry,
 * so the root fragment is itself entry one and the back and pop methods stop at one entry instead
 * of emptying the container.
 */
package com.galrevan.android.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrevan.android.framework.Configure;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMFragment;
import com.galrevan.android.framework.ui.FMFragmentBar;

public abstract class FMFragmentActivity extends FragmentActivity{

    private static final int layoutId = 54661684;
    private static final int fragmentBarId = 70391143;
    private static final int identify = 312021556;

    /**
     * These stay -1 until onCreate resolves them; 0 after resolution means the configured name was
     * not found.
     */
    private int enterInAnimationResId = -1;
    private int enterOutAnimationResId = -1;
    private int popInAnimationResId = -1;
    private int popOutAnimationResId = -1;

    private FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener(){

        public void onBackStackChanged() {
            boolean state = (getSupportFragmentManager().findFragmentById(FMFragmentActivity.identify) instanceof FMFragment);
        }
    };

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Configure configure = Configure.instance();
        String name = configure.getString("package.name");
        //读取动画属性
        String enterIn = configure.getString("fragment.anim.enter.in");
        String enterOut = configure.getString("fragment.anim.enter.out");
        String popIn = configure.getString("fragment.anim.pop.in");
        String popOut = configure.getString("fragment.anim.pop.out");
        enterInAnimationResId = getResources().getIdentifier(enterIn, "anim", name);
        enterOutAnimationResId =  getResources().getIdentifier(enterOut, "anim", name);
        popInAnimationResId =  getResources().getIdentifier(popIn, "anim", name);
        popOutAnimationResId =  getResources().getIdentifier(popOut, "anim", name);
        // The container gets the fixed layoutId so addFragment and reloadCurrentFragment can find
        // it by id.
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setId(layoutId);
        setContentView(view);
        //增加
        this.getSupportFragmentManager().addOnBackStackChangedListener(listener);
    }

    public void setFragmentBarBackground(int resId) {
        findViewById(fragmentBarId).setBackgroundResource(resId);
    }

    public FMFragmentBar getFragmentBar() {
        return (FMFragmentBar) findViewById(fragmentBarId);
    }

    /**
     * Chaining form of setRootFragment; the root is pushed without animation and marked to hide
     * its back button.
     */
    public FMFragmentActivity initWithRootFragment(FMFragment rootFragment) {
        addFragment(rootFragment, false, true);
        return this;
    }

    public void setRootFragment(FMFragment rootFragment) {
        addFragment(rootFragment, false, true);
    }

    public void pushFragment(FMFragment fragment, Boolean animated) {
        addFragment(fragment, animated, false);
    }

    public void presentModalActivity(Class<?> clazz, Bundle bundle, boolean animated) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        if (animated)
            (this.getParent() != null?this.getParent():this).overridePendingTransition(enterInAnimationResId, enterOutAnimationResId);
    }

    private void addFragment(FMFragment fragment, Boolean animated, Boolean isRoot)
    {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (animated)
            transaction.setCustomAnimations(enterInAnimationResId, enterOutAnimationResId, popInAnimationResId, popOutAnimationResId);

        // The tag doubles as the back-stack name; untagged fragments use their class's simple
        // name, so two untagged instances of one class share a tag.
        String backTag = fragment.getTag() == null ? fragment.getClass().getSimpleName(): fragment.getTag();
        // Re-pushing a fragment already in the manager removes it in this same transaction before
        // the replace re-adds it.
        if (manager.findFragmentByTag(backTag) != null && fragment.isAdded()) {
            transaction.remove(fragment);
        }

        fragment.hidesBackButton = isRoot;
        transaction.replace(layoutId, fragment, backTag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(backTag);
        // Allowing state loss lets a push happen after the activity saved its state without
        // throwing, at the cost of the transaction not being restored.
        transaction.commitAllowingStateLoss();
    }

    public FMButton getFragmentLeftButton()
    {
        return getFragmentBar().getLeftButton();
    }

    public FMButton getFragmentRightButton()
    {
        return getFragmentBar().getRightButton();
    }

    public void setFragmentTitle(String title)
    {
        getFragmentBar().getTitleTextView().setText(title);
    }

    public void onBackPressed()
    {
        // With only the root entry left the activity finishes rather than popping, which would
        // leave the container empty.
        int currentSize = getSupportFragmentManager().getBackStackEntryCount();
        if (currentSize > 1)
            super.onBackPressed();
        else
            this.finish();
    }

    public void popFragment()
    {
        FragmentManager manager = this.getSupportFragmentManager();
        int currentSize = manager.getBackStackEntryCount();
        // Does nothing when only the root remains.
        if (currentSize > 1)
            manager.popBackStack();
    }

    public void popFragmentToRoot()
    {
        FragmentManager manager = this.getSupportFragmentManager();
        // popBackStack is asynchronous, so the count read here does not drop during the loop; with
        // 4 entries it queues 3 pops, leaving the root.
        for (int i=0; i < manager.getBackStackEntryCount()-1; i++)
        {
            manager.popBackStack();
        }
    }

    public void popFragmentToIndex(int index)
    {
        FragmentManager manager = this.getSupportFragmentManager();
        int currentSize = manager.getBackStackEntryCount();
        // index is a zero-based back-stack position: with 4 entries and index 2 the first pass
        // pops entry 3 and the second breaks, leaving 3 entries; an index of 0 or one that never
        // matches pops down to the root.
        for (int i=0; i < currentSize-1; i++)
        {
            if (index == currentSize-1-i)
                break;
            manager.popBackStack();
        }
    }

    public void reloadCurrentFragment() {
        FragmentManager manager = this.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(layoutId);
        FragmentTransaction transaction = manager.beginTransaction();
        // Detaching and attaching in one transaction destroys and recreates the view of whatever
        // fragment fills the container while keeping the same fragment instance.
        transaction.detach(fragment);
        transaction.attach(fragment);
        transaction.commitAllowingStateLoss();
    }
}
