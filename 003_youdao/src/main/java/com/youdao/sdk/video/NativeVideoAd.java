/*
 * Holds one video ad's data, read from a NativeResponse's extras, and sends its tracking URLs when
 * playback events happen. The constructor stores the response and click URL, then init() fills
 * plain string fields, the video size, URL sets for each tracker kind and a map from progress
 * checkpoints to URL sets. Each record method copies one set into a list and hands it to
 * recordVideoPlayTracker, which fills the [YD_EXT] placeholder through replaceYdext and pings
 * every URL via TrackingPinger. Callback and error URLs first get their [DATA] or [CODE]
 * placeholder filled. Equality and hashing use only videoUrl, and getStrategy builds a playback
 * strategy lazily from the parsed flags.
 */
package com.youdao.sdk.video;

import android.text.TextUtils;
import android.view.View;

import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.DefaultVideoStrategy;
import com.youdao.sdk.other.TrackingPinger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频原生广告数据对象，一般无需手动new
 */
public class NativeVideoAd {

    /**
     * Last checkpoint reported by getPlaypercentageTracker. It starts at -1, so the first real
     * checkpoint is never treated as already reported unless -1 is itself a key.
     */
    public float lastPlayedpercentagePoint = -1;

    public void setLastPlayedpercentagePoint(float lastPlayedpercentagePoint)
    {
        this.lastPlayedpercentagePoint = lastPlayedpercentagePoint;
    }
    


	/**安卓视频播放时返回键是否可以结束页面的Native配置字段*/
	public static final String EXTRA_IS_BACK_PRESS_CAN_FINISH = "extra_is_back_press_can_finish";
	
	/**安卓视频播放中是否显示关闭按钮的Native配置字段*/
	public static final String EXTRA_PLAYING_SHOW_CLOSE_BTN = "extra_playing_show_close_btn";
	
	/*视频Native字段*/
	
	public static final String VIDEO_WIDTH = "videowidth"; /* 宽度*/
	public static final String VIDEO_HEIGHT = "videoheight"; /* 高度*/
	public static final String VIDEO_COVERIMAGE_KEY = "coverimage"; /*视频封面图片url*/
	public static final String VIDEO_URL_KEY = "videourl"; /* 视频URL*/
	public static final String VIDEO_CREATIVEID_KEY = "creativeid"; /* 创意id*/
	
	public static final String MEDIAVIEW_FULLSCREEN = "mediaview_fullscreen";//安卓xml中配置字段，用于告诉sdk广告是否是全屏播放样式

	public static final String VIDEO_ENDCARD_HTML = "endcardhtml";//获取视频原生广告结束页html
	public static final String VIDEO_ENDCARD_URL = "endcardurl";//结束页点击跳转地址
	public static final String VIDEO_FLAGS_KEY = "videoflags";//视频类型，详情参考DefaultVideoStrategy
	/* playtrackers相关字段*/
	public static final String VIDEO_PLAY_TRACKERS = "playtrackers";
	public static final String VIDEO_PRELOADED = "videoloaded"; /* 预加载成功回调*/
	public static final String VIDEO_ENDCARD_CLICK_TRACKERS = "endcardclick";//结束也点击监测
	public static final String VIDEO_ENDCARD_VIEW_TRACKERS = "endcardview";//结束页展示监测
	public static final String VIDEO_UNMUTE_TRACKERS = "unmute";
	public static final String VIDEO_MUTE_TRACKERS = "mute";
	public static final String VIDEO_CLOSE_TRACKERS = "videoclose";
	public static final String VIDEO_PLAY_PERCENTAGE_TRACKERS = "playpercentage";//播放进度监测
	public static final String VIDEO_CALL_BACK_TRACKERS = "callbacktrackers";//回调监测
	public static final String VIDEO_ERROR = "error";//错误监测
	//判断是否要预加载视频
	public static final String VIDEO_PRELOAD = "prefetch";

	//videourl视频url
	//endcardurl 结束页链接地址
	//endcardhtml 结束页广告html
	public String videoUrl;
	public String clkUrl;//视频点击跳转地址
	public NativeResponse nativeResponse;
	public final Set<String> endcardclickTracker = new HashSet();
	public final Set<String> endcardviewTracker = new HashSet();
	public final Set<String> unmuteTracker = new HashSet();;
	public final Set<String> muteTracker = new HashSet();;
	public final Set<String> videocloseTracker = new HashSet();;
	
