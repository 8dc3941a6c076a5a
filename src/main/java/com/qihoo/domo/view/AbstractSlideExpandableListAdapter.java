/*
 * Wraps another adapter: each row it returns gets a click listener on its toggle view that opens
 * that row's expandable view and closes the row opened before. lastOpen and lastOpenPosition are
 * the only state shared between rows; collapseLastOpen clears it and reports to the listener.
 * Count, items, ids and view types pass straight through, so the wrapped adapter alone decides the
 * rows.
 */
package com.qihoo.domo.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter so that tapping a row's toggle view shows or hides the row's expandable
 * view. One row is open at a time. The listener gets the expandable view and the row's position
 * in the list, header rows included.
 */
public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter {

	public interface OnItemExpandCollapseListener {
		public void onExpand(View itemView, int position);

		public void onCollapse(View itemView, int position);
	}

	protected ListAdapter wrapped;
	private OnItemExpandCollapseListener expandCollapseListener;
	/**
	 * null here, with lastOpenPosition at -1, means no row is open.
	 */
	private View lastOpen = null;
	private int lastOpenPosition = -1;

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	public abstract View getExpandToggleButton(View parent);

	public abstract View getExpandableView(View parent);

	public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
		expandCollapseListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every getView call replaces the toggle's listener, so a recycled row always toggles the
		// expandable view it now holds.
		final View row = wrapped.getView(position, convertView, parent);
		final View target = getExpandableView(row);
		if (target == lastOpen) {
			// the open row was rebound and the wrapped adapter reset it
			lastOpen = null;
		}
		getExpandToggleButton(row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on the open, visible row only closes it; any other tap closes the
				// old row first, keeping at most one open.
				if (target == lastOpen && target.getVisibility() == View.VISIBLE) {
					collapseLastOpen();
				} else {
					collapseLastOpen();
					lastOpen = target;
					// Read from the row's parent list when tapped, so header rows count; a row not
					// attached to an AdapterView gives INVALID_POSITION (-1).
					lastOpenPosition = getListPosition(row);
					target.setVisibility(View.VISIBLE);
					if (expandCollapseListener != null) {
						expandCollapseListener.onExpand(target, lastOpenPosition);
					}
				}
			}
		});
		return row;
	}

	private int getListPosition(View row) {
		ViewParent parent = row.getParent();
		if (parent instanceof AdapterView) {
			return ((AdapterView<?>) parent).getPositionForView(row);
		}
		return AdapterView.INVALID_POSITION;
	}

	/**
	 * Returns true only if a row was open; the listener gets the position stored when that row
	 * opened.
	 */
	public boolean collapseLastOpen() {
		if (lastOpen == null) {
			return false;
		}
		View target = lastOpen;
		lastOpen = null;
		target.setVisibility(View.GONE);
		if (expandCollapseListener != null) {
			expandCollapseListener.onCollapse(target, lastOpenPosition);
		}
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// The wrapped adapter is told first so its own observers see the change, then this
		// adapter's list is told.
		if (wrapped instanceof BaseAdapter) {
			((BaseAdapter) wrapped).notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}
}
