/*
 * Maintains the icon and full-screen ad lists and picks which ads to show. loadCachedLists builds
 * both lists from saved preferences or the bundled AdPackLists and copies their images from
 * assets. loadConfig fetches a three-part reply on a background thread: the icon list, the full
 * list and key:value settings. It replaces each list only when parsing succeeds and queues
 * downloads for new or missing images. The show methods filter out clicked ads and ads without a
 * stored image and order the rest by AdEntry show counts, and reportAdEvent sends click reports
 * through AdClickTracker.
 */
package com.evvebex.oldad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import app.core.util.ConfigParser;
import com.evvebex.ads.AdEntry;
import com.evvebex.ads.AdManager;
import p.sunmes.les.res.Assets;

public class AdLoader {
	/**
	 * Both lists hold ad names in list order. They stay null until a list loads, and a failed
	 * parse keeps the previous array.
	 */
	public static String[] iconAdList;
	public static String[] fullAdList;

	public final byte flags;
	public final int version;

	/**
	 * Only on iOS does this read name plus _iosappid from the setting preferences, with a fixed
	 * placeholder default; other platforms get an empty string.
	 */
	public static String getIosAppId(String name) {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			Preferences cfg = Gdx.app.getPreferences("setting");
			return cfg.getString(name + "_iosappid", "xxxxxxx");
		}
		return "";
	}
	
	// 加载广告配置
	// The ad server is asked only when Assets.loadFromNetwork is set; otherwise the cached lists serve.
	public static void loadConfig() {
		if (!Assets.loadFromNetwork) return;
		// The request runs off the caller's thread, and the lists and preferences are written from
		// this thread when the reply arrives.
		new Thread() {
			@Override
			public void run() {
				String[] args;
				Preferences cfg;
				try{
					cfg = Gdx.app.getPreferences("setting");
					// The reply is split on **** into three sections: section 0 is the icon list,
					// section 1 is the full list and section 2 holds the settings lines. A failure
					// here stops the thread before anything is stored.
					args = ConfigParser.split(ConfigParser.encode("http://showad3.jsp"+"?plat="+AdConstants.platform+"&imei="+AdConstants.deviceId+"&fx="+AdConstants.adVersion+"&is_buy="+AdManager.getAdCallback().isEnabled(),"UTF-8"),"****");
				}catch(Exception ex){
					Gdx.app.error("AdLoader-loadConifg","",ex);
					return;
				}
				
				try{
					// Carriage returns are stripped, then each settings line is split on a colon
					// and stored as a string preference, with the first part as the key and the
					// second as the value.
					String[] cfgs = ConfigParser.split(args[2].replace("\r", ""), "\n");
					for(int i=0;i<cfgs.length;i++){
						String[] vs = ConfigParser.split(cfgs[i],":");
						cfg.putString(vs[0],vs[1]);
						
						Gdx.app.log("AdLoader - loadConifg - ",vs[0]+" "+vs[1]);
					}
					cfg.flush();
				}catch(Exception ex){}
				
				// Each section has its own try block, so a short reply or a bad section does not
				// stop the others.
				try{
					// load icon ad list.
					String netIconList = args[0].replace("\r", "");
					String[] tmp = loadIconAds(netIconList, true);
					// A null result means parsing failed, so the previous list stays.
					if(tmp!=null) {
						iconAdList = tmp;
					}
				}catch(Exception ex){}

				try{
					//load full ad list
					String netFullAdList = args[1].replace("\r", "");
					String[] tmp = loadFullAds(netFullAdList, true);
					if(tmp!=null) {
						fullAdList = tmp;
					}
				}catch(Exception ex){}
			}
		}.start();
	}
	
	// 上次保存到本地的广告配置
	public static void loadCachedLists() {
		// 清空texture缓存
		AdImageLoader.textureCache = new HashMap<>();
		
		// 加载本地保存的配置
		Preferences cfg = Gdx.app.getPreferences("setting");
		// The list saved by the last load is preferred. Without one, non-iOS builds fall back to
		// the bundled list and iOS gets nothing. Saved lists use # between entries, so # is turned
		// back into newlines before parsing.
		String localIconAdList = AdPackLists.iconAdPackList;
		localIconAdList = cfg.getString("iconAdListNew", Gdx.app.getType()==Application.ApplicationType.iOS ? "" : localIconAdList);
		if (localIconAdList!=null && localIconAdList.length() > 0) {
			iconAdList = loadIconAds(localIconAdList.replace("#", "\n"), false);
		}
		
		String localFullAdList = AdPackLists.fullAdPackList;
		localFullAdList  = cfg.getString("fullAdListNew", Gdx.app.getType()==Application.ApplicationType.iOS ? "" : localFullAdList);
		if (localFullAdList!=null && localFullAdList.length() > 0) {
			fullAdList = loadFullAds(localFullAdList.replace("#", "\n"), false);
		}
	}

	// 加载侧边广告信息
	private static String[] loadIconAds(String infoText, boolean isNet) {
		// Parses name:version lines, such as app:3, into names and new versions, and reads each
		// stored version from name_iver, or 0 if it is unset.
		try{
			Preferences cfg = Gdx.app.getPreferences("setting");
			String[] iconAdArgs  = ConfigParser.split(infoText,"\n");

			String[] iconAdNames = new String[iconAdArgs.length];
			int[] iconAdOldVer = new int[iconAdArgs.length];
			int[] iconAdNewVer = new int[iconAdArgs.length];
			for(int i=0;i<iconAdArgs.length;i++){
				String[] ad = ConfigParser.split(iconAdArgs[i], ":");
				iconAdNames[i] = ad[0];
				iconAdOldVer[i] = cfg.getInteger(ad[0] + "_iver",0);
				iconAdNewVer[i] = ConfigParser.parseInt(ad[1], 0);

				Gdx.app.log("AdLoader - loadIconAd - " + (isNet ? "Net" : "Local"), "loadIconAd:"+ad[0]+" "+ad[1]);
			}
			// The raw list is saved, with # in place of newlines, before any image work, so
			// loadCachedLists finds it next time even if downloads fail.
			cfg.putString("iconAdListNew",infoText.replace("\n", "#"));
			cfg.flush();
			
			if(isNet) {
				for(int i=0;i<iconAdArgs.length;i++){
					// For app:3 with app_iver at 1, 3 > 1 queues a download, which stores app_iver
					// = 3 only on success. An image missing from storage is downloaded even when
					// the versions match.
					if(iconAdNewVer[i]>iconAdOldVer[i] || !AdImageLoader.isCached(iconAdNames[i], AdType.iconAd)) {
						AdImageLoader.downloadAd(iconAdNames[i], iconAdNames[i]+"_iver", iconAdNewVer[i], AdType.iconAd);
					}
				}
			} else {
				// Local mode copies every image from bundled assets, recording the list's version
				// only when a copy happens.
				for(int i=0;i<iconAdArgs.length;i++){
					AdImageLoader.copyFromAssets(iconAdNames[i], iconAdNames[i]+"_iver", iconAdNewVer[i], AdType.iconAd);
				}
			}
			
			return iconAdNames;
		}catch(Exception ex){
			// Any exception while parsing or saving returns null, so callers keep their old list.
			Gdx.app.error("AdLoader-loadIconAd","loadIconAd Fail", ex);
			return null;
		}
	}

	// 加载全屏广告信息
	private static String[] loadFullAds(String infoText, boolean isNet) {
		// Mirrors loadIconAds for full ads, using the name_fver version key and AdType.fullAd
		// files.
		try{
			Preferences cfg = Gdx.app.getPreferences("setting");
			String[] fullAdArgs = ConfigParser.split(infoText, "\n");

			String[] fullAdNames = new String[fullAdArgs.length];
			int[] fullAdOldVer = new int[fullAdArgs.length];
			int[] fullAdNewVer = new int[fullAdArgs.length];
			for(int i=0;i<fullAdArgs.length;i++){
				String[] ad = ConfigParser.split(fullAdArgs[i], ":");
				fullAdNames[i] = ad[0];
				fullAdOldVer[i] = cfg.getInteger(ad[0] + "_fver", 0);
				fullAdNewVer[i] = ConfigParser.parseInt(ad[1], 0);

				Gdx.app.log("AdLoader - loadFullAd - " + (isNet ? "Net" : "Local"), ad[0] + " " + ad[1]);
			}
			cfg.putString("fullAdListNew", infoText.replace("\n", "#"));
			cfg.flush();

			if(isNet) {
				for(int i=0;i<fullAdArgs.length;i++){
					if(fullAdNewVer[i]>fullAdOldVer[i] || !AdImageLoader.isCached(fullAdNames[i], AdType.fullAd)) {
						AdImageLoader.downloadAd(fullAdNames[i], fullAdNames[i]+"_fver", fullAdNewVer[i], AdType.fullAd);
					}
				}
			} else {
				for(int i=0;i<fullAdArgs.length;i++){
					AdImageLoader.copyFromAssets(fullAdNames[i], fullAdNames[i]+"_fver", fullAdNewVer[i], AdType.fullAd);
				}
			}

			return fullAdNames;
		}catch(Exception ex){
			Gdx.app.error("AdLoader", "loadFullAd Fail", ex);
			return null;
		}
	}
	
	// 获取要显示的侧边广告
	public static Array<AdEntry> getIconAdsToShow() {
		// Builds entries for icon ads that were never clicked and whose image is stored, each
		// carrying its show count from name_showTimes_iconad.
		Preferences cfg = Gdx.app.getPreferences("setting");

		Map<String, Boolean> clickSet = AdConstants.clickSource.getClickedAds();
		// A null map from clickSource, which the default returns, counts as no clicks.
		if(clickSet==null) clickSet = new HashMap<String, Boolean>();

		String[] iconAdNames = AdLoader.iconAdList;

		Array<AdEntry> availables = new Array<AdEntry>();
		if(iconAdNames!=null && iconAdNames.length>0) {
			for(int i=0;i<iconAdNames.length;i++){
				int iconShowTimes = cfg.getInteger(iconAdNames[i]+"_showTimes_iconad", 0);
				if(!clickSet.containsKey(iconAdNames[i]) 
						&& AdImageLoader.isCached(iconAdNames[i], AdType.iconAd)) {
					availables.add(new AdEntry(i, iconShowTimes));
				}
			}

			// Sorting with IconAdOrder happens unless the iconAdSort setting holds something other
			// than true; in that case list order is kept.
			boolean iconAdSort = "true".equals(cfg.getString("iconAdSort","true"));
			if(availables.size>0 && iconAdSort) {
				availables.sort(new IconAdOrder());
			}
		}
		return availables;
	}
		
	// 获取全屏广告
	public static String getFullAdToShow(boolean isSimple) {
		// Considers only never-clicked full ads with a stored image. After sorting with
		// FullAdOrder, the first entry wins, and its name_showTimes_fullad count is raised by one
		// and saved.
		Preferences cfg = Gdx.app.getPreferences("setting");

		Map<String, Boolean> clickSet  = AdConstants.clickSource.getClickedAds();
		if(clickSet==null) clickSet = new HashMap<String, Boolean>();

		String[] fullAdNames = AdLoader.fullAdList;

		Array<AdEntry> availables = new Array<AdEntry>();
		if(fullAdNames!=null && fullAdNames.length>0) {
			for(int i=0;i<fullAdNames.length;i++){
				int fullShowTimes = cfg.getInteger(fullAdNames[i]+"_showTimes_fullad", 0);
				if(!clickSet.containsKey(fullAdNames[i]) 
						&& AdImageLoader.isCached(fullAdNames[i], AdType.fullAd)) {
					availables.add(new AdEntry(i, fullShowTimes));
				}
			}

			if(availables.size>0) {
				// pick the first entry after sorting.
				availables.sort(new FullAdOrder());
				String adName = fullAdNames[availables.get(0).index];
				cfg.putInteger(adName+"_showTimes_fullad", availables.get(0).showTimes+1);
				cfg.flush();

				return adName;
			}
		}

		// Reached when no list is loaded or when every ad is clicked or has no stored image.
		return "";
	}

	/**
	 * Only the iconAd and fullAd types are reported; any other type sends nothing.
	 */
	public static void reportAdEvent(String adName, AdType adType, String type) {
		if(adType==AdType.iconAd) {
			sendAdClick(adName, "iconAd", type);
		}
		
		if(adType==AdType.fullAd) {
			sendAdClick(adName, "fullAd", type);
		}
	}
	
	private static void sendAdClick(String ad, String adType, String pos) {
		// Clicks are reported only when network loading is on, each on its own AdClickTracker
		// thread.
		if (!Assets.loadFromNetwork) return;
		new AdClickTracker(ad, adType, pos).start();
	}
	
	public AdLoader() {
		this((byte)0, 0);
	}

	public AdLoader(byte flags, int version) {
		this.flags = flags;
		this.version = version;
	}

	public AdLoader(ConfigParser parser) {
		this(parser.flags, parser.version);
	}
}
