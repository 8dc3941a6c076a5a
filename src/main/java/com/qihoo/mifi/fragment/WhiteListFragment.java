/*
 * Shows the router's whitelist of devices and lets the user turn whitelist mode on or remove
 * entries. Each time the page becomes visible, setUserVisibleHint resets the retry count and GETs
 * the filter list, and the GET handler fills mDevices through updataWhiteList, which swaps the
 * adapter's list. The enable button POSTs mode "whitelist" with an empty filters array and stays
 * unclickable until that request finishes. A remove tap in a DeviceAdapter row POSTs that device's
 * id, shows the loading panel meanwhile, and on success replaces the list with the filters the
 * reply returns.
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

public class WhiteListFragment extends Fragment {

    private LinearLayout mLoading;
    private TextView Loading_tv;
    /** GETs of the list sent again after an error since the page was last shown; three at most */
    private int mRetries = 0;
    private ListView mListView;
    private DeviceAdapter mAdapter;
    /**
     * This list is replaced wholesale on each update rather than refilled, so a reference taken
     * earlier ends up holding the old, emptied list.
     */
    public ArrayList<FilterInfo> mDevices = new ArrayList<FilterInfo>();
    private TextView Info;
    private Button start_white;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.tab_devicelist, null);
        mLoading = (LinearLayout) mView.findViewById(R.id.ll_td_data_loading);
        // The panel shows from creation; the GET handler's onSuccess is what hides it.
        mLoading.setVisibility(View.VISIBLE);
        Loading_tv = (TextView) mView.findViewById(R.id.tv_td_loading_info);
        Loading_tv.setText("加载中...");
        mListView = (ListView) mView.findViewById(R.id.lv_td_list);
        // The adapter gets the remove callback so that each row can start a removal request.
        mAdapter = new DeviceAdapter(getActivity(), mDevices, callback);
        mListView.setAdapter(mAdapter);
        Info = (TextView) mView.findViewById(R.id.tv_td_info);
        Info.setText("开启白名单后，仅白名单设备可上网");
        start_white = (Button) mView.findViewById(R.id.bt_td_start_mode);
        start_white.setText("开启白名单");
        start_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body sent is {"mode":"whitelist","filters":[]}, posted through
                // postMiFi_Filter.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mode","whitelist");
                    JSONArray filters = new JSONArray();
                    obj.put("filters",filters);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MiFiMethod.postMiFi_Filter(getActivity(), obj, filter_ResponseHandler_post);
                // Blocking further taps stops duplicate posts; the post handler's onFinish makes
                // the button clickable again.
                start_white.setClickable(false);
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every showing starts a fresh retry budget and a fresh GET, so switching back to the page
        // reloads the list.
        if (isVisibleToUser) {
            mRetries = 0;
            MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The old list is cleared before the swap, and filterlist itself becomes the live list handed
     * to the adapter.
     */
    private void updataWhiteList(ArrayList<FilterInfo> filterlist){
        mDevices.clear();
        mDevices =  filterlist;
        mAdapter.setDevice(mDevices);
    }

    /**
     * Hides the loading panel, lets Result.dealResult judge the reply, and on success reads the
     * "result" object's whitelist into the list.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onResult(JSONObject result) {
            mLoading.setVisibility(View.GONE);
            boolean success = Result.dealResult(getActivity(), result);
            if (success) {
                FilterListsBean bean = JSONUtils.jsonToClass(result.optJSONObject("result"),FilterListsBean.class);
                updataWhiteList(bean.whitelist);
            }
        }
    };

    private AsyncHttpResponseHandler filter_ResponseHandler_post = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            FilterListClass filterListClass = ParserUtil.parserToFilterListClass(jsonObject);
            // Only the string code "0" counts as success; other codes show a toast, and onFinish
            // still releases the button.
            if (!filterListClass.errorCode.equals("0")) {
                Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
            }
            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonObject) {
            Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
            super.onFailure(error, jsonObject);
        }

        @Override
        public void onFinish() {
            // onFinish runs after either outcome, so the button comes back whether the post
            // succeeded or failed.
            if(!start_white.isClickable()){
                start_white.setClickable(true);
            }
        }
    };

    private AsyncHttpResponseHandler filter_ResponseHandler_get = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The panel is hidden even when a retry follows, so retries run without the spinner.
            mLoading.setVisibility(View.GONE);
            FilterListClass filterListClass = ParserUtil.parserToFilterListClass(jsonObject);
            // A non-"0" code, or a failure, re-requests at once with this same handler, up to
            // three times, and then tells the user.
            if (filterListClass.errorCode.equals("0")) {
                updataWhiteList(filterListClass.result.filters);
            } else if (mRetries++ < 3) {
                //请求不到数据时再次请求
                MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
            }
            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonObject) {
            //请求失败时再次请求
            if (mRetries++ < 3) {
                // This shares the counter with onSuccess, so error codes and network failures
                // together get three retries in total per showing.
                MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
            }
            super.onFailure(error, jsonObject);
        }
    };

    /**
     * Sends a one-element filters array holding the tapped device's id.
     */
    private DeviceAdapter.removeCallback callback = new DeviceAdapter.removeCallback() {
        @Override
        public void onClick(FilterInfo device) {
            JSONObject object = new JSONObject();
            JSONArray filters = new JSONArray();
            filters.put(device.id);
            try {
                object.put("filters",filters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MiFiMethod.postMiFi_Filter_remove(getActivity(),object,filter_removeResponseHandler_post);
            // The panel and its text stay until the remove handler's onFinish hides them.
            mLoading.setVisibility(View.VISIBLE);
            Loading_tv.setText("正在请求...");
        }
    };

    private AsyncHttpResponseHandler filter_removeResponseHandler_post = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The raw reply is logged at error level under the tag "deviceadapter".
            Log.e("deviceadapter",jsonObject.toString());
            FilterListClass filterListClass = ParserUtil.parserToFilterListClass(jsonObject);
            // On code "0" the reply's filters become the list, with the same clear-then-swap as
            // updataWhiteList.
            if(filterListClass.errorCode.equals("0")){
                mDevices.clear();
                mDevices = filterListClass.result.filters;
                mAdapter.setDevice(mDevices);
            }else {
                Toast.makeText(getActivity(),"请求错误",Toast.LENGTH_LONG).show();
            }

            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonObject) {
            Toast.makeText(getActivity(),"请求失败",Toast.LENGTH_LONG).show();
            super.onFailure(error, jsonObject);
        }

        @Override
        public void onFinish() {
            // Runs after success or failure, so the panel shown for the removal always closes.
            mLoading.setVisibility(View.GONE);
        }
    };

}
