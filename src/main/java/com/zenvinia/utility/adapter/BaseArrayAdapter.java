package com.zenvinia.utility.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter whose rows are inflated once from one layout and keep the holder that
 * getViewHolder gives; each bind calls the holder's setData with the row's position.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

	public interface ViewHolderBase {
		void findViews(View parent);

		void setData(int position);
	}

	private Activity activity;
	private int layoutId;

	public BaseArrayAdapter(Activity context, int layoutId, List<T> objects) {
		super(context, layoutId, objects);
		this.activity = context;
		this.layoutId = layoutId;
	}

	protected abstract ViewHolderBase getViewHolder();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderBase holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
			holder = getViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderBase) convertView.getTag();
		}
		holder.setData(position);
		return convertView;
	}
}
