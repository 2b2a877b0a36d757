/*
 * A thread that, when started, passes ConfigParser.encode a URL built from AdConstants.platform
 * and deviceId plus the ad name, ad type and position. Any exception is only logged.
 */
package com.evvebex.oldad;

import com.badlogic.gdx.Gdx;

import app.core.util.ConfigParser;

//后台统系统
final class AdClickTracker extends Thread {

	private String adName;
	private String adType;
	private String position;

	AdClickTracker(String adName, String adType, String position) {
		this.adName = adName;
		this.adType = adType;
		this.position = position;
	}

	@Override
	public void run(){
		try {
			ConfigParser.encode("http://adclick.jsp"+"?plat="+AdConstants.platform+"&imei="+AdConstants.deviceId+"&ad="+this.adName+"&adType="+this.adType+"&pos="+this.position,"UTF-8");
		}catch (Exception ex){
			Gdx.app.log("",ex.getMessage());
		}
	}

}
