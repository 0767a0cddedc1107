package com.brilalor.gameguide.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

import com.brilalor.gameguide.model.app.NetworkConnectionEvent;
import com.brilalor.gameguide.ui.interfaces.NavigationController;
import com.brilalor.gameguide.utils.LogUtil;

public abstract class BaseFragment extends Fragment {

	private static final String TAG = LogUtil.makeLogTag(BaseFragment.class);
	
	protected NavigationController mNavController;
	
	/**
	 * Hides the title on this action bar. Note this does not hide the
	 * action bar entirely, it just takes away any title on it.
	 * Subclasses may override to show their own title.
	 */
    protected void setActionBarTitle(ActionBar ab) {
		ab.setDisplayShowTitleEnabled(false);
    	ab.setTitle(null);
    	ab.setSubtitle(null);
    }
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// Fails at attach time rather than later, so the cast below and every later use of
    	// mNavController can rely on the host's type.
    	if (!(activity instanceof NavigationController)) {
    		throw new IllegalStateException("All activities using BaseFragment must implement the NavigationController interface");
    	}
    	mNavController = (NavigationController) activity;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Without this, onCreateOptionsMenu is never called and the action bar title is never set.
    	setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // only top-level fragments set the action bar title, and only while the drawer is closed
    	if (getParentFragment() == null && !mNavController.isDrawerOpened()) {
	    	setActionBarTitle(getActionBar());
    	}
    	
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Releases the reference to the hosting activity.
     */
    @Override
    public void onDetach() {
    	super.onDetach();
    	mNavController = null;
    }
    
    protected ActionBar getActionBar() {
    	// Throws ClassCastException if the host is not an AppCompatActivity, and returns null when
    	// the host has no action bar.
    	return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }
    
    /**
     * EventBus finds this handler by its name and calls it on the main thread, so the name must
     * stay. It is final so that subclasses react only through the two hooks below.
     */
    public final void onEventMainThread(NetworkConnectionEvent ev) {
    	if (ev.isOnline) {
    		onNetworkConnectionRestored();
    	} else {
    		onNetworkConnectionLost();
    	}
    }
    
    /**
     * Override in fragment subclasses to be notified about connection restore events
     */
    protected void onNetworkConnectionRestored() {
    	
    }
    
    /**
     * Override in fragment subclasses to be notified about connection lost events
     */
    protected void onNetworkConnectionLost() {

    }
}
