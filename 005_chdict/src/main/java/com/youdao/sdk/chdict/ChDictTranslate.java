/*
 * Holds one dictionary entry built from the local lookup: ChDictUtils fills the query, phonetic
 * string, meanings and error code through the setters, and callers read them back or hand the
 * query to WordHelper to open a web page, build a detail URL or open a local dictionary app. The
 * audio URL falls back to one built from the app key and query when none was set, and success
 * reports whether the error code is zero.
 */
package com.youdao.sdk.chdict;

import android.content.Context;

import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.Utils;
import com.youdao.sdk.app.WordHelper;
import com.youdao.sdk.app.YouDaoApplication;

import java.io.Serializable;
import java.util.List;

/**
* 该类承载了词典返回的所有结果，意义如下：
* errorCode:词典返回的结果码
* query:返回的query
* translations:对于每个词典返回的基本结果
* phone:发音串呢
* speakUrl:朗读地址
*/

public class ChDictTranslate implements Serializable{

    private static final long serialVersionUID = 1L;
    private List<ChdictMeans> translations;
    private String query;
    private String phone;
    /**
     * Defaults to 0, so an object whose setErrorCode was never called still reports success.
     */
    private int errorCode;
    /**
     * Null until setSpeakUrl is called, and getSpeakUrl builds a URL itself while it stays null.
     */
    private String speakUrl;
    
    public List<ChdictMeans> getTranslations() {
        return translations;
    }
    
    public void setTranslations(List<ChdictMeans> translations) {
        this.translations = translations;
    }
    
    public String getQuery() {
        return query;
    }
    
    public void setQuery(String query) {
        this.query = query;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * The URL that setSpeakUrl gave, or else one built from the app key and query.
     */
    public String getSpeakUrl() {
        return speakUrl != null ? speakUrl : "http://dict.youdao.com/dictvoice?&rate=4&le=chn&channel="+YouDaoApplication.mAppKey+"&audio="+query;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }
    
    public boolean success(){
        return errorCode==0;
    }
    
    /**
     * @param context
     * 功能简介：打开词典网络页面
     */
    public void openMore(Context context) {
        // The branch picks between WordHelper.openMore, given Chinese for both language arguments,
        // and openMore_Foreigner, given "zh-CN" and "en"; both pass the English voice code.
        if(Utils.isChinese(context)){
            WordHelper.openMore(context, query, Language.ENGLISH.getVoiceCode(),
                    Language.CHINESE, Language.CHINESE);
        }else{
            WordHelper.openMore_Foreigner(context, query,
                    null, "zh-CN", "en", Language.ENGLISH.getVoiceCode());
        }
    }
    
    /**
     * @return String
     * 功能简介：返回词典网页链接
     */
    public String getDictWebUrl(){
        // Only the query and the English voice code go into the URL; the other two arguments are
        // null.
        String url=WordHelper.getWordDetailUrl(query, Language.ENGLISH.getVoiceCode(),
                null,null);
        return url;
    }
    
    /**
     * @param context
     * @return boolean，当前设备是否安装该语种词典
     * 功能简介：打开本地语种词典
     */
    public boolean openDict(Context context) {
        return WordHelper.openDeepLink(context, query);
    }
}
