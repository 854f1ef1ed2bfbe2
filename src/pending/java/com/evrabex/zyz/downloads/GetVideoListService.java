/*
 * Fetches ad creatives from a remote server on a background executor and caches their media
 * resources on the device. Each onStart schedules a one-shot alarm broadcast 30 minutes ahead and
 * submits a RequestTask to a single-thread executor. sendPostRequestAdList builds a JSON body from
 * manifest metadata, device details and already cached creative ids, posts it, and stores the
 * reply in responseBody. processResponseAdJson then saves per-slot creative extras through
 * AdDbHelper, and for each ad response either removes the creative or splits it into one AdInfo
 * per resource, which cacheAdResource enqueues for download or updates through AdCacheManager.
 * adManager is assigned only in onStart, so the request and parse steps depend on onStart having
 * run first.
 */
package com.evrabex.zyz.downloads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.veltanex.sdk.core.SdkManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.DeviceInfo;
import unnamed.Crypto;
import unnamed.RequestTask;
import unnamed.AdDbHelper;
import unnamed.CrashHandler;
import unnamed.TrackEvent;
import unnamed.TrackReporter;
import unnamed.AdInfo;

public class GetVideoListService extends Service {

	/**
	 * Prefix for every log line written by this class.
	 */
	public static final String TAG = "veltanex "
			+ GetVideoListService.class.getSimpleName();

	/**
	 * Holds the most recently built Thread; it is handed to the executor as a Runnable, so its
	 * run() executes on the executor's single worker thread rather than being started on its own.
	 */
	private Thread requestThread;

	/**
	 * Rebuilt by getPostReqBody on every request and read right after by sendPostRequestAdList; if
	 * building fails, the previous value (or null on the first call) stays in place.
	 */
	private JSONObject requestBody;
	/**
	 * Carries the raw reply from sendPostRequestAdList to processResponseAdJson, which clears it
	 * once the JSON has been parsed.
	 */
	private String responseBody;
	/**
	 * Application context, set in onCreate and refreshed in onStart; used for every manager lookup
	 * and for device queries.
	 */
	private Context context;
	private SdkManager sdkManager;
	/**
	 * Set only in onStart; processResponseAdJson returns without parsing while it is null.
	 */
	private AdCacheManager adManager;
	private AdDbHelper dbHelper;
	
	/**
	 * Filled from manifest metadata on each request; a missing key leaves an empty string, never
	 * null.
	 */
	private String appKey = "";
	private String slotIdCard = "";
	private String slotIdNative = "";
	private String slotIdSplash = "";
	
	
	/**
	 * Set to false in onCreate and true in onStart; nothing in this class sets it back, and it is
	 * only read for logging.
	 */
	public boolean isGettingData = false;
	

	/**
	 * Static accessor so code holding the service instance can reach its private context field.
	 */
	public static Context getContext(GetVideoListService service) {
		return service.context;
	}

	public GetVideoListService() {
	}

	/**
	 * The service is only ever started, never bound; any bind attempt fails with an exception.
	 */
	@Override
	public IBinder onBind(Intent intent){
        throw new UnsupportedOperationException("Cannot bind to GetVideoListService ");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		isGettingData = false;
	    
		// The application context is used rather than the service itself, so held references
		// outlive the service's own lifecycle.
		context = this.getApplicationContext();
		sdkManager = SdkManager.getInstance(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);	
		
		Logger.log(TAG, " GetVideoListService onStart isGettingData:" + isGettingData);
		Logger.log(TAG, " GetVideoListService onStart ========================");
		// Context is fetched again because onStart can run many times on the same instance.
		context = getApplication().getApplicationContext() ;
		adManager = AdCacheManager.getInstance(context);
		dbHelper = AdDbHelper.getInstance(context);
		
		// 下载视频广告信息POST请求 
		isGettingData = true;
		
		Logger.log(TAG, " GetVideoListService onStart alarmtest before requestPostAdList");
		
		//启动轮训任务
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm delivers a broadcast with this custom action when it fires.
		Intent intentalarm = new Intent("zyz.sdk.intent.action.alarm");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every onStart,
		// so each am.set replaces the pending alarm instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,  intentalarm,
				PendingIntent.FLAG_UPDATE_CURRENT); 
		// 30 * 60 * 1000 = 1,800,000 ms, so the alarm fires 30 minutes after this onStart; RTC
		// uses wall-clock time and does not wake a sleeping device.
		long ftime = System.currentTimeMillis();
		ftime += 30 * 60 * 1000;
		am.set(AlarmManager.RTC, ftime, pi);			
		
