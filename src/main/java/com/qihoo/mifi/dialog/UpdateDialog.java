/*
 * Decides from an update-check JSON reply whether a newer version exists, and builds a fixed
 * two-button MifiDialog that opens the download URL from the first entry of the reply's data
 * array. Callers check success first and only then pass the same JSON to setUpdateJson and create.
 */
package com.qihoo.mifi.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.qihoo.mifi.app.Result;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDialog extends MifiDialog {

	protected UpdateDialog(final AlertParams P) {
		super(P);
	}

	/**
	 * @return null,说明有新版本；否则返回提示信息
	 */
	public static String success(JSONObject updateJson) {
		if(updateJson!=null){
			// An errorCode key marks an object shaped like Result.createErrorJson output, so its
			// errorDesc becomes the hint.
			if(updateJson.has("errorCode")){
				return updateJson.optString("errorDesc");
			}
			JSONArray datas = updateJson.optJSONArray("data");
			if(Result.SUCCESS.equals(updateJson.optString("errno")) && datas!=null && datas.length()>0){
				return null;
			}
		}
		return "当前已经是最新版本！";
	}

	public static class Builder {
		AlertParams P = new AlertParams();
		JSONObject updateJobj;

		public Builder(Context mContext) {
			P.mContext = mContext;
		}

		public Builder setUpdateJson(JSONObject updateJobj) {
			this.updateJobj = updateJobj;
			return this;
		}

		public MifiDialog create() {
			// Reads entry 0 of data, so updateJobj must be set and hold a non-empty data array, as
			// success guarantees when it returns null.
			final JSONObject data = updateJobj.optJSONArray("data").optJSONObject(0);
			P.mTitle = "软件更新";
			P.mMsg = data.optString("message");
			P.mNegativeButtonText = "更新";
			P.mNegativeButtonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						String downloadUrl = data.optString("url");
						Uri uri = Uri.parse(downloadUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						// The dialog may be built on a service's or the application's context.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						P.mContext.startActivity(it);
					}catch(Exception e){
						Toast.makeText(P.mContext, "更新下载出错！", Toast.LENGTH_SHORT).show();
					}
					
				}
			};
			P.mPositiveButtonText = "关闭";
			// An empty listener is still needed: MifiDialog wires the button's click, and with it
			// dismissal, only when its listener is non-null.
			P.mPositiveButtonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			final MifiDialog dialog = new UpdateDialog(P);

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
