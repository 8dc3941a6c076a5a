/*
 * Feeds a list of FilterInfo entries into a list view, one row per entry, showing hostname and MAC
 * address with a remove icon. getView inflates a row only when no recycled one is offered, keeps
 * its child views in a ViewHolder stored as the row's tag, and rebinds them for each position.
 * Each remove icon gets an OptionListener holding its row position. At click time that listener
 * looks the entry up again and passes it to the removeCallback.
 */
package com.qihoo.domo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.mifi.model.FilterInfo;
import com.qihoo.wifi4G.R;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<FilterInfo> mDevices;
    /**
     * Holds the most recently bound row, shared by all rows and reassigned on every getView call.
     */
    private ViewHolder holder;
    private removeCallback mCallback;

    public DeviceAdapter(Context context, ArrayList<FilterInfo> devices, removeCallback callback) {
        this.mInflater = LayoutInflater.from(context);
        this.mDevices = devices;
        this.mCallback = callback;
    }

    /**
     * Swaps in the given list reference and asks the attached view to rebind every row.
     */
    public void setDevice(ArrayList<FilterInfo> devices) {
        this.mDevices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when setDevice
        // reorders entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_vi_device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_vi_device_name);
            holder.meta = (TextView) convertView.findViewById(R.id.tv_vi_connect_time);
            holder.remove = (ImageView) convertView.findViewById(R.id.iv_vi_img);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        FilterInfo device = mDevices.get(position);
        holder.icon.setBackgroundResource(R.drawable.icon_speed_normal);
        holder.name.setText(device.hostname);
        holder.meta.setText(device.macAddress);
        holder.remove.setVisibility(View.VISIBLE);
        holder.remove.setBackgroundResource(R.drawable.icon_kick_offline);
        // A fresh listener on each bind replaces the one a recycled row carried, so a click maps
        // to the row's current position rather than an old one.
        OptionListener listener = new OptionListener(position);
        holder.remove.setOnClickListener(listener);
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView meta;
        public ImageView remove;
    }

    public interface removeCallback {
        void onClick(FilterInfo device);
    }

    class OptionListener implements View.OnClickListener {
        private int position;

        OptionListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            FilterInfo device = mDevices.get(position);
            // Every row's remove icon has the same resource id, so comparing against the shared
            // holder's view matches a click on any row's icon.
            if (id == holder.remove.getId() && mCallback != null) {
                mCallback.onClick(device);
            }
        }
    }
}
