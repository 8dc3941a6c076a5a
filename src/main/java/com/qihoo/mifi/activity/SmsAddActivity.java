/*
 * Composes and sends an SMS from a form with a phone number and a message. A send button added to
 * the header checks the number and the SIM state, then calls Api.smsSend. mSendSmsListener shows a
 * progress dialog while the request runs, and on success clears the text and finishes. onDestroy
 * cancels a send still in flight.
 */
package com.qihoo.mifi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.utils.Header;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

public class SmsAddActivity extends BaseActivity{
	private EditText mEtPhoneNum,mEtSms;
	private HttpAsyncTask mSendSmsTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sms_add);
		Header.init2(this, R.string.title_edit_sms, Header.BLACK);
		addAssistViews();
		mEtPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		mEtSms = (EditText) findViewById(R.id.etSms);
	}
	
	private void addAssistViews(){
		TextView ivSend = new TextView(mContext);
		ivSend.setText(R.string.btn_send);
		ivSend.setTextColor(Color.WHITE);
		ivSend.setBackgroundResource(R.drawable.btn_header_green_corner2);
		ivSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = mEtPhoneNum.getText().toString();
				String sms = mEtSms.getText().toString();
				// Only the phone number must be non-empty; an empty message is still sent.
				if(TextUtils.isEmpty(phoneNum)){
					showToast(R.string.error_phone_num);
					return;
				}
				// With no status bean, the click does nothing and shows no message; with one, a
				// SIM that is not ready shows its error description instead of sending.
				if(BaseApp.mStatusBean != null){
					if(BaseApp.mStatusBean.isSimOk()){
						mSendSmsTask = Api.getApi(mContext)
						.smsSend(phoneNum, sms)
						.addHttpListener(mSendSmsListener)
						.execute();
					}else{
						showToast(BaseApp.mStatusBean.getSimErrorDesc());
					}
				}
			}
		});
		Header.addAssistView(this, ivSend);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpAsyncTask.cancel(mSendSmsTask);
	}

	private HttpListener mSendSmsListener = new HttpListener() {
		
		@Override
		public void onResult(JSONObject result) {
			// The result is evaluated before the progress dialog is closed, and the dialog closes
			// whether or not the send succeeded.
			boolean success = Result.dealResult(mContext, result);
			closeProgressDialog();
			if(success){
				showToast(R.string.lable_send_sms_compalte);
				mEtSms.setText("");
				finish();
			}
		}
		
		@Override
		public void onPrepare() {
			showProgressDialog();
		}
	};
}
