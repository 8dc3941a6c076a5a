/*
 * Converts org.json objects into model classes by turning each object back into JSON text and
 * letting fastjson bind that text onto the target type's fields. Each method is independent and
 * stateless, returning a fresh model object. Fourteen methods return null for null input; the
 * other seven call toString on the argument directly, so their callers must pass a non-null
 * object.
 */
package com.qihoo.mifi.parser;

import com.qihoo.mifi.model.CalibrationClass;
import com.qihoo.mifi.model.CalibrationRunClass;
import com.qihoo.mifi.model.ChangepasswordClass;
import com.qihoo.mifi.model.DHCPDataClass;
import com.qihoo.mifi.model.DHCPKickOutClass;
import com.qihoo.mifi.model.FilterListClass;
import com.qihoo.mifi.model.LoginClass;
import com.qihoo.mifi.model.MobileDataClass;
import com.qihoo.mifi.model.MobileDataOverallClass;
import com.qihoo.mifi.model.MobileDataSlowClass;
import com.qihoo.mifi.model.MobileDataSwitchClass;
import com.qihoo.mifi.model.MobileDataTimeClass;
import com.qihoo.mifi.model.NetWorkDataClass;
import com.qihoo.mifi.model.NtpClass;
import com.qihoo.mifi.model.PSModeClass;
import com.qihoo.mifi.model.PreCautionClass;
import com.qihoo.mifi.model.StatusClass;
import com.qihoo.mifi.model.SwitchClass;
import com.qihoo.mifi.model.TimeClass;
import com.qihoo.mifi.model.WiFiSettingClass;
import com.qihoo.mifi.model.fournine.MobileDataSpeedClass;

import org.json.JSONObject;

public class ParserUtil {

	/**
	 * Has no null guard, so a null argument fails on toString; the text is reparsed by fastjson
	 * into SwitchClass.
	 */
	public static SwitchClass parserToSwitchBean(JSONObject jsonObject) {
		return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(), SwitchClass.class);
	}
	
	public static WiFiSettingClass paseJsonToWifiSetting(JSONObject jsonObject) {
		// Null in gives null out; the same guard appears in every parser from the status parser
		// down, but not in the six between here and there.
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(), WiFiSettingClass.class);
		}
	}
	
	/**
	 * Like the switch parser, this method and the next five all require a non-null argument.
	 */
	public static MobileDataClass parserToMobileData(JSONObject jsonObject) {
		return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
				MobileDataClass.class);
	}
	
	public static MobileDataSlowClass parserToMobileSlowData(JSONObject jsonObject) {
		return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
				MobileDataSlowClass.class);
	}
	
	public static DHCPDataClass parserToDHCPData(JSONObject jsonObject) {
		return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),DHCPDataClass.class);
	}
	
	public static DHCPKickOutClass parserToDHCPKickOutData(JSONObject jsonObject) {
		return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),DHCPKickOutClass.class);
	}
	
	public static FilterListClass parserToFilterListClass(JSONObject jsonObject) {
		return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),FilterListClass.class);
	}

	/**
	 * fastjson fills errorCode and errorDesc and builds the nested result field as a
	 * MobileDataSpeedBean.
	 */
	public static MobileDataSpeedClass parserToMobileDataSpeedData(
			JSONObject jsonObject) {
		return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
				MobileDataSpeedClass.class);
	}
	
	/**
	 * Guarded, so a null status object yields null, and callers must check the result before use.
	 */
	public static StatusClass parserToStatuseData(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					StatusClass.class);
		}
	}
	
	/**
	 * Same text round trip as above; the object is rebuilt from its string form, so later changes
	 * to the source JSONObject do not affect the returned bean.
	 */
	public static LoginClass parserToLoginClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					LoginClass.class);
		}
	}
	
	public static PreCautionClass parserToPreCautionClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					PreCautionClass.class);
		}
	}
	
	public static PSModeClass parserToPSModeClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					PSModeClass.class);
		}
	}
	
	public static TimeClass parserToTimeClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					TimeClass.class);
		}
	}
	
	public static NtpClass parserToNtpClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					NtpClass.class);
		}
	}
	
	public static NetWorkDataClass parserToNetWorkDataClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					NetWorkDataClass.class);
		}
	}
	
	public static MobileDataOverallClass parserToMobileDataOverallClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					MobileDataOverallClass.class);
		}
	}
	
	public static MobileDataTimeClass parserToMobileDataTimeClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					MobileDataTimeClass.class);
		}
	}
	
	public static MobileDataSwitchClass parserToMobileDataSwitchClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					MobileDataSwitchClass.class);
		}
	}
	
	public static ChangepasswordClass parserToChangepasswordClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					ChangepasswordClass.class);
		}
	}
	
	public static CalibrationClass parserToCalibrationClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					CalibrationClass.class);
		}
	}
	
	/**
	 * The last of the guarded parsers; any new model type added here follows the same pattern of a
	 * null check followed by a fastjson reparse of toString.
	 */
	public static CalibrationRunClass parserToCalibrationRunClass(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		} else {
			return com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString(),
					CalibrationRunClass.class);
		}
	}
}
