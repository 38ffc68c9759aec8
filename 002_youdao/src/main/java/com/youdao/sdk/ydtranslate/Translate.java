/*
 * Holds a translation result as plain fields with a getter and setter for each. Nothing here
 * checks or derives values, so a listener reads back exactly what the producer set.
 */
package com.youdao.sdk.ydtranslate;

import java.util.List;

/**
 * One translation result: the dictionary's explanations and phonetics, the sentence engine's
 * translations, and the direction it was made in.
 */
public class Translate {

    /**
     * An int that defaults to 0 until setErrorCode is called; no code values are defined in this
     * class.
     */
    private int errorCode;
    private String query;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * up in this result.
     */
    private List<String> translations;
    private List<String> explains;
    /**
     * from and to are plain strings rather than Language values, so any code at all, known or not,
     * can be stored and read back.
     */
    private String from;
    private String to;
    private String le;
    private String phonetic;
    /**
     * The general phonetic and the UK and US variants are separate fields; each stays null unless
     * it is set on its own.
     */
    private String ukPhonetic;
    private String usPhonetic;
    /**
     * Both speak addresses are kept as given strings; nothing here checks their form or that they
     * can be reached.
     */
    private String speakUrl;
    private String resultSpeakUrl;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<String> getTranslations() {
        return translations;
    }

    public void setTranslations(List<String> translations) {
        this.translations = translations;
    }

    public List<String> getExplains() {
        return explains;
    }

    public void setExplains(List<String> explains) {
        this.explains = explains;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getLe() {
        return le;
    }

    public void setLe(String le) {
        this.le = le;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public String getUkPhonetic() {
        return ukPhonetic;
    }

    public void setUkPhonetic(String ukPhonetic) {
        this.ukPhonetic = ukPhonetic;
    }

    public String getUsPhonetic() {
        return usPhonetic;
    }

    public void setUsPhonetic(String usPhonetic) {
        this.usPhonetic = usPhonetic;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public String getResultSpeakUrl() {
        return resultSpeakUrl;
    }

    public void setResultSpeakUrl(String resultSpeakUrl) {
        this.resultSpeakUrl = resultSpeakUrl;
    }
}
