/*
 * Base for the app's fragments: it reads the share URL config on create, then, once the activity
 * exists, runs the subclass hooks initComponents and addListener in that order. Running them in
 * that order lets listeners rely on views already looked up. It also offers a reusable centred
 * toast and child fragment replacement.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pribedor.placeapp.utils.AnimateFirstDisplayListener;
import com.pribedor.placeapp.utils.ConfigsDataHelper;

/**
 * An abstract @link Fragment, used as base class for App Fragments.
 */
public abstract class BaseFragment extends Fragment{

    private Toast toast;
    /**
     * Config "urlshare", falling back to the given default when unset; subclasses can read it from
     * onCreate on.
     */
    protected String mShareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareUrl = ConfigsDataHelper.getInstance(getActivity()).getConfig("urlshare", "http://share.example");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is already set here because onCreateView has run, and addListener comes second
        // since it uses fields that initComponents sets.
        initComponents();
        addListener();
    }

	@Override
	public void onDestroyView() {
		// Detaches the view from its parent, then empties the shared displayed-images set before
		// the base teardown.
		if(getView() != null) {
			ViewGroup parentViewGroup = (ViewGroup) getView().getParent();
			parentViewGroup.removeView(getView());
		}
        AnimateFirstDisplayListener.displayedImages.clear();
		super.onDestroyView();
	}

    public void showToast(String st){
        // On the first call toast is null, so this dereference throws and the catch builds a new
        // centred toast; later calls reuse it and only change its text.
        try{
            toast.getView().isShown();     // true if visible
            toast.setText(st);
        } catch (Exception e) {         // invisible
            toast = Toast.makeText(getActivity(), st, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public void replace(int layoutId, Fragment fragment){
        try
        {
            // Pops child back stack entries, then puts fragment into layoutId under the tag
            // "currentFragment"; commitAllowingStateLoss lets the commit proceed after state is
            // saved, and any exception is printed, not thrown.
            if(getChildFragmentManager().getBackStackEntryCount()>0)
                for(int i=0; i < getChildFragmentManager().getBackStackEntryCount(); i++)
                    getChildFragmentManager().popBackStackImmediate();

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(layoutId, fragment, "currentFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    * Implement this method to initialize your views and variables here
    */
    protected abstract void initComponents();

    /*
     * Implement this method to implement listener for your views
     */
    protected abstract void addListener();
}
