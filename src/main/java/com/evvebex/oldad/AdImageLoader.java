/*
 * Keeps ad images on local storage and turns them into textures. Each ad name and type maps to one
 * file under .cooyogamedata through buildFileName. downloadAd fetches that file over HTTP on a
 * background thread, and copyFromAssets seeds it from bundled adimages; both record the stored
 * version under versionKey in the setting preferences, but only after a write. isCached and
 * loadTexture share textureCache, keyed by local path, so a texture that was loaded once counts as
 * present even if its file later disappears.
 */
package com.evvebex.oldad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import p.sunmes.les.res.Assets;

public final class AdImageLoader {

	/**
	 * Keyed by full local path; AdLoader.loadCachedLists replaces it with an empty map.
	 */
	public static HashMap<String, TextureRegion> textureCache = new HashMap<>();

	private static String getLocalPath(String adName, AdType adType) {
		return Gdx.files.getLocalStoragePath() + "/.cooyogamedata/" + buildFileName(adName, adType);
	}

	public static String buildFileName(String adName, AdType adType) {
		if(adName==null) return "";
		// Dots in the name become underscores. Full ads use a jpg name that includes
		// AdConstants.adVersion, so raising adVersion points at new files, while icon ads use a
		// png name. A null name yields an empty name.
		return (adType==AdType.fullAd) ? (adName.replace(".", "_") + "_full_" + AdConstants.adVersion + ".jpg") : (adName.replace(".", "_") + ".png");
	}
	
	public static boolean isCached(String adName, AdType adType) {
		String localFile = getLocalPath(adName, adType);
		// A cache hit counts even with no file on disk; otherwise the file must exist and be
		// non-empty, so a zero-length leftover reads as not cached.
		if(!textureCache.containsKey(localFile)) {
			File file = new File(localFile);
			return file.exists() && file.length()>0;
		}
		return true;
	}
	
