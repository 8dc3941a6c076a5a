package com.qihoo.mifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mifi.model.WifiBean;
import com.qihoo.wifi4G.R;

/**
 * A WiFi icon: its background tells the security (open, WEP, or PSK/EAP) and its bars the signal
 * level 1 to 3.
 */
public class WifiView extends FrameLayout {
	private ImageView ivWifiBg;
	private ImageView ivWifiIntensity;

	public WifiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_wifi, this);
		ivWifiBg = (ImageView) findViewById(R.id.ivWifiBg);
		ivWifiIntensity = (ImageView) findViewById(R.id.ivWifiIntensity);
	}

	/**
	 * @param security WifiBean.SECURITY_*: 0 open, 1 WEP, 2 PSK, 3 EAP
	 */
	public void setSafety(int security) {
		ivWifiBg.setImageResource(security == WifiBean.SECURITY_NONE ? R.drawable.ic_wifi_danger
				: security == WifiBean.SECURITY_WEP ? R.drawable.ic_wifi_warn : R.drawable.ic_wifi_safety);
	}

	/**
	 * @param level 1 weak, 2 fair, 3 strong
	 */
	public void setSignalIntensity(int level) {
		ivWifiIntensity.setImageResource(level <= 1 ? R.drawable.ic_wifi_intensity_1
				: level == 2 ? R.drawable.ic_wifi_intensity_2 : R.drawable.ic_wifi_intensity_3);
	}
}
