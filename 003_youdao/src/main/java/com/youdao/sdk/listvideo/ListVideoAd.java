/*
 * Collects the event tracker URLs of a list-video ad and reports them when the viewer plays,
 * pauses, replays, switches fullscreen, scrolls or stops the video. addPlayTrackers first runs the
 * parent's loading and then fills each URL set from the JSON array with the same key. Each record
 * method copies its set into a list and passes it to recordVideoPlayTracker. Progress reports add
 * the position in seconds, the feed or detail flag and an action to every playpercent URL. Boolean
 * flags let each kind of progress report go out at most once per instance.
 */
package com.youdao.sdk.listvideo;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.ListVideoAdRenderer;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.YouDaoNativeRenderMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ListVideoAd extends NativeVideoAd {

    /**
     * Sent as the stream value of a progress report: 0 for a detail-page video, 1 for a feed
     * video.
     */
    public static final int DETAIL_VIDEO = 0;
    public static final int STREAM_VIDEO = 1;

    /**
     * Sent as the action value of a progress report; scrollpause, click and end are feed actions,
     * and close and end are detail actions.
     */
    public static final String ACTION_SCROLL_PAUSE = "scrollpause";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_END = "end";
    public static final String ACTION_CLOSE = "close";

    /**
     * JSON keys that addPlayTrackers reads, one per tracker set below.
     */
    public static final String VIDEO_PLAY = "play";
    public static final String VIDEO_PAUSE = "pause";
    public static final String VIDEO_REPLAY = "replay";
    public static final String VIDEO_FULLSCREEN = "fullscreen";
    public static final String VIDEO_UNFULLSCREEN = "unfullscreen";
    public static final String VIDEO_UPSCROLL = "upscroll";
    public static final String VIDEO_DOWNSCROLL = "downscroll";
    public static final String VIDEO_PLAYPERCENT = "playpercent";

    /**
     * Hash sets drop duplicate URLs, so each distinct URL is reported once per event.
     */
    public final Set<String> videoplayTracker;
    public final Set<String> videopauseTracker;
    public final Set<String> videoreplayTracker;
    public final Set<String> videofullscreenTracker;
    public final Set<String> videounfullscreenTracker;
    public final Set<String> videoupscroll;
    public final Set<String> videodownscroll;
    public final Set<String> videoplaypercent;

    /**
     * Only stored and returned in this class; nothing here reads it to change playback.
     */
    private boolean isPlay4G = false;
    private boolean isRecordClickPercent;//是否已记录点击进度
    private boolean isRecordPausePercent;//是否已记录暂停进度
    private boolean isRecordEndPercent;//是否已记录自动结束进度
    private boolean isRecordEndPercent_detail;//是否已记录自动结束进度 此类为详情视频
    private boolean isRecordStopPercent_detail;//是否已记录停止进度 此类为详情视频

    /**
     * The tracker sets start empty and are filled by addPlayTrackers.
     */
    public ListVideoAd(final NativeResponse response, String clickUrl) {
        videoplayTracker = new HashSet<String>();
        videopauseTracker = new HashSet<String>();
        videoreplayTracker = new HashSet<String>();
        videofullscreenTracker = new HashSet<String>();
        videounfullscreenTracker = new HashSet<String>();
        videoupscroll = new HashSet<String>();
        videodownscroll = new HashSet<String>();
        videoplaypercent = new HashSet<String>();
        nativeResponse = response;
        this.clkUrl = clickUrl;
        init();
    }

    /**
     * True only when the response's render is a ListVideoAdRenderer and the view is a
     * ListMediaView.
     */
    public boolean isVideo(View convertView) {
        String renderName = nativeResponse.getRenderName();
        if(YouDaoNativeRenderMgr.getRenderMgr().getRender(renderName) instanceof ListVideoAdRenderer && convertView instanceof ListMediaView){
            return true;
        }
        return false;
    }

    public void handleClick(final Context context, NativeResponse response, View view) {
        // The passed response replaces the stored one before the check, even when the method then
        // returns early.
        nativeResponse = response;
        // With no referenced ad view, the click is ignored and nothing plays or opens.
        if(adViewReferrence == null ||adViewReferrence.get() == null)
            return;
        String renderName = nativeResponse.getRenderName();
        if(YouDaoNativeRenderMgr.getRenderMgr().getRender(renderName) instanceof ListVideoAdRenderer){
            //如果是视频区域，则进行视频播放
            if(view instanceof ListMediaView){
                ListMediaView videoView = (ListMediaView) view;
                videoView.play();
            }else{
                //其余地方正常跳转
                YouDaoBrowser.open(context, response.getClickDestinationUrl(), response);
            }
        }else{
            // With any other renderer, the click only logs a warning and opens nothing.
            YouDaoLog.w("video not found render,renderName="+renderName);
        }
    }

    public void recordPlayBtn(){
        // A new list is passed, so the tracker set itself is never handed to the reporter.
        recordVideoPlayTracker(new ArrayList<String>(videoplayTracker));
    }

    public void recordPauseBtn(){ recordVideoPlayTracker(new ArrayList<String>(videopauseTracker)); }

    public void recordReplayBtn(){
        recordVideoPlayTracker(new ArrayList<String>(videoreplayTracker));
    }

    public void recordFullScreenBtn(){
        recordVideoPlayTracker(new ArrayList<String>(videofullscreenTracker));
    }

    public void recordUnFullScreenBtn(){
        recordVideoPlayTracker(new ArrayList<String>(videounfullscreenTracker));
    }

    public void recordUpScroll(){recordVideoPlayTracker(new ArrayList<String>(videoupscroll));}

    public void recordDownScroll(){recordVideoPlayTracker(new ArrayList<String>(videodownscroll));}

    public void recordVideoEndplaypercent(Context context,int t){
        // Once a click report has gone out, a later feed end report is dropped.
        if(isRecordClickPercent || isRecordEndPercent)
            return;
        // The flag is set before sending, so a second call is dropped even if this send fails.
        isRecordEndPercent = true;
        recordVideoplaypercent(context,t, STREAM_VIDEO, ACTION_END);
    }

    public void recordVideoPauseplaypercent(Context context,int t){
        if(isRecordClickPercent || isRecordPausePercent)
            return;
        isRecordPausePercent = true;
        recordVideoplaypercent(context,t, STREAM_VIDEO, ACTION_SCROLL_PAUSE);
    }

    /**
     * The click report carries no other guard, so it can still follow an end or pause report.
     */
    public void recordVideoClkplaypercent(Context context,int t){
        if(isRecordClickPercent)
            return;
        recordVideoplaypercent(context,t, STREAM_VIDEO, ACTION_CLICK);
        // Unlike the other reports, this flag is set only after the report is built and passed on.
        isRecordClickPercent = true;
    }

    public void recordVideoStopplaypercent_detail(Context context,int t){
        // A detail close report is dropped once a detail end report has gone out, and the reverse
        // order is allowed.
        if(isRecordEndPercent_detail || isRecordStopPercent_detail)
            return;
        isRecordStopPercent_detail = true;
        recordVideoplaypercent(context,t, DETAIL_VIDEO, ACTION_CLOSE);
    }

    public void recordVideoEndplaypercent_detail(Context context,int t){
        // Detail end checks only its own flag, so it can still follow a close report.
        if(isRecordEndPercent_detail)
            return;
        isRecordEndPercent_detail = true;
        recordVideoplaypercent(context,t, DETAIL_VIDEO, ACTION_END);
    }
    /**
     * @param t 播放进度（毫秒），上报时换算为秒
     * @param stream 信息流视频 1 详情页 0
     * @param action 上报的动作
     */
    public void recordVideoplaypercent(Context context,int t,int stream,String action){
        List<String> vpp = new ArrayList<String>(videoplaypercent);
        // With no playpercent URLs, nothing is built or sent.
        if(vpp.size() == 0)
            return;
        List<String> clickPercentTrackers = new ArrayList<String>();
        try {
            for(String clickPercentTracker : vpp){
                // Integer division drops the milliseconds: t=12500, stream 1 and action "click"
                // append "&t=12&stream=1&action=click".
                clickPercentTracker = clickPercentTracker + "&t=" + t/1000 + "&stream=" + stream+ "&action=" + action;
                clickPercentTrackers.add(clickPercentTracker);
            }
        }catch (Exception e){
            YouDaoLog.d("Failed to report ClickTracker to server", e);
        }
        recordVideoPlayTracker(clickPercentTrackers);
    }

    @Override
    public void addPlayTrackers(JSONObject nr) {
        // The parent's trackers load first, then the list-video sets.
        super.addPlayTrackers(nr);
        // Each key has its own try block, so a bad array only leaves its own set unfilled and the
        // later keys still load.
        try{
            addTrackers(nr.optJSONArray(VIDEO_PLAY),videoplayTracker);
        }catch(Exception e){}

        try{
            addTrackers(nr.optJSONArray(VIDEO_PAUSE),videopauseTracker);
        }catch(Exception e){}

        try{
            addTrackers(nr.optJSONArray(VIDEO_REPLAY),videoreplayTracker);
        }catch(Exception e){}

        try{
            addTrackers(nr.optJSONArray(VIDEO_FULLSCREEN),videofullscreenTracker);
        }catch(Exception e){}

        try{
            addTrackers(nr.optJSONArray(VIDEO_UNFULLSCREEN),videounfullscreenTracker);
        }catch(Exception e){}

        try{
            addTrackers(nr.optJSONArray(VIDEO_UPSCROLL),videoupscroll);
        }catch(Exception e){}

        try{
            addTrackers(nr.optJSONArray(VIDEO_DOWNSCROLL),videodownscroll);
        }catch(Exception e){}

        try{
            addTrackers(nr.optJSONArray(VIDEO_PLAYPERCENT),videoplaypercent);
        }catch(Exception e){}
    }

    public boolean isPlay4G(){
        return isPlay4G;
    }
    public void setPlay4G(boolean isPlay4G){
        this.isPlay4G = isPlay4G;
    }


}
