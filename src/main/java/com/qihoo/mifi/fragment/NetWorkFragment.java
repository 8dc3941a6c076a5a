/*
 * Shows the devices connected to the hotspot as a slide-expandable list, and lets the user kick a
 * device off or add it to a white or black list. While the fragment is resumed, a single-thread
 * scheduler requests the DHCP status every ten seconds. updateView takes each response, puts the
 * entry whose MAC matches BaseApp.mac into the header row, and leaves the rest for DeviceAdapter.
 * The clients list is shared: updateView replaces it, and the adapter and its click listeners read
 * it by position. The loading panel covers the first load and each kick-out or filter request, and
 * the response handlers hide it again.
 */
package com.qihoo.mifi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.AbstractSlideExpandableListAdapter;
import com.qihoo.domo.view.SlideExpandableListAdapter;
import com.qihoo.mifi.activity.DeviceListActivity;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.model.DHCPClient;
import com.qihoo.mifi.model.DHCPDataClass;
import com.qihoo.mifi.model.DHCPKickOutClass;
import com.qihoo.mifi.model.FilterListClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.wifi4G.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkFragment extends Fragment{
	private ListView mListView;
	private SlideExpandableListAdapter mAdapter;
	private ScheduledExecutorService mTask;
	/**
	 * updateView replaces this list outright, so adapter code reads the field on every call
	 * instead of keeping its own reference.
	 */
	private ArrayList<DHCPClient> clients = new ArrayList<DHCPClient>();
	private TextView admin_name,admin_duration,Loading_tv;
	/**
	 * Stays true until the first DHCP response with errorCode "0". Only that response swaps the
	 * loading panel for the list.
	 */
	private boolean isinit =true;
	private LinearLayout mLoading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tab_network_device, null);
		mLoading = (LinearLayout) mView.findViewById(R.id.ll_tnd_data_loading);
		// The panel stays visible and the list hidden until the first successful updateView.
		mLoading.setVisibility(View.VISIBLE);
		Loading_tv = (TextView) mView.findViewById(R.id.tv_tnd_info);
		Loading_tv.setText("加载中...");
		mListView = (ListView) mView.findViewById(R.id.lv_tnd_list);
		DeviceAdapter deviceAdapter = new DeviceAdapter(getActivity());
		// The mode is read once, when the view is created. A later change in DeviceListActivity
		// reaches this list only after the view is built again.
		deviceAdapter.setFilterMode(DeviceListActivity.filterMode);
		mAdapter = new SlideExpandableListAdapter(deviceAdapter, R.id.header, R.id.footer);
        mAdapter.setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
                @Override
                public void onExpand(View itemView, int position) {
                	// Row 0 is kept out of the cast below, because the header row added in this
                	// method never gets a ViewHolder tag. Expanding shows the footer with the
                	// action buttons and swaps the first separator for the second.
                	if(position!=0){
                		ViewHolder mHold = (ViewHolder) itemView.getTag();
                    	mHold.footer.setVisibility(View.VISIBLE);
                    	mHold.sperator1.setVisibility(View.GONE);
                    	mHold.sperator2.setVisibility(View.VISIBLE);
                	}
                }
                @Override
                public void onCollapse(View itemView, int position) {
                	// Undoes the three visibility changes made by onExpand.
                	if(position!=0){
                		ViewHolder mHold = (ViewHolder) itemView.getTag();
                    	mHold.footer.setVisibility(View.GONE);
                    	mHold.sperator1.setVisibility(View.VISIBLE);
                    	mHold.sperator2.setVisibility(View.GONE);
                	}
                }
        });
		// The header row shows the device whose MAC equals BaseApp.mac, under the admin icon.
		// updateView fills in its text.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_vi_img);
		iv.setVisibility(View.VISIBLE);
		admin_name = (TextView) view.findViewById(R.id.tv_vi_device_name);
		admin_duration = (TextView) view.findViewById(R.id.tv_vi_connect_time);
		iv.setBackgroundResource(R.drawable.icon_admin);
		// The header must be added before setAdapter, because older Android releases reject
		// headers added after an adapter is set.
		mListView.addHeaderView(view);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.GONE);
		return mView;
	}

	@Override
	public void onResume() {
		// Polling runs only while the fragment is resumed. stoptRunable clears mTask, so the next
		// resume builds a fresh executor.
		startRunable();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		stoptRunable();
		super.onPause();
	}
	
	private void startRunable() {
		// The null check keeps a second scheduler from starting if this runs twice without a stop
		// in between.
		if(mTask==null){
			mTask = Executors.newScheduledThreadPool(1);
			// The first poll runs at once, then every 10000 ms, on the executor's thread rather
			// than the UI thread.
			mTask.scheduleAtFixedRate(mRefreshDataRunnale, 0, 10000L, TimeUnit.MILLISECONDS);
		}
	}
	
	private void stoptRunable() {
		if(mTask != null) {
			// shutdownNow interrupts a running tick and drops the queued ones.
			mTask.shutdownNow();
			mTask = null;
		}
	}
	
	private Runnable mRefreshDataRunnale = new Runnable() {
		@Override
		public void run() {
			// Each tick only starts the request. The result arrives in
			// dhcp_status_ResponseHandler_get.
			MiFiMethod.getMiFI_DHCP_Status(getActivity(), dhcp_status_ResponseHandler_get);
		}
	};

	private AsyncHttpResponseHandler dhcp_status_ResponseHandler_get = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("nfdhcp", jsonObject.toString());
			DHCPDataClass dhcpdata = ParserUtil.parserToDHCPData(jsonObject);
			// Any code other than "0" leaves the rows as they were and, on the first load, keeps
			// the loading panel up.
			if(dhcpdata.errorCode.equals("0")){
				updateView(dhcpdata.result.clients);
			}
			super.onSuccess(jsonObject);
		}
		@Override
		public void onFinish() {
			super.onFinish();
			Log.d("netfrag_dhcp", "请求结束");
		}
	};
	private void updateView(ArrayList<DHCPClient> dhcpclients) {
		// clear() empties the list the adapter was showing. clients then points at the response's
		// own list, so the admin removal below edits that list in place.
		clients.clear();
		clients = dhcpclients;
		for(int i=0;i<dhcpclients.size();i++){
			// The MAC comparison ignores case. Example: with three clients where the second
			// matches, the header shows that client's hostname and connection time, and the
			// adapter ends with two rows.
			if(dhcpclients.get(i).macAddress.equalsIgnoreCase(BaseApp.mac)){
				admin_name.setText(dhcpclients.get(i).hostname);
				admin_duration.setText("连接时长:"+CommonUtil.TimeMethod(dhcpclients.get(i).connectionDuration));
				clients.remove(i);
			}
		}
		mAdapter.notifyDataSetChanged();
		if(isinit){
			isinit = false;
			mListView.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the shared clients list to rows. filterMode decides which action buttons each footer
	 * offers, and holder is the holder of the last row bound.
	 */
	private class DeviceAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
	    private ViewHolder holder;
	    /**
	     * 0 offers only kick-out, 1 adds the whitelist button, and 2 adds the blacklist button.
	     */
	    private int filterMode = 0;

	    DeviceAdapter(Context context) {
	        this.mInflater= LayoutInflater.from(context);
	    }
	    
	    public void setFilterMode(int mode) {
	    	filterMode = mode;
	    }
	    
	    @Override
	    public void notifyDataSetChanged() {
	    	// Collapsing the open row first means an expanded footer does not stay open over a row
	    	// that now shows a different device.
	    	mAdapter.collapseLastOpen();
	    	super.notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return clients.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return clients.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Ids are positions, so a row's id can change when the list refreshes.
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A recycled row reuses the holder from its tag. Every visible property is reset below
	        // because the recycled view still carries the previous device's state.
	        if(convertView == null){
	            holder=new ViewHolder();
	            convertView = mInflater.inflate(R.layout.item_device, null);
	            holder.icon = (ImageView)convertView.findViewById(R.id.iv_vi_device_icon);
	            holder.name = (TextView)convertView.findViewById(R.id.tv_vi_device_name);
	            holder.meta = (TextView)convertView.findViewById(R.id.tv_vi_connect_time);
	            holder.identifier = (ImageView)convertView.findViewById(R.id.iv_vi_img);
	            holder.sperator1 = (FrameLayout) convertView.findViewById(R.id.fl_vi_sperator1);
	            holder.sperator2 = (FrameLayout) convertView.findViewById(R.id.fl_vi_sperator2);
	            holder.footer = convertView.findViewById(R.id.footer);
	            holder.setoffline = (LinearLayout) convertView.findViewById(R.id.set_offline);
	            holder.addwhite = (LinearLayout) convertView.findViewById(R.id.add_white);
	            holder.addblack = (LinearLayout) convertView.findViewById(R.id.add_black);
	            convertView.setTag(holder);
	            // The holder is also tagged on the footer, so code holding either the row or its
	            // footer reaches the same holder.
	            holder.footer.setTag(holder);
	        } else {
	            holder=(ViewHolder)convertView.getTag();
	        }
	        final DHCPClient device =  clients.get(position);
	        holder.icon.setBackgroundResource(R.drawable.icon_speed_normal);
	        holder.name.setText(device.hostname);
	        holder.meta.setText("连接时长:"+CommonUtil.TimeMethod(device.connectionDuration));
	        holder.sperator1.setVisibility(View.VISIBLE);
	        holder.sperator2.setVisibility(View.GONE);
	        holder.identifier.setVisibility(View.GONE);
	        holder.footer.setVisibility(View.GONE);
	    	// Any mode other than 0, 1 or 2 leaves the three buttons as the recycled view had
	    	// them.
	    	if (filterMode == 0) {
	    		holder.setoffline.setVisibility(View.VISIBLE);
	    		holder.addwhite.setVisibility(View.GONE);
	    		holder.addblack.setVisibility(View.GONE);
			} else if (filterMode == 1) {
				holder.setoffline.setVisibility(View.VISIBLE);
				holder.addwhite.setVisibility(View.VISIBLE);
	    		holder.addblack.setVisibility(View.GONE);
			} else if (filterMode == 2) {
				holder.setoffline.setVisibility(View.VISIBLE);
				holder.addwhite.setVisibility(View.GONE);
	    		holder.addblack.setVisibility(View.VISIBLE);
			}
	    	// A new listener per bind captures this row's position. The device itself is looked up
	    	// from clients only when a button is clicked.
	    	OptionListener listener = new OptionListener(position);
	    	holder.setoffline.setOnClickListener(listener);
	    	holder.addwhite.setOnClickListener(listener);
	    	holder.addblack.setOnClickListener(listener);
	        return convertView;
	    }
	    class OptionListener implements android.view.View.OnClickListener{
	    	private int position;
	    	OptionListener(int pos) {position = pos; }
			@Override
			public void onClick(View v) {
				int vId = v.getId();
				DHCPClient device =  clients.get(position);
				// Comparing against the last bound holder's ids works for every row, because all
				// rows inflate the same item_device layout.
				if(vId == holder.setoffline.getId()){
		    		// The body carries the device MAC and timeKick 10. A JSONException only prints
		    		// the trace, and the request is still sent with whatever was put.
		    		JSONObject object = new JSONObject();
		    		try {
		        		object.put("macAddress", device.macAddress);
		        		object.put("timeKick", 10);
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
		        	MiFiMethod.postMiFi_DHCP_Kickout(getActivity(), object, dhcp_kickout_ResponseHandler_post);
					// The loading panel doubles as a busy indicator over the list, which stays
					// visible. The response handlers hide the panel.
					mLoading.setVisibility(View.VISIBLE);
					Loading_tv.setText("正在请求...");
				} else if (vId == holder.addwhite.getId()) { //设置白名单
					// The body is mode "whitelist" plus a filters array holding one object with
					// this device's macAddress and hostname. The blacklist branch builds the same
					// shape with "blacklist".
					JSONObject object = new JSONObject();
		        	try {
		        		object.put("mode", "whitelist");
		        		JSONArray filters = new JSONArray();
		        		JSONObject obj = new JSONObject();
			    		obj.put("macAddress", device.macAddress);
			    		obj.put("hostname", device.hostname);
			    		filters.put(obj);
			    		object.put("filters", filters);
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
		        	Log.e("whitenetworkFrag",object.toString());
		        	MiFiMethod.postMiFi_Filter(getActivity(), object, filter_ResponseHandler_post);
					mLoading.setVisibility(View.VISIBLE);
					Loading_tv.setText("正在请求...");
		    	} else if (vId == holder.addblack.getId()) {  //设置黑名单
		    		JSONObject object = new JSONObject();
		        	try {
		        		object.put("mode", "blacklist");
		        		JSONArray filters = new JSONArray();
		        		JSONObject obj = new JSONObject();
			    		obj.put("macAddress", device.macAddress);
			    		obj.put("hostname", device.hostname);
			    		filters.put(obj);
			    		object.put("filters", filters);
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
		        	Log.e("networkFrag",object.toString());
		        	MiFiMethod.postMiFi_Filter(getActivity(), object, filter_ResponseHandler_post);
					mLoading.setVisibility(View.VISIBLE);
					Loading_tv.setText("正在请求...");
		    	}
			}
	    }
	}
	/**
	 * Holds the views of one item_device row. Each holder is stored as the tag of both its row and
	 * its footer.
	 */
	class ViewHolder{
	    public ImageView identifier;
	    public ImageView icon;
	    public TextView name;
	    public TextView meta;
	    public FrameLayout sperator1;
	    public FrameLayout sperator2;
	    public View footer;
	    public LinearLayout setoffline;
	    public LinearLayout addwhite;
	    public LinearLayout addblack;
	}
	/**
	 * The panel is hidden first. Code "0" refreshes the rows at once from the client list in the
	 * response, without waiting for the next poll. Any other code shows a toast.
	 */
	private AsyncHttpResponseHandler dhcp_kickout_ResponseHandler_post = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			mLoading.setVisibility(View.GONE);
			DHCPKickOutClass dhcpdata = ParserUtil.parserToDHCPKickOutData(jsonObject);
			if(dhcpdata.errorCode.equals("0")){
				updateView(dhcpdata.result.clients);
			}else{
				Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}
		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			super.onFailure(error, jsonobject);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
			mLoading.setVisibility(View.GONE);
		}
	};
	/**
	 * Only reports the outcome. A code other than "0" shows a toast, and the list is left
	 * unchanged.
	 */
	private AsyncHttpResponseHandler filter_ResponseHandler_post = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("netfragpost", jsonObject.toString());
			mLoading.setVisibility(View.GONE);
			FilterListClass filterdata = ParserUtil.parserToFilterListClass(jsonObject);
			if(!filterdata.errorCode.equals("0")){
				Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}
		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			super.onFailure(error, jsonobject);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
			mLoading.setVisibility(View.GONE);
		}
	};
}
