/*
 * Prepares the offline dictionary databases and forwards lookups. The constructor picks one of two
 * modes and records it in fields: asset mode keeps an application context and an asset folder
 * name, file mode keeps a folder on external storage. init then locates the dictionary files,
 * copying them from assets into the cache directory in asset mode, and opens each found file
 * read-only, marking the shared OfflineDictDB constant available. lookup should follow init,
 * because ChDictUtils skips dictionaries that are not marked. The folder fields are static, so a
 * later instance overwrites them for every instance.
 */
package com.youdao.sdk.chdict;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.AndroidUtils;
import com.youdao.sdk.common.logging.YouDaoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 这是一个汉语词典查词工具类，支持本地数据库即无需网络即可查询
 */
public class ChDictor {
    private Context context;
   /**
    * When true, init copies the asset file again even if a cached copy exists; it has effect only
    * in asset mode and must be set before init.
    */
   private boolean updateDict; 
    
    public void setUpdateDict(boolean updateDict) {
        this.updateDict = updateDict;
    }

    private static File backUpFolder =null;
    private static String backUpFolderPath=null;
    private String defaultPath=Environment.getExternalStorageDirectory().getPath()+"/yuwen/backup/";
    
    private static String OfflineDictStorePosition = null;
 
    /**
     @param dictFilePath 字典文件所在文件夹路径，如果使用默认文件路径，可以传入null
     @param useAssets 是否使用asset路径下的字典文件
     */
    public ChDictor(String dictFilePath,boolean useAssets){
        // Without write permission the constructor returns early, leaving context null and the
        // static folder fields as they were, so a later init takes the file-mode path.
        if(!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")){
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }
        //0.确定是使用asset模式还是本地模式
        if(useAssets){
            context = YouDaoApplication.getApplicationContext();
            ChDictor.backUpFolderPath = dictFilePath;
        }else{
            //1初始化备份文件夹路径
            if(!TextUtils.isEmpty(dictFilePath)){
                backUpFolder = new File(dictFilePath);
            }else{
                ChDictor.backUpFolder = new File(defaultPath);
                dictFilePath =  Environment.getExternalStorageDirectory().getPath()+"/yuwen/backup/";
                Log.e("ChDictor","The dictFilePath is null and Default path used:"+dictFilePath);
            }
        }

    }
    
    /**
     * 根据查询语句进行查询，结果通过回调返回ChDictTranslate类的列表
     * @param word 进行查询的语句
     * @param listener 查询的结果回调
     */
    public synchronized void lookup(String word,DictListener listener) {
        //本地数据库查询
        DBClient.searchOfflineDict(word, listener);
    }

    /**
     * 初始化本地词典数据库
     * */
    public void init() throws IOException {
        // currentThreadTimeMillis counts time this thread spent running, so the logged figure
        // leaves out time spent blocked on I/O.
        long initStartTime = SystemClock.currentThreadTimeMillis();
        for (OfflineDictDB offlineDict : OfflineDictDB.values()) {
            File tmpFile = null;
            // context is non-null only in asset mode, so this test is how init tells the two modes
            // apart.
            if (context != null) {
                tmpFile = new File(context.getCacheDir() + "/" + offlineDict.toString());
                AssetFileDescriptor d = null;
                if (!tmpFile.exists()||updateDict) {
                    InputStream inputStream = context.getAssets().open(backUpFolderPath + "/" + offlineDict.toString());
                     // createTmp always writes to the cache file named "hh", which matches
                     // offlineDict.toString() for the single enum constant; a null return skips
                     // the existence test below.
                     tmpFile = createTmp(inputStream);
                    inputStream.close();
                }
            }else {
                tmpFile = new File(backUpFolder, offlineDict.toString());
            }
            if (tmpFile != null && tmpFile.exists()) {
                if (context == null) {
                    OfflineDictStorePosition = backUpFolder.toString();
                } else {
                    OfflineDictStorePosition = context.getCacheDir() + "/";
                }
                // The loop stops at the first dictionary file found and records its folder; every
                // dictionary is then looked for in that same folder.
                break;
            }
        }
        // Each constant's file is recomputed here and its database opened read-only; a file that
        // is missing or fails to open leaves isAvailable as it was.
        for (OfflineDictDB offlineDict : OfflineDictDB.values()) {
            offlineDict.dbFile = new File(OfflineDictStorePosition, offlineDict.toString());
            boolean dbFileExist = offlineDict.dbFile.exists();

            if (dbFileExist) {
                try {
                    offlineDict.db=SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY
                            | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                            | SQLiteDatabase.CREATE_IF_NECESSARY);
                    offlineDict.isAvailable = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("k12test", "Datar init time: " + (SystemClock.currentThreadTimeMillis() - initStartTime));
    }

    /**
     * Returns null on failure, which init treats as a missing file.
     */
    private File createTmp(InputStream inStream) {

        try {
            File tempFile = new File(context.getCacheDir() + "/hh");
            if(tempFile.exists()){
                tempFile.delete();
            }
            byte[] buffer = new byte[1024];
            int len;
            FileOutputStream writeFile = new FileOutputStream(tempFile);
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; a return of 0 would end it as
            // well.
            while ((len = inStream.read(buf)) > 0) {
                writeFile.write(buf, 0, len);
            }
            writeFile.flush();
            inStream.close();
            writeFile.close();
            return tempFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