	/**
	 * Key is the parsed "checkpoint" value of each entry. A later entry with the same checkpoint
	 * replaces the earlier URL set.
	 */
	public final Map<Float,Set<String>> playpercentageTracker = new HashMap();//播放进度监测
	public final Set<String> mCallbackTrackers = new HashSet();;//回调监测
	public final Set<String> mErrorTrackers = new HashSet();;//错误监测
	
	public final Set<String> preloadTracker = new HashSet();;//预加载上报
	public WeakReference<View> adViewReferrence;

		/**
		 * Stays at the default flag until init parses the videoflags extra successfully.
		 */
		public int videoFlags = DefaultVideoStrategy.defaultVideoFlag;
	 
	public String endcardHtml;
	public String coverImageUrl;
	public String endcardUrl;
	// Set the start play time
	public long startPlayTime;
	public VideoStrategy strategy;
	
    /**
     * Boxed so that a null width or height extra can be stored, which isLandscape allows for.
     */
    public Integer videoWidth = 0;
    public Integer videoHeight = 0;

    public boolean isLandscape() {
    	// A missing size counts as landscape. Equal sides, including the 0x0 default, also count
    	// as landscape: 1280x720 gives true and 720x1280 gives false.
    	if(videoWidth == null || videoHeight == null){
            return true;
        }
        if (videoWidth >= videoHeight) {
            return true;
        } else {
            return false;
        }

    }
    
    /*
    * 播放时间
    * */
    private int videoPosition = 0;
    private int videoDuration = 0;
    /**
     * Playback starts muted until setMute(false) is called.
     */
    private boolean mute = true;
    
    /**
     * Leaves nativeResponse null, so it must be assigned before init or the record methods are
     * used.
     */
    public NativeVideoAd()
    {
    	
    }

    public NativeVideoAd(NativeResponse nativeResponse,
                         String videoClickUrl) {
        this.nativeResponse = nativeResponse;
        this.clkUrl = videoClickUrl;

        init();
    }

    public void init() {
        try {
            // If any of these extras is not a String, the cast throws and init returns here,
            // before the size, trackers and flags are read.
            videoUrl = (String) nativeResponse.getExtra(VIDEO_URL_KEY);
            this.endcardHtml =  (String) nativeResponse.getExtra(VIDEO_ENDCARD_HTML);
            this.endcardUrl = (String) nativeResponse.getExtra(VIDEO_ENDCARD_URL);

            coverImageUrl = (String) nativeResponse.getExtra(VIDEO_COVERIMAGE_KEY);
        } catch (Exception e1) {
            YouDaoLog.w("init video ad data check error" + e1.getMessage());
            return;
        }
        
        try {
			//initialize width and height
        	videoWidth = (Integer) nativeResponse.getExtra(VIDEO_WIDTH);
			videoHeight = (Integer) nativeResponse.getExtra(VIDEO_HEIGHT);

		} catch (Exception ex) {
			YouDaoLog.w("init video videoWidth or videoHeight error" + ex.getMessage());
		}
        
        try {
			// A wrong JSON type only logs and moves on to the next block, but any other exception
			// ends init and skips every later block, including videoFlags. A null object makes
			// each optJSONArray call in addPlayTrackers fail inside its own try, so nothing is
			// added.
			JSONObject obj = (JSONObject) nativeResponse.getExtra(VIDEO_PLAY_TRACKERS);
			addPlayTrackers(obj);
		} catch (ClassCastException ex) {
			YouDaoLog.w("init video ad playTrackers error" + ex.getMessage());
		} catch (Exception ex) {
			YouDaoLog.w("init video ad data check error" + ex.getMessage());
			return;
		}
        
        try {
			JSONArray obj = (JSONArray) nativeResponse.getExtra(VIDEO_PRELOADED);
			addTrackers(obj, preloadTracker);
		} catch (ClassCastException ex) {
			YouDaoLog.w("init video ad preloadTracker error" + ex.getMessage());
		} catch (Exception ex) {
			YouDaoLog.w("init video ad data check error" + ex.getMessage());
			return;
		}
        
        
        try {
			JSONArray obj = (JSONArray) nativeResponse.getExtra(VIDEO_CALL_BACK_TRACKERS);
			addTrackers(obj, mCallbackTrackers);
		} catch (ClassCastException ex) {
			YouDaoLog.w("init video ad data callbackTrackers error" + ex.getMessage());
		} catch (Exception ex) {
			YouDaoLog.w("init video ad data check error" + ex.getMessage());
			return;
		}
      
        
        try {
			JSONArray obj = (JSONArray) nativeResponse.getExtra(VIDEO_ERROR);
			addTrackers(obj, mErrorTrackers);
		} catch (ClassCastException ex) {
			YouDaoLog.w("init video ad errorTrackers error" + ex.getMessage());
		} catch (Exception ex) {
			YouDaoLog.w("init video ad data check error" + ex.getMessage());
			return;
		}
      
        
        // Empty URLs are only logged here and do not stop init.
        try {
			if (TextUtils.isEmpty(videoUrl)) {
				YouDaoLog.w("init video ad url check error videoUrl empty");}
			if (TextUtils.isEmpty(endcardHtml)) {
				YouDaoLog.w("init video ad data check error endcardHtml empty");}
			if (TextUtils.isEmpty(endcardUrl)) {
				YouDaoLog.w("init video ad data check error endcardUrl empty");}
		} catch (Exception ex) {
			YouDaoLog.w("init video ad data check error" + ex.getMessage());
			return;
		}
        
        try {
			// String.valueOf lets both numeric and text extras parse, so 12 and "12" both give 12.
			// A null extra becomes the text "null", fails to parse, and the default flag stays.
			this.videoFlags = Integer.parseInt(String.valueOf(nativeResponse.getExtra(VIDEO_FLAGS_KEY)));
		} catch (Exception ex) {
			YouDaoLog.w("init video ad data check error" + ex.getMessage());
		}
        
	}
    
