/*
 * Abstract base for the app's platform fragments. It turns on the options menu for subclasses that
 * keep this onCreateView, and it lazily resolves the theme's action bar height in pixels.
 */
package com.obdemex.wine.android.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdemex.tea.android.activity.R;

/**
 * Desc 基础Fragment
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {

	private TypedValue mTypedValue = new TypedValue();
	
	/**
	 * Zero means not yet resolved, so a theme that yields zero is resolved again on every call.
	 */
	protected int mActionBarHeight;

	/**
	 * Needs an attached fragment, because getActivity() supplies the theme.
	 */
	protected int getActionBarHeight() {
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize,
				mTypedValue, true);
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(
				mTypedValue.data, getResources().getDisplayMetrics());
		return mActionBarHeight;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this flag the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Skips inflating the global menu when the fragment is not attached.
		if (isAdded()) {
			inflater.inflate(R.menu.global, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
}