		startRequestThread();
	}

	/**
	 * Wraps a RequestTask for this service and queues it; because the executor has one worker,
	 * repeated starts run their tasks one after another, never in parallel.
	 */
	public void startRequestThread() {
		requestThread = new Thread(new RequestTask(this));
		requestThread.setUncaughtExceptionHandler(new CrashHandler(this));
		
		executor.submit(requestThread);
		
	}

	/**
	 * Static entry point that replays stored tracking events for the given service.
	 */
	public static void runPingTracks(GetVideoListService service){
		service.pingTrackFromDb();
	}

	// copies the fields shared by all resources of a creative
	private void copyBaseAdFields(AdInfo src, AdInfo dest) {
		// Copies field references only; resType, effect, the res* fields and downloadId are left
		// for the caller and cacheAdResource to set.
		dest.data.adKey = src.data.adKey;
		dest.data.title = src.data.title;
		dest.data.metaText = src.data.metaText;
		dest.data.adId = src.data.adId;
		dest.data.duration = src.data.duration;
		dest.data.adType = src.data.adType;
		dest.data.disabled = src.data.disabled;
		dest.data.allowedImps = src.data.allowedImps;
		dest.data.dailyImpLimit = src.data.dailyImpLimit;
		dest.data.freqLimitHour = src.data.freqLimitHour;
		dest.data.startTime = src.data.startTime;
		dest.data.endTime = src.data.endTime;
		dest.data.deadLine = src.data.deadLine;
		dest.data.playTime = src.data.playTime;
		dest.data.ext = src.data.ext;
		dest.data.priority = src.data.priority;
		dest.data.clickUrl = src.data.clickUrl;
	}

	// copies the tracking urls of a creative
	private void copyExtraAdFields(AdInfo src, AdInfo dest) {
		// Only the video resource, the _IMAGE image and the first ANIMATION image receive these
		// tracking URL fields; all other resources leave them at their defaults.
		dest.data.trackImpUrls = src.data.trackImpUrls;
		dest.data.trackClickUrls = src.data.trackClickUrls;
		dest.data.trackEventUrlMap = src.data.trackEventUrlMap;
		dest.data.trackReqUrls = src.data.trackReqUrls;
		dest.data.trackReqSuccessUrls = src.data.trackReqSuccessUrls;
		dest.data.trackDrawUrls = src.data.trackDrawUrls;
	}

	// inserts a new resource download or updates an already cached resource
	private void cacheAdResource(AdInfo adInfo, JSONObject jsonResObject) {
		// A null JSON object leaves width and height at 0 and url empty, which makes the check
		// below skip the resource entirely.
		UriSource uriSource;
		int resWidth = 0;
		int resHeight = 0;
		String resUrl = "";
		String resMd5 = "";
		if (jsonResObject != null) {
			resUrl = jsonResObject.optString("url", "");
			resWidth = jsonResObject.optInt(
					"width", 0);
			resHeight = jsonResObject.optInt(
					"height", 0);
			resMd5 = jsonResObject.optString("md5", "");
		}
		
		// A resource is kept only when width and height are both non-zero and the url is
		// non-empty; md5 may be empty. For example {"url":"u","width":640,"height":0} is skipped,
		// while width 640 and height 360 with the same url passes.
		if ((resWidth != 0) & (resHeight != 0) & !resUrl.equals("")) {
			adInfo.data.resUrl = resUrl;
			adInfo.data.resWidth = resWidth;
			adInfo.data.resHeight = resHeight;
			adInfo.data.resMd5 = resMd5;
			
			// check resource exist
			long resId = adManager.findResourceId(adInfo.data.resType,
					adInfo.data.adId);
		
			// A negative id means no row exists for this resType and adId; the download is
			// enqueued only when the download policy allows it, otherwise nothing is recorded and
			// a later response can try again.
			if (resId < 0) {

				if (com.evrabex.zyz.util.DownloadPolicy.canDownload(context)) {
					uriSource = new UriSource(Uri.parse(adInfo.data.resUrl));
					
					// The id returned by the download queue is kept on the AdInfo handed to the
					// cache manager.
					adInfo.downloadId = adManager.enqueueDownload(uriSource, adInfo);
					
					Logger.log(TAG, "GetVideoListService processResponseAdJson  insert adtype:" + adInfo.data.adType 
							 + " adid:" + adInfo.data.adId  + " restype:" + adInfo.data.resType 
							 + " resWidth:" + resWidth + " resHeight:" + resHeight );
				}
			} else {
				// An existing row is updated with the new fields; no download is enqueued on this
				// path, even if the url differs.
				adManager.updateResource(resId, adInfo.data.resType, 
						adInfo.data.adId, adInfo);
				Logger.log(TAG, "GetVideoListService processResponseAdJson  update adtype:" + adInfo.data.adType 
						 + " adid:" + adInfo.data.adId  + " restype:" + adInfo.data.resType 
						 + " resWidth:" + resWidth + " resHeight:" + resHeight );
			}
		}
	}
	// 解析JSON
	private void processResponseAdJson() {
		
		// Re-fetched here because this method can run on the executor thread after onStart
		// replaced the instance.
		dbHelper = AdDbHelper.getInstance(context);
		
		// Without both managers nothing can be saved, so the response is left unparsed.
		if (adManager == null || dbHelper == null) {
			return;
		}
		try {
			JSONObject rootJson = new JSONObject(responseBody);
			
			// Cleared after parsing succeeds; a malformed body throws on the line above and stays
			// in the field.
			responseBody = "";
			
			JSONArray jsonSlotArray = rootJson.optJSONArray("slot_ad_map");
			if (jsonSlotArray != null) {
				for (int i=0; i< jsonSlotArray.length(); i++) {
					JSONObject jsonSlot = jsonSlotArray.optJSONObject(i);
					Logger.log(TAG, "GetVideoListService processResponseAdJson slot_ad_map index:" + i + " jsonSlot:" + jsonSlot);
					if (jsonSlot != null) {
						String slotId = "";
						slotId = jsonSlot.optString("slot_id");
						
						// Called once per slot entry, before that slot's creative_ext items are
						// saved.
						dbHelper.clearSlot(slotId);
						
						JSONArray jsonCreativeExtArray = jsonSlot.optJSONArray("creative_ext");
						if (jsonCreativeExtArray != null) {
							for (int iCreativeExt=0; iCreativeExt< jsonCreativeExtArray.length(); iCreativeExt++) {
								JSONObject jsonCreativeExt = jsonCreativeExtArray.optJSONObject(iCreativeExt);	
								
								String creativeId = "";
								String ext = "";
								creativeId = jsonCreativeExt.optString("creative_id", "");
								ext = jsonCreativeExt.optString("ext", "");
								// Each item stores one slot id, creative id and ext string;
								// missing values are saved as empty strings.
								dbHelper.saveCreativeExt(slotId, creativeId, ext);
							}
						}
					}					
				}
			}		
					
			JSONObject jobjReqPing = rootJson.optJSONObject("ad_request_ping");
			if (jobjReqPing != null) {
				// The whole request-ping object is stored as its JSON text.
				adManager.saveRequestPing(jobjReqPing.toString());
			}
			
			JSONArray adJsonArray = rootJson.optJSONArray("ad_resps");
				
			if (adJsonArray != null) {
				for (int i=0; i< adJsonArray.length(); i++) {
					JSONObject adJsonObject = adJsonArray.optJSONObject(i);
					Logger.log(TAG, "GetVideoListService processResponseAdJson ad_resps index:" + i + " adJsonObject:" + adJsonObject);
					if (adJsonObject != null) {
						AdInfo adInfo = null;
						JSONObject materialJson = adJsonObject.optJSONObject("material");
						if (materialJson != null) {
							JSONObject metaGroupJson = materialJson.optJSONObject("meta_group");
							if (metaGroupJson != null) {								
								JSONObject videoJson = metaGroupJson.optJSONObject("video");
								JSONObject coverJson = metaGroupJson.optJSONObject("cover");
								JSONObject endCardJson = metaGroupJson.optJSONObject("endcard");
								JSONObject customCardJson = metaGroupJson.optJSONObject("customcard");
								JSONObject image1 = metaGroupJson.optJSONObject("image");
								JSONObject image2 = metaGroupJson.optJSONObject("image1");
								JSONObject image3 = metaGroupJson.optJSONObject("image2");
								JSONObject image4 = metaGroupJson.optJSONObject("image3");
								JSONObject buttonJson = metaGroupJson.optJSONObject("action_button");
								JSONObject iconJson = metaGroupJson.optJSONObject("icon");
								JSONObject titleJson = metaGroupJson.optJSONObject("title");
								JSONObject descJson = metaGroupJson.optJSONObject("desc");
								JSONObject calltoactionJson = metaGroupJson.optJSONObject("call_to_action");
								
								JSONObject effectsJson = materialJson.optJSONObject("effects");
								String clickUrl = materialJson.optString("click_url", "");
								String adType = materialJson.optString("type", "");
								
								JSONArray trackLinkImp = adJsonObject.optJSONArray("tk_imp_url");
								JSONArray trackLinkCk = adJsonObject.optJSONArray("tk_ck_url");
								JSONObject trackLinkEvent = adJsonObject.optJSONObject("tk_event_url_map");
								JSONArray trackLinkReq = adJsonObject.optJSONArray("tk_req_url");
								JSONArray trackLinkReqSuccess = adJsonObject.optJSONArray("tk_reqsuccess_url");
								JSONArray trackLinkDraw = adJsonObject.optJSONArray("tk_draw_url");
								
								// The creative id becomes its decimal string, for example 12345
								// becomes "12345"; a missing id becomes "0".
								String adId = "" + adJsonObject.optLong("creative_id", 0);
								long startTime = adJsonObject.optLong("start_time", 0);
								long endTime = adJsonObject.optLong("end_time", 0);
								long deadLine = adJsonObject.optLong("dead_line", 0);
								String adPlayTime = adJsonObject.optString("play_time", "");
								String ext = adJsonObject.optString("ext", "");
								boolean isDisabled = adJsonObject.optBoolean("is_disabled", false);
								// Defaults when absent: 100 allowed impressions, 10 per day,
								// frequency limit 5, priority 0.
								int allowedImps = adJsonObject.optInt("allowed_imps", 100);
								int dailyImpLimit = adJsonObject.optInt("daily_impression_limit", 10);
								int freqLimitHour = adJsonObject.optInt("freq_limit_hour", 5);
								int iPriority = adJsonObject.optInt("priority", 0);
								
								long curTime = System.currentTimeMillis();								
								
								Logger.log(TAG, "GetVideoListService processResponseAdJson creativeid:" + adId + " isdiabled : " + isDisabled + " timediff:" + (endTime * 1000 - curTime));
								
								// endTime is in seconds and compared in milliseconds: end_time
								// 1000 expires once the clock reaches 1,000,000 ms; an end_time of
								// 0 means no expiry.
								if (isDisabled) { 
									adManager.removeCreative(adId);
								} else if ((endTime > 0) && (curTime >= endTime * 1000) ) {									
									adManager.removeCreative(adId);
								} else {
									String adTitle = "";
									String adDesc = "";
									String adCallAction = "";
									String adEffect = "";
									
									if (titleJson != null) {
										adTitle = titleJson.optString("text", "");
									}
									
									if (descJson != null) {
										adDesc = descJson.optString("text", "");
									}
									
									if (calltoactionJson != null) {
										// "OPEN" applies only when a call_to_action object exists
										// without text; with no object the text stays empty.
										adCallAction = calltoactionJson.optString("text", "OPEN");
									}
									
									// Title, description and call-to-action are packed into one
									// JSON string stored as metaText.
									JSONObject adCompositeJobj = new JSONObject();
									adCompositeJobj.put("title", adTitle);
									adCompositeJobj.put("desc", adDesc);
									adCompositeJobj.put("callaction", adCallAction);															
									String adMetaText = adCompositeJobj.toString();
									
									
									// The engage-area effect is stored only on the video resource.
									if (effectsJson != null) {							    
									    JSONObject engageObject = effectsJson.optJSONObject("engage_area");
									    if (engageObject != null) {
									    	
									    	adEffect = engageObject.toString();
									    }
									}
									
									// Duration is 0 when there is no video object and 20 when the
									// object lacks a duration.
									int videoDuration = 0;
									if (videoJson != null) {
										videoDuration = videoJson.optInt("duration", 20);
									}
									
									adInfo = new AdInfo();
									// The key joins id and title, for example "12345-Promo".
									adInfo.data.adKey = "" + adId + "-" + adTitle;
									adInfo.data.title = adTitle;
									adInfo.data.metaText = adMetaText;
									adInfo.data.adId = adId;
									adInfo.data.duration = videoDuration;
									adInfo.data.adType = adType;
									// This branch runs only for creatives that were not disabled,
									// so disabled is always stored as 0 here.
									if (isDisabled) {
										adInfo.data.disabled = 1;
									} else {
										adInfo.data.disabled = 0;
									}
									
									adInfo.data.allowedImps = allowedImps;
									adInfo.data.dailyImpLimit = dailyImpLimit;
									adInfo.data.freqLimitHour = freqLimitHour;
									adInfo.data.startTime = startTime;
									adInfo.data.endTime = endTime;
									adInfo.data.deadLine = deadLine;
									adInfo.data.playTime = adPlayTime;
									adInfo.data.ext = ext;
									adInfo.data.priority = iPriority;
									adInfo.data.clickUrl = clickUrl;
									
									// Each tracking list is stored as JSON text; a missing list
									// leaves the AdInfo default.
									if (trackLinkImp != null) {
										adInfo.data.trackImpUrls = trackLinkImp.toString();
									}
									
									if (trackLinkCk != null) {
										adInfo.data.trackClickUrls = trackLinkCk.toString();
									}
									
									if (trackLinkEvent != null) {
										adInfo.data.trackEventUrlMap = trackLinkEvent.toString();
									}
									
									if (trackLinkReq != null) {
										adInfo.data.trackReqUrls = trackLinkReq.toString();
									}
									
									if (trackLinkReqSuccess != null) {
										adInfo.data.trackReqSuccessUrls = trackLinkReqSuccess.toString();
									}
									
									if (trackLinkDraw != null) {
										adInfo.data.trackDrawUrls = trackLinkDraw.toString();
									}
																				
									
									// cache video resource
									AdInfo videoAdInfo = new AdInfo();		
									// A video resource is attempted for every kept creative;
									// cacheAdResource skips it when the video object is missing or
									// incomplete.
									copyBaseAdFields(adInfo, videoAdInfo);
									copyExtraAdFields(adInfo, videoAdInfo);
									videoAdInfo.data.resType = "video";
									videoAdInfo.data.effect = adEffect;
									cacheAdResource(videoAdInfo, videoJson);
									
									
									// cache cover resource
									AdInfo coverAdInfo = new AdInfo();
									// The cover takes the base fields but no tracking URLs and no
									// effect.
									copyBaseAdFields(adInfo, coverAdInfo);
									coverAdInfo.data.resType = "cover";
									cacheAdResource(coverAdInfo, coverJson);

									
									
									// _IMAGE types cache the "image" key under resType "img".
									if (adType.contains("_IMAGE")) {
										//img  resource
										AdInfo imgAdInfo = new AdInfo();
										copyBaseAdFields(adInfo, imgAdInfo);
										copyExtraAdFields(adInfo, imgAdInfo);
										imgAdInfo.data.resType = "img";
										cacheAdResource(imgAdInfo, image1);
									}
									
									if (adType.contains("ANIMATION")) {
										//image resources
										int iImgIndex = 1;

										// resType imgN is read from the key "imageN": index 2
										// gives "img2" from "image2". The variable names are
										// offset by one from these keys.
										for (iImgIndex = 1; iImgIndex <=3; iImgIndex++) {
											String imgTag = "";
											JSONObject imgJsonObj = null;
											imgTag = "img" + iImgIndex;
											AdInfo imgAdInfo = new AdInfo();
											copyBaseAdFields(adInfo, imgAdInfo);
											if (iImgIndex == 1) {
												// Only the first animation frame carries tracking
												// URLs.
												copyExtraAdFields(adInfo, imgAdInfo);
											}
											imgAdInfo.data.resType = imgTag;
											
											switch (iImgIndex) {
												case 1:
													imgJsonObj = image2;
													break;
												case 2:
													imgJsonObj = image3;
													break;
												case 3:
													imgJsonObj = image4;
													break;
											}
											cacheAdResource(imgAdInfo, imgJsonObj);
										}				
									}
									
									// The background image reuses the "image" key under resType
									// "bgimg".
									if (adType.equals("SPLASH2_VIDEO_ROTATE")) {
										//bgimg resource
										AdInfo bgimgAdInfo = new AdInfo();
										copyBaseAdFields(adInfo, bgimgAdInfo);
										bgimgAdInfo.data.resType = "bgimg";
										
										cacheAdResource(bgimgAdInfo, image1);
									}

									
									// Each of the three types takes its button image from a
									// different key: endcard, customcard or action_button; the
									// types are distinct, so at most one inner branch runs.
									if (adType.equals("CARD_VIDEO_PULLDOWN") |
											adType.equals("SPLASH2_VIDEO_ROTATE") |
											adType.equals("CARD_ANIMATION_CUSTOMCARD")) {
										AdInfo buttonAdInfo = new AdInfo();
										copyBaseAdFields(adInfo, buttonAdInfo);
										buttonAdInfo.data.resType = "button";
										
										if (adType.equals("CARD_VIDEO_PULLDOWN") && (endCardJson != null)) {
											cacheAdResource(buttonAdInfo, endCardJson);
										} 
										if (adType.equals("CARD_ANIMATION_CUSTOMCARD") && (customCardJson != null)) {											
											cacheAdResource(buttonAdInfo, customCardJson);
										} 
										if (adType.equals("SPLASH2_VIDEO_ROTATE") && (buttonJson != null)) {											
											cacheAdResource(buttonAdInfo, buttonJson);
										}
									}
									
									// Any type containing NATIVE also caches an icon resource.
									if (adType.contains("NATIVE")) {
										AdInfo iconAdInfo = new AdInfo();
										copyBaseAdFields(adInfo, iconAdInfo);
										iconAdInfo.data.resType = "icon";
										
										cacheAdResource(iconAdInfo, iconJson);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops processing of the remaining slots and ads; writes already made
			// for earlier entries are kept.
			Logger.log(TAG, "GetVideoListService processResponseAdJson  exception " + e.toString());
		}
	}

	private void commitAdCache() {
		adManager.commit();
	}
	
	/**
	 * Static entry point that commits the cache manager's pending changes for the given service.
	 */
	public static void flushAdCache(GetVideoListService service) {
		service.commitAdCache();
	}
	
	/**
	 * Replays every pending track row through TrackReporter; rows use columns 0, 1, 2 and 4, and
	 * column 3 is not read.
	 */
	private void pingTrackFromDb() {
		Logger.log(TAG, "GetVideoListService pingTrackFromDb ");
		dbHelper = AdDbHelper.getInstance(context);
		
		Cursor tracks = dbHelper.queryPendingTracks();
		TrackReporter.init(context);
		try {
			JSONArray failLogs = new JSONArray();
	        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
	        // runs.
	        tracks.moveToFirst();
	        while (!tracks.isAfterLast()) {

	        	TrackEvent event = new TrackEvent();
	        	// The event time is the replay time, not the time stored with the row.
	        	long time = System.currentTimeMillis();
	        	
	        	// Both flags mark the event as already persisted in the database.
	        	event.fromDb = true;
	        	event.persisted = true;
	        	event.id = tracks.getInt(0);
	        	event.eventName = tracks.getString(1);
	        	event.payload = tracks.getString(2);
	        	event.url = tracks.getString(4);
	        	event.time = time;
	        	
	        	Logger.log(TAG, "GetVideoListService pingTrackFromDb  event" + event.eventName + "  " + event.url);
	        	// The reporter gets the helper before each report so it can act on the stored row.
	        	TrackReporter.setDbHelper(dbHelper);
	        	TrackReporter.report(event);
	        	
	        	tracks.moveToNext();
	        }
		} catch (Exception e) {
			// The cursor is closed on both the failure path and the normal path below.
			tracks.close();
			
			Logger.log(TAG, "GetVideoListService pingTrackFromDb  exception " + e.toString());
			return;
		}
		
		tracks.close();		
	}
	
	/**
	 * Builds requestBody from manifest metadata, device details and cached creative ids; a failure
	 * while reading metadata is logged, leaving the id fields at their previous values.
	 */
	private void getPostReqBody() {
		int i;
		String strTimeStamp;

		// The same timestamp string goes into both the signed text and the timestamp field.
		strTimeStamp = "" + System.currentTimeMillis();
		
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai == null) {
				Logger.log("AdsSdk ", "GetVideoListService onCreate service meta info == null");
			} else if (ai.metaData == null) {
				Logger.log("AdsSdk ", "GetVideoListService onCreate service meta info.metadata == null");

			}
			
			appKey = ai.metaData.getString("AppKey");
			slotIdCard = ai.metaData.getString("SlodIdCard");
			slotIdNative = ai.metaData.getString("SlodIdNative");
			slotIdSplash = ai.metaData.getString("SlodIdSplash");
			
			// Missing metadata keys come back as null and are normalised to empty strings.
			if (appKey == null) {
				appKey = "";
			}
			if (slotIdCard == null) {
				slotIdCard = "";
			}
			if (slotIdNative == null) {
				slotIdNative = "";
			}
			if (slotIdSplash == null) {
				slotIdSplash = "";
			}

		} catch (Exception e) {			
			Logger.log("AdsSdk ", "GetVideoListService getPostReqBody Get AppId and SlotId Info Exception:" + e);
		}
		
		try {
			JSONArray reqsSlotArray;
			JSONObject reqSlotObject;
			JSONObject jsonDevice;
			JSONObject jsonApp;
			JSONObject jsonGeo;
			double latitude = 0;
			double longitude = 0;
			
			reqsSlotArray = new JSONArray();
			
			// req array
			/// slot object - card
			int iSlotAdCount;
			reqSlotObject = new JSONObject();
			// Three slots are requested in the order card, native, splash, each asking for 5 ads.
			iSlotAdCount = 5;			
			
			reqSlotObject.put("slot_id", slotIdCard);
			reqSlotObject.put("count", iSlotAdCount);
			reqsSlotArray.put(reqSlotObject);
			
			/// slot object - native
			int iSlotNativeColumnId;
			reqSlotObject = new JSONObject();
			iSlotNativeColumnId = 5;
			reqSlotObject.put("slot_id", slotIdNative);
			reqSlotObject.put("count", iSlotNativeColumnId);
			reqsSlotArray.put(reqSlotObject);

			/// slot object - splash
			int iSlotSplashColumnId;
			reqSlotObject = new JSONObject();
			iSlotSplashColumnId = 5;
			reqSlotObject.put("slot_id", slotIdSplash);
			reqSlotObject.put("count", iSlotSplashColumnId);
			reqsSlotArray.put(reqSlotObject);			
						
			// device object
			jsonDevice = new JSONObject();
			jsonGeo = new JSONObject();
			
			// Without a known location the request reports latitude and longitude as 0.
			Location location = DeviceInfo.getLocation(context);
			if (location != null) {
				latitude  = location.getLatitude();
				longitude = location.getLongitude();
			}
			
			jsonGeo.put("latitude", latitude);
			jsonGeo.put("longitude", longitude);
			
			jsonDevice.put("geo", jsonGeo);
			jsonDevice.put("screen_width", DeviceInfo.getScreenWidth(context));
			jsonDevice.put("screen_height", DeviceInfo.getScreenHeight(context));
			jsonDevice.put("idfa", "");
			jsonDevice.put("android_id", DeviceInfo.getAndroidId(context));
			jsonDevice.put("mac",DeviceInfo.getMacAddress(context));
			jsonDevice.put("imei", DeviceInfo.getImei(context));
			jsonDevice.put("make",  DeviceInfo.getManufacturer());
			jsonDevice.put("model", Build.MODEL);
			// os, connection_type and device_type are sent as fixed values, and idfa is always
			// empty.
			jsonDevice.put("os", 0);
			jsonDevice.put("osv", DeviceInfo.getOsVersion());
			jsonDevice.put("connection_type", 1);
			jsonDevice.put("device_type", 1);
			
			// app object
			jsonApp = new JSONObject();
			
			jsonApp.put("id", appKey);
			
			// cached_creatives object
			List<String> cachedCreatives = new ArrayList<String>();
			// The ids of creatives already cached are sent so the server knows what the device
			// holds.
			cachedCreatives = adManager.getCachedCreativeIds();
			
			JSONArray jsonArrayCache = new JSONArray();
			if (cachedCreatives != null) {
				if (cachedCreatives.size() != 0) {
					for ( i=0; i < cachedCreatives.size(); i++) {
						// Cached creative ids are sent as numbers. A non-numeric id throws, and
						// requestBody then is not rebuilt in this call.
						long ad_id = Long.valueOf(cachedCreatives.get(i)).longValue();
						// Each id goes into the cached_creatives array as a number.
						jsonArrayCache.put(ad_id);
					}
				} 
			}
			
			// The signed text has the form "insdk_<package>_<timestamp>", for example
			// "insdk_com.example.app_123".
			String encodeString = "insdk_" + context.getPackageName() + "_" + strTimeStamp;
			byte[] encrypt = Crypto.encrypt(encodeString.getBytes("UTF8"), "YOUR_SIGNING_KEY".getBytes("UTF8"));
			// The encrypted bytes are turned into a String with UTF-8 decoding before being sent
			// as the signature.
			String signResult = new String(encrypt,"UTF-8");
			Logger.log("sdkdebug", "GetVideoListService getPostReqBody signResult:" + signResult);
			// requestBody is replaced only after every part above has been built, so any earlier
			// exception keeps the old body.
			this.requestBody = new JSONObject();
			this.requestBody.put("sdkversion", "1.0");
			this.requestBody.put("reqs", reqsSlotArray);
			this.requestBody.put("device", jsonDevice);
			this.requestBody.put("app", jsonApp);
			this.requestBody.put("signature", signResult);
			this.requestBody.put("timestamp", strTimeStamp);
			this.requestBody.put("cached_creatives", jsonArrayCache);
		} catch (Exception e) {
			Logger.log(TAG, "GetVideoListService getPostReqBody exception " + e.toString() + "  ");
		} 
	}
	
	/**
	 * One worker thread serialises all request tasks submitted by startRequestThread.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Runs one full cycle: build the body, post it, read the reply and parse it on the calling
	 * thread.
	 */
	public void sendPostRequestAdList() {	
		BufferedReader bufferedReader = null;
		InputStreamReader reader = null;
		DefaultHttpClient client = null;

			try {
				
				getPostReqBody();

				Logger.log(TAG, "GetVideoListService sendPostRequestAdList jsonObj : " + requestBody);			

				HttpResponse response;
				int iResponseStatus = 0;

				Logger.log(TAG, " GetVideoListService sendPostServer HTTP Get Native Url: " + "https://adserver.example/innersdk");
				client = new DefaultHttpClient();
				// Both the socket read timeout and the connect timeout are 10 seconds.
				HttpConnectionParams.setSoTimeout(client.getParams(),
						10000);
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);

				HttpPost post = new HttpPost("https://adserver.example/innersdk");
				// requestBody is string-concatenated, so a body that was never built is sent as
				// the text "null".
				StringEntity json = new StringEntity("" + requestBody);

				post.setHeader("Accept", "application/json");
				post.setHeader("Content-Type", "application/json");
				post.setEntity(json);

				response = client.execute(post);
				iResponseStatus = response.getStatusLine().getStatusCode();
				// Any status other than 200 ends the call without parsing; the finally block still
				// shuts down the client.
				if (iResponseStatus != HttpStatus.SC_OK) {
					Logger.log(TAG, "GetVideoListService sendPostRequestAdList getStatusCode() != 200 respcode:" + iResponseStatus);

					return;
				}
				
				Logger.log(TAG, "GetVideoListService sendPostRequestAdList  statuscode == 200");
			
				reader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
				

			

			// The buffer holds only 8 characters, so the reply is read in small chunks.
			bufferedReader = new BufferedReader(reader, 8);
			StringBuilder sb = new StringBuilder();
			String line = "";		
		
			
			Logger.log(TAG, "GetVideoListService sendPostRequestAdList  before while readline");

			while ((line = bufferedReader.readLine()) != null) {
				// Every line is followed by a newline, so the stored body ends with one even when
				// the reply did not.
				sb.append(line + "\n");
			}
			responseBody = sb.toString();
			

			// Parsing runs only after the whole reply has been read successfully.
			processResponseAdJson();
			} catch (Exception e) {
				Logger.log(TAG, "GetVideoListService sendPostRequestAdList exception " + e.toString() + "  ");
			}  finally {
				// Closing happens on every path, including the early return on a non-200 status.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
					}
				}
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException ex) {
					}
				}
				if (client != null) {
					// Shutting down the connection manager releases the connection pool held by
					// this client.
					client.getConnectionManager().shutdown();
				}
			}
	}
}