    /**
     * Placeholders that the getters and replaceYdext swap inside tracker URLs for the error code,
     * the user id and the response's ydext value.
     */
    public static String ERRORCODE = "[CODE]";
	public static String THI_EXT = "[DATA]";
	public static String YD_EXT = "[YD_EXT]";
    
    //video日志监控配置
	public void addPlayTrackers(JSONObject playTrackers)
	{
	
		//点击地址
		try {
			// Each category sits in its own try so that one failure does not stop the rest.
			// optJSONArray gives null for a missing or non-array key, and addTrackers then adds
			// nothing.
			addTrackers(playTrackers.optJSONArray(VIDEO_ENDCARD_CLICK_TRACKERS),endcardclickTracker);
		} catch (Exception ex) {}
		
		//展示地址
		try {
			addTrackers(playTrackers.optJSONArray(VIDEO_ENDCARD_VIEW_TRACKERS),endcardviewTracker);

		} catch (Exception ex) {}	
		//unmute地址
		try {
			addTrackers(playTrackers.optJSONArray(VIDEO_UNMUTE_TRACKERS),unmuteTracker);

		} catch (Exception ex) {}	
		//mute地址
		try {
			addTrackers(playTrackers.optJSONArray(VIDEO_MUTE_TRACKERS),muteTracker);

		} catch (Exception ex) {}	
		//close地址
		try {
			addTrackers(playTrackers.optJSONArray(VIDEO_CLOSE_TRACKERS),videocloseTracker);

		} catch (Exception ex) {}
		
		//播放进度监测
		try {
			// addPlayPercentageTrackers does not check for null, so a missing "playpercentage" key
			// throws here and only a stack trace is printed.
			addPlayPercentageTrackers(playTrackers.optJSONArray(VIDEO_PLAY_PERCENTAGE_TRACKERS));
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e) {
				throw new ClassCastException("Expected playTrackers of type JSONObject.");
			}
		}
	}
	
	/**
	 * The target is a Set, so duplicate URLs collapse into one entry. Elements that getString
	 * cannot read are logged and skipped.
	 */
	public void addTrackers(JSONArray trackersJson,Set<String> urls) {
		if (trackersJson == null) return;
		for (int i = 0; i < trackersJson.length(); i++) {
			try {
				urls.add(trackersJson.getString(i));
			} catch (JSONException e) {
				YouDaoLog.d("Unable to parse click trackers.");
			}
		}
	}
	

	public void addPlayPercentageTrackers(JSONArray playPeTrackers)
	{
		// Each element needs a "checkpoint" and a "urls" array. A checkpoint of 0.25 or "0.25"
		// becomes 0.25f. A missing checkpoint becomes "null" and throws NumberFormatException,
		// which is not caught here, so the remaining entries are abandoned.
		for (int i = 0; i < playPeTrackers.length(); i++) {
			try {
				JSONObject obj  = playPeTrackers.getJSONObject(i);
				Float percentage  = Float.parseFloat(obj.opt("checkpoint") + "");
				Set<String> urls = new HashSet<String>();
				
				addTrackers(obj.optJSONArray("urls"), urls);
				this.playpercentageTracker.put(percentage, urls);
			} catch (JSONException e) {
				YouDaoLog.d("Unable to parse click trackers.");
			}
		}
	}

	/**
	 * Iterates over a copy of the set, drops empty entries and replaces every [DATA] with the user
	 * id. For example, "u=[DATA]" with id 42 becomes "u=42".
	 */
	public List<String> getCallBackTrackerUrls(String userid){

	    List<String> temp = new ArrayList<String>(mCallbackTrackers);
		List<String> result = new ArrayList<String>();
        for (String string : temp) {
            if(!TextUtils.isEmpty(string)){
                result.add(string.replace(THI_EXT, userid));
            }
        }
        return result;
    }
	
	/**
	 * Same as the callback case, with [CODE] replaced by the error code.
	 */
	public List<String> getErrorTrackerUrls(String code){

	    List<String> temp = new ArrayList<String>(mErrorTrackers);
		List<String> result = new ArrayList<String>();
        for (String string : temp) {
            if(!TextUtils.isEmpty(string)){
                result.add(string.replace(ERRORCODE, code));
            }
        }
        return result;
        
    }

	/*监测视频播放进度*/
	public List<String> getPlaypercentageTracker(float percentage)
	{
		// Returns null rather than an empty list when there are no trackers, when no exact Float
		// key matches, or when the checkpoint equals the last one reported. A call with 0.25f
		// matches key 0.25, but 0.2501f does not.
		if(playpercentageTracker == null || playpercentageTracker.size() == 0) return null;
		if(this.playpercentageTracker.get(percentage) == null || this.playpercentageTracker.get(percentage).size() <=0 || this.lastPlayedpercentagePoint == percentage ) return null;
		Set<String> tmp = this.playpercentageTracker.get(percentage);
		// Updated only when URLs are returned, so repeated calls with 0.25 report once. The
		// sequence 0.25, 0.5, 0.25 reports 0.25 twice.
		this.lastPlayedpercentagePoint = percentage;
		List<String> temp = new ArrayList<String>(tmp);
		return temp;
	}

    public void recordpreLoadSuccess() {
    	List<String> preloadTrackerList  = new ArrayList<String>(preloadTracker);
        recordVideoPlayTracker(preloadTrackerList);
    }
    
    public void recordEndcardclick() {
    	List<String> trackerUrls  = new ArrayList<String>(endcardclickTracker);
        recordVideoPlayTracker(trackerUrls);
    }
    
    public void recordEndcardview() {
    	List<String> trackerUrls  = new ArrayList<String>(endcardviewTracker);
        recordVideoPlayTracker(trackerUrls);
    }
    
    public void recordUnmute() {
    	List<String> trackerUrls  = new ArrayList<String>(unmuteTracker);
        recordVideoPlayTracker(trackerUrls);
    }
    
    public void recordMute() {
    	List<String> trackerUrls  = new ArrayList<String>(muteTracker);
        recordVideoPlayTracker(trackerUrls);
    }
    /**
     * A null list from getPlaypercentageTracker is allowed, because recordVideoPlayTracker returns
     * early on null.
     */
    public void recordPlayPercentage(float percentage) {
    	List<String> trackerUrls = getPlaypercentageTracker(percentage);
        recordVideoPlayTracker(trackerUrls);
    }
    public void recordVideoclose() {
    	List<String> trackerUrls  = new ArrayList<String>(videocloseTracker);
        recordVideoPlayTracker(trackerUrls);
    }

	/**
	 * One try covers the whole loop, so an exception on one URL stops the URLs after it. Each URL
	 * has [YD_EXT] filled before it is pinged.
	 */
	public void recordVideoPlayTracker(List<String> urls)
	{
        if(urls == null || urls.size() == 0 ) return;
        try {
            for (String url : urls) {
                TrackingPinger.hitTrackingEndpoint(replaceYdext(url));
            }
        } catch (Exception e) {
            YouDaoLog.d("Failed to report ClickTracker to server", e);
        }
	}

    /**
     * An empty user id sends nothing. Otherwise [DATA] is filled first, then [YD_EXT].
     */
    public void recordVideoPlayCallBack(String userid) {
        if(TextUtils.isEmpty(userid)){
            YouDaoLog.i("The parameter userId of videoAd can not be null");
            return;
        }

        try {
            for (String url : getCallBackTrackerUrls(userid)) {
                url = replaceYdext(url);
                TrackingPinger.hitTrackingEndpoint(url);
            }
        } catch (Exception e) {
            YouDaoLog.d("Failed to report ClickTracker to server", e);
        }
    }
    
    /**
     * An empty code sends nothing. Otherwise [CODE] is filled first, then [YD_EXT].
     */
    public void recordError(String code) {
        if(TextUtils.isEmpty(code)){
            YouDaoLog.i("The parameter errorCode can not be null");
            return;
        }

        try {
            for (String url : getErrorTrackerUrls(code)) {
                url = replaceYdext(url);
                
                TrackingPinger.hitTrackingEndpoint(url);
            }
          
        } catch (Exception e) {
            YouDaoLog.d("Failed to report ClickTracker to server", e);
        }
    }

    //替换ydext字段
    public String replaceYdext(String url)
    {
    	// Needs nativeResponse to be set. When ydext or the url is empty, the url comes back
    	// unchanged with any [YD_EXT] left in place.
    	String ydext =  nativeResponse.getYdext();
		if(ydext != null && !TextUtils.isEmpty(ydext) && !TextUtils.isEmpty(url))
		{
			url = url.replace(YD_EXT, ydext);
		}
		
		return url;
    }
    
	public void prepare(View view) {
		// Held weakly so that this ad object does not keep the view alive.
		adViewReferrence  = new WeakReference<View>(view);
	}
	

    @Override
    public int hashCode() {
        // Uses only videoUrl, matching equals. Two ads with the same video URL are equal and
        // collapse in hash collections even if their trackers differ.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((videoUrl == null) ? 0 : videoUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NativeVideoAd other = (NativeVideoAd) obj;
        if (videoUrl == null) {
        	if (other.videoUrl != null)
        		return false;
        } else if (!videoUrl.equals(other.videoUrl))
        	return false;
        return true;
    }
    
    public VideoStrategy getStrategy() {
        if(strategy==null){
            
        	// A global strategy from the options wins but is not cached, so it is looked up again
        	// on every call. One set through setStrategy wins over both.
        	VideoStrategy adOpsStrategy = YouDaoAd.getYouDaoOptions().getVideoStrategy();
        	if(adOpsStrategy != null)
        	{
        		return adOpsStrategy;
        	}else{
        		// Built once from videoFlags, so init must already have run, or the default flags
        		// are used.
        		strategy = new DefaultVideoStrategy(videoFlags);
            	boolean serverSettingCache =  true;
                
            	// If the prefetch extra is absent or not a Boolean, the cast or unboxing throws
            	// and preloading stays on.
            	try {
            		serverSettingCache = (Boolean)nativeResponse.getExtra(VIDEO_PRELOAD);
				} catch (Exception ex) {}
                strategy.setLoadCache(serverSettingCache);
                strategy.setVisibleCache(true);
        	}
        }
        return this.strategy;
    }

    
    public String getVideoUrl() {
        return videoUrl;
    }
    
    public String getClkUrl() {
        return clkUrl;
    }
    
    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }
    
    public String getEndcardHtml() {
        return endcardHtml;
    }
    
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }
   

    //记录开始播放时间
    public void setStartPlayTime(long startPlayTime) {
        this.startPlayTime = startPlayTime;
    }
    
    public long getStartPlayTime() {
        return this.startPlayTime;
    }

	public void setStrategy(VideoStrategy strategy) {
		this.strategy = strategy;
	}
	
	public int getVideoPosition() {
		return videoPosition;
	}
	
	public void setVideoPosition(int videoPosition) {
		this.videoPosition = videoPosition;
	}
	
	public int getVideoDuration() {
		return videoDuration;
	}
	
	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}
	
	public boolean isMute() {
		return mute;
	}
	
	public void setMute(boolean mute) {
		this.mute = mute;
	}
}
