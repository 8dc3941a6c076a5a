/*
 * Takes the toggle and expandable views of each row from ids passed in, searching the row and its
 * children with findViewById. Both ids must be found in every row the wrapped adapter builds,
 * because getView uses the results directly.
 */
package com.qihoo.domo.view;

import android.view.View;
import android.widget.ListAdapter;

/**
 * Finds a row's toggle and expandable views by their ids.
 */
public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {
	private int toggleButtonId;
	private int expandableViewId;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		super(wrapped);
		this.toggleButtonId = toggleButtonId;
		this.expandableViewId = expandableViewId;
	}

	@Override
	public View getExpandToggleButton(View parent) {
		return parent.findViewById(toggleButtonId);
	}

	@Override
	public View getExpandableView(View parent) {
		return parent.findViewById(expandableViewId);
	}
}
