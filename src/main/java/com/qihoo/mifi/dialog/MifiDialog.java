package com.qihoo.mifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.mifi.app.BaseApp;
import com.qihoo.wifi4G.R;

/**
 * A dialog built from AlertParams by Builder. Its content is a custom view if one is set,
 * otherwise a list, otherwise just the message.
 */
public class MifiDialog extends Dialog {
	private AlertParams mParams;

	protected MifiDialog(Context context) {
		super(context);

	}

	protected MifiDialog(final AlertParams P) {
		super(P.mContext, R.style.Dialog);
		// The system alert window type lets the dialog show from a non-Activity context, but
		// Android requires the SYSTEM_ALERT_WINDOW permission for it.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // 系统级弹窗
		mParams = P;
		View layout = LayoutInflater.from(P.mContext).inflate(R.layout.dialog_mifi, null);
		TextView tvMsg  =  (TextView) layout.findViewById(R.id.tvMsg);
		Button btnPositive  =  (Button) layout.findViewById(R.id.btnPositive);
		Button btnNegative  =  (Button) layout.findViewById(R.id.btnNegative);
		LinearLayout layoutContent  =  (LinearLayout) layout.findViewById(R.id.layoutContent);
		setContentView(layout);

		if(!TextUtils.isEmpty(P.mMsg)  ) {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(P.mMsg);
		}
		((TextView) layout.findViewById(R.id.tvTitle)).setText(mParams.mTitle);

		if (TextUtils.isEmpty(mParams.mNegativeButtonText)  ) {
			btnNegative.setVisibility(View.GONE);
		} else {
			btnNegative.setText(mParams.mNegativeButtonText);
			// The shared click handler calls the listener without a null check, so it is attached
			// only when a listener exists. A button given text but no listener still shows, but it
			// does nothing and does not close the dialog.
			if(mParams.mNegativeButtonListener!=null)
			btnNegative.setOnClickListener(mOnClickListener);
		}

		if (TextUtils.isEmpty(mParams.mPositiveButtonText)  ) {
			btnPositive.setVisibility(View.GONE);
		} else {
			btnPositive.setText(mParams.mPositiveButtonText);
			if(mParams.mPositiveButtonListener!=null)
			btnPositive.setOnClickListener(mOnClickListener);
		}
		// 显示内容
		if (mParams.mView != null) {
			// 添加自定义View
			layoutContent.addView(mParams.mView);
		} else if (mParams.mListAdapter != null) {

			// Reached only when no custom view was set, so mView wins if both are given.
			ListView listView  =  new ListView(P.mContext);
			layoutContent.addView(listView);
			// 添加ListView
			listView.setAdapter(mParams.mListAdapter);
			if(mParams.mOnClickListener!=null)
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismisses before the callback, which receives the item position as which.
					dismiss();
					mParams.mOnClickListener.onClick(MifiDialog.this, position);
				}
			});
		}

		WindowManager.LayoutParams lp  =  getWindow().getAttributes();
		// Width is 85% of BaseApp.width, e.g. 1080 gives 918. Only width and gravity are
		// overridden.
		lp.width  =  (int) (BaseApp.width  *  0.85);
		lp.gravity  =  Gravity.CENTER;
		getWindow().setAttributes(lp);

	}

	@Override
	public void onBackPressed() {
		// Back always closes the dialog, even after setCancelable(false). super then applies the
		// normal cancel handling.
		dismiss();
		super.onBackPressed();
	}

	/** 按钮点击事件 */
	private View.OnClickListener mOnClickListener  =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes first, then reports. The which value is the button's view id
			// (R.id.btnPositive or R.id.btnNegative), not a DialogInterface.BUTTON_ constant.
			dismiss();
			switch (v.getId()) {
				case R.id.btnPositive:
					mParams.mPositiveButtonListener.onClick(MifiDialog.this, R.id.btnPositive);
					break;
				case R.id.btnNegative:
					mParams.mNegativeButtonListener.onClick(MifiDialog.this, R.id.btnNegative);
					break;
				default:
					break;
			}
		}
	};

	protected static class AlertParams {
		Context mContext;
		/**
		 * Defaults to true, which also turns on cancel-on-touch-outside in create().
		 */
		boolean mCancelable  =  true;

		String mTitle;
		String mMsg;
		View mView;
		String mPositiveButtonText;
		DialogInterface.OnClickListener mPositiveButtonListener;
		String mNegativeButtonText;
		DialogInterface.OnClickListener mNegativeButtonListener;
		DialogInterface.OnCancelListener mOnCancelListener;
		ListAdapter mListAdapter;
		DialogInterface.OnClickListener mOnClickListener;
		DialogInterface.OnDismissListener mOnDismissListener;

	}

	public static class Builder {
		AlertParams P = new AlertParams();

		public Builder(Context mContext) {
			P.mContext = mContext;
		}

		public Context getContext() {
			return P.mContext;
		}

		public Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {

			P.mListAdapter = adapter;
			P.mOnClickListener = listener;
			return this;
		}

		public Builder setTitle(int resId) {
			// Resolved to a string at once, so a later setTitle(String) replaces it.
			return setTitle(P.mContext.getString(resId));
		}

		public Builder setTitle(String title) {
			P.mTitle = title;
			return this;
		}

		public Builder setView(View view) {
			P.mView = view;
			return this;
		}

		/**
		 * Set the Dialog message
		 * 
		 */
		public Builder setMsg(String msg) {
			P.mMsg = msg;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			P.mCancelable = cancelable;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 */
		public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = P.mContext.getString(textId);
			P.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog is pressed.
		 * 
		 * @param text
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 */
		public Builder setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = text;
			P.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 */
		public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = P.mContext.getString(textId);
			P.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog is pressed.
		 * 
		 * @param text
		 *            The text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 */
		public Builder setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = text;
			P.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Listeners that were never set are passed as null.
		 */
		public MifiDialog create() {
			final MifiDialog dialog = new MifiDialog(P);
			dialog.setCancelable(P.mCancelable);
			if (P.mCancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setOnCancelListener(P.mOnCancelListener);
			dialog.setOnDismissListener(P.mOnDismissListener);

			return dialog;
		}

	}

}
