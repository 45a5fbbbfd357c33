/*
 * Base activity that fixes the creation order for its subclasses. It stores itself in context and
 * runs the pre-layout hook. It then sets the layout from getActivityLayout and calls initView
 * followed by initialize, both with the saved state.
 */
package com.dp.videoplayer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;

public abstract class BaseActionbarActivity extends ActionBarActivity {

	public FragmentActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		initBeforeSetContent();
		setContentView(getActivityLayout());

		initView(savedInstanceState);
		initialize(savedInstanceState);

	}

	/**
	 * Init before setContentlayout
	 */
	protected void initBeforeSetContent() {

	}

	protected abstract int getActivityLayout();

	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void initialize(Bundle savedInstanceState);

}
