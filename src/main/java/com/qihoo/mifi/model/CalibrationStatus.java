/*
 * Holds calibration progress codes and turns them into Chinese status text through getDesc. The
 * status field picks whether error or sessionState is read, and isCalibrationning reports whether
 * status is 1.
 */
package com.qihoo.mifi.model;

public class CalibrationStatus {
	
	public int error;
	public int status;
	public int sessionState;
	public int sessionSubState;
	public String errorDesc;
	public String sessionStateDesc;
	public String sessionSubStateDesc;
	
	/*
	status:校准状态
	0：上次校准结果，error 表示错误信息
	1：校准进行中，sessionState 表示进度
	2：上次校准成功
	*/
	
	public String getDesc() {
		// Only the field that status selects is read. With status 0, error codes 0 to 6 pick the
		// text. With status 1, sessionState 0 to 6 does. Status 2 needs no other field. Any other
		// combination, such as status 0 with error 7 or status 3, falls through to null, so
		// callers must handle a null text.
		if (status == 0) {
			if (error ==0) {
				return "正在初始化校准";
			} else if (error ==1) {
				return "上次校准失败";
			}else if (error ==2) {
				return "上次校准,连接服务器失败";
			}else if (error ==3) {
				return "上次校准,获取流量查询短信接口失败";
			}else if (error ==4) {
				return "上次校准,短信发送失败";
			}else if (error ==5) {
				return "上次校准,接收运营商短信超时";
			}else if (error ==6) {
				return "上次校准,流量解析失败";
			}
		} else if (status == 1) {
			if (sessionState ==0) {
				return "正在校准，尚未启动";
			}else if (sessionState ==1) {
				return "正在校准，正在联系服务器获取流量查询短信信息";
			}
			else if (sessionState ==2) {
				return "正在校准，正在发送流量查询短信";
			}else if (sessionState ==3) {
				return "正在校准，流量查询短信发送成功，等待接收运营商回复";
			}else if (sessionState ==4) {
				return "正在校准，收到运营商回复，正在联系服务器解析流量信息";
			}
			else if (sessionState ==5) {
				return "正在校准，流量信息解析成功，正在校准流量";
			}else if (sessionState ==6) {
				return "校准成功";
			}
		} else if (status == 2) {
			return "上次校准成功";
		}

		return null;
	}
	/**
	 * True only when status is exactly 1; status 0, status 2 or any other value gives false.
	 */
	public boolean isCalibrationning(){
		if (status == 1) {
			return true;
		}
		return false;
	}
}