	public static void downloadAd(final String adName, final String versionKey, final int newVersion, final AdType adType){
		final String localFile = getLocalPath(adName, adType); 
		File file = new File(localFile);
		// Deleting first makes isCached report false for this ad until the new file is written,
		// unless textureCache already holds it.
		if(file.exists()) {
			file.delete();
		}
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				String fileName="";
				HttpURLConnection connection = null;
				try {
					fileName = "http://adpics/" + buildFileName(adName, adType);
					// On iOS the same file name is requested over https with a different host
					// segment.
					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						fileName = fileName.replace("http://", "https://");
						fileName = fileName.replace("adpics", "adiospics");
					}

					URL url = new URL(fileName);

					connection = (HttpURLConnection) url.openConnection();
					// Ten-second connect and read limits keep an unresponsive server from stalling
					// the thread indefinitely.
					connection.setConnectTimeout(10*1000);
					connection.setReadTimeout(10*1000);
					
					// save file.
					if(HttpURLConnection.HTTP_OK==connection.getResponseCode()) {
						InputStream input = connection.getInputStream();
						int fileLen = connection.getContentLength();
						
						Preferences cfg = Gdx.app.getPreferences("setting");
						File file = new File(localFile);
						// The old file was deleted before the thread started, so this check
						// normally passes; the write is skipped only when a file of exactly the
						// reported length already exists.
						if (!file.exists() || file.length() != fileLen) {
							// if file is exist, only write when length changed.
							File folder = file.getParentFile();
							if(!folder.exists()) {
								folder.mkdirs();
							}
							
							file.createNewFile();
							
							FileOutputStream output = new FileOutputStream(localFile);
							try {
								output.write(readAllBytes(input));
								output.flush();
								output.close();								
	
								// The version is stored only after the bytes are written and
								// closed. A failed save keeps the old version, so the next network
								// list load sees the newer version again and retries.
								cfg.putInteger(versionKey, newVersion);
								cfg.flush();
								
								Gdx.app.log("AdImageLoader", "save okay " + localFile + " len:" + fileLen);
							} catch(Exception ex) {
								try { output.close(); } catch(Exception closeEx) { }
								file.delete();
								Gdx.app.error("AdImageLoader", "save fail " + localFile, ex);
							}
						}
					} else {
						Gdx.app.log("AdImageLoader", "down fail " + fileName + " " + connection.getResponseCode());
					}
				} catch (Exception ex) {
					// Any connection or read error also removes the local file.
					file.delete();
					Gdx.app.error("AdImageLoader", "down fail " + fileName + ex.getMessage(), ex);
				} finally {
					try {
						if(connection!=null && connection.getInputStream()!=null) {
							connection.getInputStream().close();
						}
					} catch(Exception ex) { }
				}
			}
		}).start();
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and returns all of the bytes as one array.
	 */
	private static byte[] readAllBytes(InputStream inputStream) throws Exception {
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	    int bufferSize = 1024;
	    byte[] buffer = new byte[bufferSize];

	    int len = 0;
	    while ((len = inputStream.read(buffer)) != -1) {
	        byteBuffer.write(buffer, 0, len);
	    }
	    byteBuffer.close();
	    return byteBuffer.toByteArray();
	}
	
	public static TextureRegion loadTexture(String adName, AdType adType) {
		TextureRegion region = null;
		
		String localFile = getLocalPath(adName, adType); 
		try {
			// Lookup order is textureCache, then the Assets registry, then the file on disk, which
			// is loaded and registered in Assets so that later lookups reuse it.
			if(textureCache.containsKey(localFile)) {
				region = textureCache.get(localFile);
			} else {
				Texture texture = (Texture) Assets.getInstance().get(localFile);
				if(texture==null) {
					// With no file there is no image, and null is returned without caching
					// anything.
					if (Gdx.files.absolute(localFile).exists() == false) {
						return null;
					}

					texture = new Texture(Gdx.files.absolute(localFile));
					Assets.getInstance().put(localFile, texture);
				}
				
				region = new TextureRegion(texture);
				// A region on the Assets blank texture counts as missing and is not cached, so a
				// later call tries again.
				if(region.getTexture()==Assets.getInstance().getBlankTexture()) {
					region=null;
				} else {
					textureCache.put(localFile, region);
				}
			}
		} catch (Throwable ex) {
			// Throwable is caught, so any load failure, including errors, ends in a null region.
			Gdx.app.error("AdImageLoader", "getTextureFromAsset error "+localFile, ex);
			region = null;
		}		
		
		return region;
	}
	
	/**
	 * Copies only when the target is absent or its length differs from the bundled file; an asset
	 * that is not bundled is logged and skipped.
	 */
	public static void copyFromAssets(String adName, String versionKey, int newVersion, AdType adType) {
		Preferences cfg = Gdx.app.getPreferences("setting");
		try {
			FileHandle source = Gdx.files.internal("adimages/" + buildFileName(adName, adType));
			if(!source.exists()) {
				Gdx.app.log("AdImageLoader", "copyAdImg error " + adName + " " + adType + " // File not in assets.");
				return;
			}

			File target = new File(getLocalPath(adName, adType));
			if(target.exists() && target.length()==source.length()) {
				// file copyed.
				Gdx.app.log("AdImageLoader", "copyed " + adName + " " + adType);
			} else {
				File folder = target.getParentFile();
				if(!folder.exists()) {
					folder.mkdirs();
				}

				// if file is exist, only write when length changed.
				target.createNewFile();
				
				source.copyTo(new FileHandle(target));
				
				// The version is written only when a copy happened; a matching file keeps whatever
				// version was stored before.
				cfg.putInteger(versionKey, newVersion);
				cfg.flush();
			}
		} catch (Exception ex) {
			Gdx.app.error("AdImageLoader", "copyAdImg error "+adName+" "+adType, ex);
		}
	}
	
}
