/*
 * Mutable global ad settings read by the loaders and the tracker. The default clickSource returns
 * null, which AdLoader treats as no clicked ads.
 */
package com.evvebex.oldad;

import java.util.Map;

public final class AdConstants {
	//广告平台
	public static String platform = "";
	//商店地址
	public static String storeUrl = "";

	//设备ID
	public static String deviceId = "";
	//广告版本
	public static int adVersion = 1;
	//获得广告点击信息
	public static AdClickSource clickSource = new AdClickSource(){
		@Override
		public Map<String, Boolean> getClickedAds() {
			return null;
		}
	};
}
