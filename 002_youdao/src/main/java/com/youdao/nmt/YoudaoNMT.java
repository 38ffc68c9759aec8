/*
 * Wraps a native neural machine translation library behind a lazily created singleton. init loads
 * a language pair only when that pair's model.npz exists under the offline data directory, then
 * calls nativeInit; the loaded pair is kept in mConvert, and later calls reload only when a
 * different pair is asked for. trans resolves AUTO by checking whether the text is mostly ASCII
 * letters or holds Chinese characters. It then splits the text into sentences, translates them in
 * one native call and joins the results. close releases the native engine and clears the shared
 * state.
 */
package com.youdao.nmt;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydtranslate.EnLineNMTTranslator;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoudaoNMT {

    public static final String NMT_MODEL_PATH =  Environment.getExternalStorageDirectory().toString()+"/ynmt/";
    public static final String NMT_CE_BASE = NMT_MODEL_PATH + "ce/";
    /**
     * Matches runs of CJK unified ideographs from U+4E00 to U+9FA5; isCnSent only needs one match.
     */
    private static Pattern PATTERN_CN = Pattern.compile("([\\u4e00-\\u9fa5]+)");
    public static final String TAG ="YoudaoNMT";


//    nmt_e2c,nmt_c2e,nmt_c2j,nmt_j2c,nmt_c2k,nmt_k2c,nmt_f2c,nmt_c2f,nmt_s2c,nmt_c2s,nmt_v2c,nmt_c2v

    LanguageConvert mConvert=null;



    /**
     * Set for the whole of initLang's init call, so initLang fails a request that arrives while a
     * load is still under way.
     */
    private boolean isInit=false;

    /**
     * init calls this with the pair's language code, the offline data directory and a thread count
     * of 4; a false result or a thrown exception both count as a failed load.
     */
    public static native boolean nativeInit(Context context,String lang, String datapath, int nThread);

    public static native String nativeTranslate(String sentence);

    /**
     * trans treats a null or empty result as failure and otherwise joins the elements in order.
     */
    public static native ArrayList<String> nativeTranslateSentences(ArrayList<String>  sentence);

    public static native void nativeRelease();

    /**
     * Uses a sentence BreakIterator for the default locale. Each piece runs from one boundary to
     * the next, so trailing spaces stay attached and joining the pieces gives back the input: "Hi.
     * Bye." becomes ["Hi. ", "Bye."]. Null or empty text gives an empty list.
     */
    public static ArrayList<String> breakSentence(String text){
        ArrayList<String> result =new ArrayList<>();
        if(TextUtils.isEmpty(text)){
            return result;
        }

        BreakIterator boundary = BreakIterator.getSentenceInstance();
        boundary.setText(text);
        int start = boundary.first();
        for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {
            String sen = text.substring(start,end);
            Log.i(TAG,start+" "+sen);
            result.add(sen);
        }
        return  result;
    }

    /**
     * Copies an asset path to newPath, recursing into directories. A path is treated as a
     * directory only when list returns entries, so an empty asset directory is opened as a file
     * instead. Any exception is printed and swallowed, which can leave a partial copy behind.
     */
    public static void CopyAssets(Context context,String oldPath,String newPath) {

        try {
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    CopyAssets(context,oldPath + "/" + fileName,newPath+"/"+fileName);
                }
            } else {//如果是文件
                InputStream is = context.getAssets().open(oldPath);

                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static{
        // The native library is loaded only when LanguageUtils.isSupportNMT() is true; otherwise
        // the native methods are unbound and calling them throws UnsatisfiedLinkError.
        if(LanguageUtils.isSupportNMT()) {
            System.loadLibrary("ynmt");
        }
    }

    private static YoudaoNMT instance = null;
    public static int length=5000;
    public static YoudaoNMT instance() {
        if (instance == null) {
            instance = new YoudaoNMT();
        }
        return instance;
    }
    YoudaoNMT() {

    }

    private boolean mEngineOpened=false;


    /**
     * The directory is read again on each call to getTranslateFile and
     * getInstalledOfflinePackages, so setOffLineDataFile must run before init for the new location
     * to be used.
     */
    private static String mOffLineDataFile= Environment.getExternalStorageDirectory()+"/Youdao/Translator/transdata/data/";

    public static void setOffLineDataFile(String offLineDataFile) {
        YoudaoNMT.mOffLineDataFile = offLineDataFile;
    }

    public boolean opened(){
        return mEngineOpened;
    }
    /**
     * Releases the native engine, forgets the loaded language pair and drops the singleton, so a
     * held reference reloads its language on the next use.
     */
    public void close() {
        nativeRelease(); mEngineOpened = false;
        mConvert = null;
        instance=null;
    }

    /**
     * Reports success at once if lc is already the loaded pair. Otherwise it runs init, which
     * leaves mConvert null on failure, so a failed switch also forgets the pair that was loaded
     * before. isInit is cleared on both the success path and the failure path.
     */
    public synchronized void initLang(LanguageConvert lc, EnLineNMTTranslator.EnLineInitListener initListener) {
        if(mConvert==lc) {//already inited
            initListener.success();
            return;
        }
        if(isInit) {//is initing
            initListener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
            return  ;
        }
        //init native code
        isInit=true;
        mConvert=init(lc);
        if(mConvert==lc) {//init success
            initListener.success();
            isInit=false;
            return;
        }
        initListener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
        isInit=false;

    }
    /**
     * Returns lc when its model is installed and nativeInit succeeds, and null in every other
     * case, including a null or AUTO argument and an exception while listing packages.
     * mEngineOpened is only ever set to true here and is not reset when a load fails.
     */
    public LanguageConvert init(LanguageConvert lc){

        if(lc==null||lc==LanguageConvert.AUTO)
            return null;

        String datapath=getTranslateFile().getAbsolutePath();

        boolean ret = false;
        List<String> languages = null;
        try {
            languages = getInstalledOfflinePackages();
        } catch (Exception e) {
            YouDaoLog.e("error occured", e);
            return null;
        }
        if (languages == null) {
            return null;
        }
        boolean hasLc = false;
        for (String language : languages) {
            if (language.equals(lc.getCode())) {
                hasLc = true;
                break;
            }
        }
        if (hasLc) {
            try {
                String lcode=lc.getCode();
                ret = nativeInit(YouDaoApplication.getApplicationContext(),lcode, datapath, 4);
            } catch (Exception e) {
                YouDaoLog.w("unspecified error occured in so", e);
            }
            if (ret) {
                this.mEngineOpened = true;
                return lc;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }
    private static File getTranslateFile() {
        File file = new File(mOffLineDataFile);
        return file;
    }

    /**
     * Adds the code of each pair whose nmt_* subdirectory holds a model.npz, always in the same
     * fixed order. If the data directory is missing, the list comes back empty rather than null.
     */
    public static List<String> getInstalledOfflinePackages(){
        List<String> languages = new ArrayList<String>();
        File file = getTranslateFile();

        if (!file.exists()) {
            return languages;
        }
        File checkFile=null;

        checkFile=new File(mOffLineDataFile+"/nmt_e2c/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.EN2CH.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_c2e/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.CH2EN.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_c2j/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.CH2JA.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_j2c/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.JA2CH.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_c2k/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.CH2KO.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_k2c/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.KO2CH.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_f2c/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.FR2CH.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_c2f/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.CH2FR.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_s2c/model.npz");
        if(checkFile.exists()) {
            languages.add(LanguageConvert.SP2CH.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_c2s/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.CH2SP.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_v2c/model.npz");
        if(checkFile.exists()) {
            languages.add(LanguageConvert.Vi2CH.getCode());
        }
        checkFile=new File(mOffLineDataFile+"/nmt_c2v/model.npz");
        if(checkFile.exists()){
            languages.add(LanguageConvert.CH2Vi.getCode());
        }
        return languages;
    }

    /**
     * True when ASCII letters make up more than half the characters. For "Hello 世界", 5 of 8
     * characters are letters and 5 > 8/2 = 4, so it is true. An empty string gives 0 > 0, which is
     * false.
     */
    public  static boolean isEnSent(String sent){

        int charNum = 0;
        int len = sent.length();
        for (int i = 0; i < len; i++) {

            char cchar = sent.charAt(i);
            if ((cchar >= 'a' && cchar <= 'z') || (cchar >= 'A' && cchar <= 'Z')) {
                charNum++;
            }
        }
        if (charNum > (len/2)) {
            return true;
        }else{
            return false;
        }
    }

    public static boolean isCnSent(String sent){
        Matcher m = PATTERN_CN.matcher(sent);

        return m.find();
    }

    /**
     * Returns null without offline authorization. AUTO tries English first and then Chinese; text
     * that fits neither keeps AUTO, init returns null and mConvert is left null. For "Hello
     * world", 10 of 11 characters are letters and 10 > 5, so EN2CH is used.
     */
    public String trans(Context ct,String sent,LanguageConvert lc){


        if(!Auth.isOfflineAuth()){
            String showMsg="This application may be not init or authorized,please use YouDaoApplication init";
            Log.e("ChDictor", showMsg);
            return null;
        }
        if(lc==LanguageConvert.AUTO){
            if(YoudaoNMT.isEnSent(sent)){
                lc=LanguageConvert.EN2CH;
            }else if(YoudaoNMT.isCnSent(sent)){
                lc=LanguageConvert.CH2EN;
            }
        }


        // Loads the model only on a change of pair, so repeated calls for the same pair reuse the
        // open engine.
        if (mConvert!=lc) {
            mConvert= init(lc);
        }

        if (mConvert!=lc) {
            return null;
        }

        byte[] result = new byte[length];
        ArrayList<String> sens = breakSentence(sent);
        ArrayList<String> res = nativeTranslateSentences(sens);

        // Success or failure is recorded with the source text and the pair's from/to codes before
        // the result is used.
        if(res!=null&&res.size()!=0){
            Stats.doOtherStatistics("querysdk_translate", sent, "successed", mConvert.getFrom(), mConvert.getTo());
        } else {
            Stats.doOtherStatistics("querysdk_translate", sent, "failed", mConvert.getFrom(), mConvert.getTo());
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Translated sentences are joined with no separator added.
        for(int j=0;j<res.size();j++){
            sb.append(res.get(j));
        }

        return sb.toString();
    }
}
