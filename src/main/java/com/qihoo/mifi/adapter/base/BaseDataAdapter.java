/*
 * Subclasses draw the rows; this base only holds the data. updateDatas replaces the reference and
 * notifies, so the list shown is exactly what was passed last.
 */
package com.qihoo.mifi.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a replaceable data list; the list may be null, which shows no rows.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;

	public BaseDataAdapter(Context context) {
		this(context, null);
	}

	public BaseDataAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	public List<T> getDatas() {
		return mData;
	}

	public void updateDatas(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void clearData() {
		updateDatas(null);
	}

	public T getItemData(int position) {
		// Throws for a null list, so only positions below getCount are valid.
		return mData.get(position);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemData(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow items when the list changes.
		return position;
	}
}
