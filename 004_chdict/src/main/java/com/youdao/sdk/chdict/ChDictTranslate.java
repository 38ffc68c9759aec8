/*
 * Holds the outcome of one Chinese-dictionary lookup: the status code, the headword, its pinyin, a
 * pronunciation address and the list of senses; DictQuery fills it and hands it to the listener.
 */
package com.youdao.sdk.chdict;

import java.io.Serializable;
import java.util.List;

/**
 * 实体类
 *
 */
public class ChDictTranslate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 错误码 0-成功；1-失败
     */
    private int errorCode;

    /**
     * 表示请求发送时的词
     */
    private String query;

    /**
     * 拼音
     */
    private String phone;

    /**
     * 读音地址
     */
    private String speakUrl;

    /**
     * 详细解释列表
     */
    private List<ChdictMeans> translations;

    /**
     * 标识是否查询成功
     *
     * @return
     */
    public boolean success() {
        // Only code 0 counts as success; any other value, such as the 1 set when the hh entry is
        // missing or fails to parse, reads as failure. A fresh instance has errorCode 0, so it
        // reports success until a code is set.
        return errorCode == 0;
    }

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
    
    public String getSpeakUrl() {
        return speakUrl;
    }
    
    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }
}
