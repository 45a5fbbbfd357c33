package com.dp.videoplayer.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts fragments into one container view of an activity.
 */
public class FragmentTransactionHelper {

	private FragmentActivity activity;
	private int containerId;

	public FragmentTransactionHelper(FragmentActivity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
	}

	/**
	 * Replaces whatever the container shows with the fragment; with addToBackStack, back brings
	 * the previous one again.
	 */
	public void replaceFragmentToView(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(containerId, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}
