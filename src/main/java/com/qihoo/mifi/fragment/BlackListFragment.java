/*
 * Shows the blacklist filter entries in a list and lets the user switch blacklist mode on or
 * remove an entry. Each time the page becomes visible, the retry count is reset and the filter
 * list is fetched. The GET handler replaces the list on errorCode "0"; otherwise it sends the
 * request again. The button posts mode "blacklist" and stays unclickable until that post finishes.
 * Tapping remove on a row posts that entry's id and shows the loading bar, and a "0" reply's
 * filter list replaces the shown list.
 */
package com.qihoo.mifi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.adapter.DeviceAdapter;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.FilterInfo;
import com.qihoo.mifi.model.FilterListClass;
import com.qihoo.mifi.model.FilterListsBean;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.wifi4G.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListFragment extends Fragment {
    /**
     * This list is handed to the adapter at creation. Later updates replace the reference and then
     * pass the new list to the adapter through setDevice.
     */
    public ArrayList<FilterInfo> mDevices = new ArrayList<FilterInfo>();
    private DeviceAdapter mAdapter;
    private ListView mListView;
    private TextView Info;
    private Button start_black;

    private LinearLayout mLoading;
    private TextView Loading_tv;
    /** GETs of the list sent again after an error since the page was last shown; three at most */
    private int mRetries = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View mView = inflater.inflate(R.layout.tab_devicelist, null);
	mLoading = (LinearLayout) mView.findViewById(R.id.ll_td_data_loading);
	// The loading bar stays visible until a GET succeeds; the GET success path hides it, but the
	// GET failure path does not.
	mLoading.setVisibility(View.VISIBLE);
	Loading_tv = (TextView) mView.findViewById(R.id.tv_td_loading_info);
	Loading_tv.setText("加载中...");

	mListView = (ListView) mView.findViewById(R.id.lv_td_list);
	mAdapter = new DeviceAdapter(getActivity(), mDevices, callback);
	mListView.setAdapter(mAdapter);

	Info = (TextView) mView.findViewById(R.id.tv_td_info);
	Info.setText("开启黑名单后，黑名单设备不可上网");

	start_black = (Button) mView.findViewById(R.id.bt_td_start_mode);
	start_black.setText("开启黑名单");
	start_black.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		JSONObject obj = new JSONObject();
		try {
		    // The body sent is {"mode":"blacklist","filters":[]}.
		    obj.put("mode", "blacklist");
		    JSONArray filters = new JSONArray();
		    obj.put("filters", filters);
		} catch (JSONException e) {
		    e.printStackTrace();
		}

		MiFiMethod.postMiFi_Filter(getActivity(), obj,
			filter_ResponseHandler_post);
		// Disabled after posting so that further taps cannot send another request. The post
		// handler's onFinish re-enables it after either success or failure.
		start_black.setClickable(false);
	    }
	});

	return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	if (isVisibleToUser) {
	    // The retry budget starts from zero each time the page is shown, before the fresh GET is
	    // sent.
	    mRetries = 0;
	    MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
	}
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    private AsyncHttpResponseHandler filter_ResponseHandler_post = new JsonHttpResponseHandler() {
	@Override
	public void onSuccess(JSONObject jsonObject) {
	    FilterListClass filterListClass = ParserUtil
		    .parserToFilterListClass(jsonObject);
	    // errorCode is compared as a string. Any code other than "0" only shows a toast and leaves
	    // the list as it was.
	    if (!filterListClass.errorCode.equals("0")) {
		Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
	    }
	    super.onSuccess(jsonObject);
	}

	@Override
	public void onFailure(Throwable error, JSONObject jsonobject) {
	    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
	    super.onFailure(error, jsonobject);
	}

	@Override
	public void onFinish() {
	    // onFinish runs after both onSuccess and onFailure, so the button becomes clickable again
	    // whichever way the post ended.
	    if (!start_black.isClickable()) {
		start_black.setClickable(true);
	    }
	    super.onFinish();
	}
    };

    private HttpListener httpListener = new HttpListener() {
	@Override
	public void onPrepare() {

	}

	@Override
	public void onResult(JSONObject result) {
	    mLoading.setVisibility(View.GONE);
	    boolean success = Result.dealResult(getActivity(), result);
	    if (success) {
		FilterListsBean bean = JSONUtils.jsonToClass(
			result.optJSONObject("result"), FilterListsBean.class);
		updatablackList(bean.blacklist);
	    }
	}
    };

    private AsyncHttpResponseHandler filter_ResponseHandler_get = new JsonHttpResponseHandler() {
	@Override
	public void onSuccess(JSONObject jsonObject) {
	    mLoading.setVisibility(View.GONE);
	    FilterListClass filterListClass = ParserUtil
		    .parserToFilterListClass(jsonObject);
	    // errorCode "0" replaces the list. Any other code sends the same GET again, up to three
	    // times, and then tells the user.
	    if (filterListClass.errorCode.equals("0")) {
		updatablackList(filterListClass.result.filters);
	    } else if (mRetries++ < 3) {
		MiFiMethod
			.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
	    } else if (isAdded()) {
		Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
	    }
	    super.onSuccess(jsonObject);
	}

	@Override
	public void onFailure(Throwable error, JSONObject jsonobject) {
	    super.onFailure(error, jsonobject);
	    // A failed request is retried at once with this same handler, up to three times.
	    if (mRetries++ < 3) {
		MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
	    } else if (isAdded()) {
		Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
	    }
	}
    };

    /**
     * The old list is emptied first. Then both the field and the adapter switch to the list object
     * passed in.
     */
    private void updatablackList(ArrayList<FilterInfo> filterlist) {
	mDevices.clear();
	mDevices = filterlist;
	mAdapter.setDevice(mDevices);
    }

    private DeviceAdapter.removeCallback callback = new DeviceAdapter.removeCallback() {// 删除设备

	@Override
	public void onClick(FilterInfo device) {
	    JSONObject object = new JSONObject();
	    JSONArray filters = new JSONArray();
	    // Only the tapped entry's id is sent, as a one-element filters array.
	    filters.put(device.id);

	    try {
		object.put("filters", filters);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    MiFiMethod.postMiFi_Filter_remove(getActivity(), object,
		    filter_removeResponseHandler_post);

	    // The loading bar is shown with new text; the remove handler's onFinish hides it whatever
	    // the outcome.
	    mLoading.setVisibility(View.VISIBLE);
	    Loading_tv.setText("正在请求...");
	}
    };

    private AsyncHttpResponseHandler filter_removeResponseHandler_post = new JsonHttpResponseHandler() {
	@Override
	public void onSuccess(JSONObject jsonObject) {
	    Log.e("deviceadapter", jsonObject.toString());
	    FilterListClass filterListClass = ParserUtil
		    .parserToFilterListClass(jsonObject);

	    // On "0", the filter list carried in the reply replaces the shown list, in the same way
	    // updatablackList does.
	    if (filterListClass.errorCode.equals("0")) {
		mDevices.clear();
		mDevices = filterListClass.result.filters;
		mAdapter.setDevice(mDevices);
	    } else {
		Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
	    }
	    super.onSuccess(jsonObject);
	}

	@Override
	public void onFailure(Throwable error, JSONObject jsonobject) {
	    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
	    super.onFailure(error, jsonobject);
	}

	@Override
	public void onFinish() {
	    // Hides the loading bar shown by the remove tap after either success or failure.
	    mLoading.setVisibility(View.GONE);
	}

    };

}
