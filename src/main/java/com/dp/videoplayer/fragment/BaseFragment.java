/*
 * Inflates the subclass's layout and hands the view to initView, then initialize, in that order.
 * The context field is set before either runs, so both can use it; before onCreateView it is null.
 */
package com.dp.videoplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses supply the layout; onCreateView inflates it and calls initView, then initialize, on
 * it.
 */
public abstract class BaseFragment extends Fragment {

	protected FragmentActivity context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view);
		initialize(view);
		return view;
	}

	protected abstract int getLayoutId();

	protected abstract void initView(View view);

	protected abstract void initialize(View view);
}
