package com.cyvelio.android.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows that are ready-made views, shown as they are, in their order; a MergeAdapter piece. The rows are not
 * clickable (EnabledSackAdapter in MergeAdapter makes them so).
 */
public class SackOfViewsAdapter extends BaseAdapter implements MergeableAdapter {
	private final List<View> views;

	public SackOfViewsAdapter(List<View> views) {
		this.views = new ArrayList<View>(views);
	}

	public boolean hasView(View view) {
		return views.contains(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void clearCachedViewData() {
	}

	/** Each view is its own row kind: its id when it has one, else its place in the sack. */
	@Override
	public int getViewId(int position) {
		int id = views.get(position).getId();
		return id != View.NO_ID ? id : -1 - position;
	}
}
