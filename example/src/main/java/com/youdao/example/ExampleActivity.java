/*
 * Shows a host app's use of the SDK in one Activity. onCreate starts the application side with the
 * app key, runs an offline translation and a Chinese dictionary lookup, then starts the ad client
 * and requests one native ad from a local ad server. Each result is appended as a line to a
 * TextView, which getResultText exposes for a test to poll. The ad server is kept in a field so
 * onDestroy can stop it.
 */
package com.youdao.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import adserver.AdServer;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.nmt.YoudaoNMT;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.chdict.ChDictTranslate;
import com.youdao.sdk.chdict.ChDictor;
import com.youdao.sdk.chdict.DictListener;
import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.ydtranslate.EnLineNMTTranslator;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;
import com.youdao.sdk.ydtranslate.TranslatorOffline;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * What a host app does: starts the SDK with its app key, calls each part once and shows what
 * came back.
 */
public class ExampleActivity extends Activity {

    public static final String APP_KEY = "example-app-key";

    private TextView resultView;
    private AdServer adServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);

        // Runs before the translation and dictionary calls, so mAppKey is already set while they
        // run; WordHelper, for one, reads it for its links.
        YouDaoApplication.init(this, APP_KEY);
        show("SDK started with app key " + YouDaoApplication.mAppKey);
        translate();
        lookupChDict();

        // The ad client's own init, separate from the one above; PrefsHelper's getters and putters
        // do nothing until this has set the application context.
        YoudaoSDK.init(this);
        show("Ad client started: " + YoudaoSDK.hasInit());
        requestNativeAd();
    }

    /** The ad client: the ad server's stand-in answers one native ad, whose title is shown. */
    private void requestNativeAd() {
        try {
            // If the local server cannot start, the ad step is skipped and the reason is shown.
            adServer = AdServer.start();
        } catch (IOException e) {
            show("ad: the ad server stand-in failed to start: " + e);
            return;
        }
        adServer.routeHttpTraffic();
        // The native ad request path is answered with status 200, no headers and a JSON ad; its
        // title is the text onNativeLoad shows, and its impression and click URLs point back at
        // the same server.
        adServer.answer("/gorgon/request.s", 200, Collections.<String, String>emptyMap(),
                "{\"imptracker\":[\"" + adServer.url("/imp") + "\"],\"title\":\"Ten new words a day\","
                        + "\"text\":\"Learn them offline\",\"clk\":\"" + adServer.url("/landing.html") + "\"}");
        new YouDaoNative(this, "example-unit", new YouDaoNative.YouDaoNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse response) {
                show("ad: " + response.getTitle());
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                show("ad: failed: " + errorCode);
            }
        }).makeRequest();
    }

    @Override
    protected void onDestroy() {
        if (adServer != null) {
            adServer.stop();
        }
        super.onDestroy();
    }

    /** Offline translation: the neural engine's model copied out of the assets, then one lookup. */
    private void translate() {
        File data = new File(getFilesDir(), "ynmt");
        // The model asset nmt_e2c is copied to files/ynmt/nmt_e2c, inside the folder that
        // initLineDict is then given.
        YoudaoNMT.CopyAssets(this, "nmt_e2c", new File(data, "nmt_e2c").getPath());
        TranslatorOffline translator = new TranslatorOffline();
        translator.initLineDict(data.getPath());
        translator.initLineLanguage(LanguageConvert.EN2CH, new EnLineNMTTranslator.EnLineInitListener() {
            @Override
            public void success() {
                show("translation: engine " + LanguageConvert.EN2CH.getCode() + " ready");
            }

            @Override
            public void fail(TranslateErrorCode errorCode) {
                show("translation: engine failed: " + errorCode);
            }
        });
        TranslateParameters parameters = new TranslateParameters(Language.ENGLISH, Language.CHINESE, false, false);
        // "1" is the request id that the listener gets back with the result or the error.
        translator.lookupNative("good morning", parameters, "1", new TranslateListener() {
            @Override
            public void onError(TranslateErrorCode code, String requestId) {
                show("translation: good morning -> " + code);
            }

            @Override
            public void onResult(Translate result, String input, String requestId) {
                show("translation: " + input + " -> " + result.getTranslations());
            }

            // Left empty, as this example makes a single lookup rather than a list of them.
            @Override
            public void onResult(List<Translate> results, List<String> inputs, List<TranslateErrorCode> errors, String requestId) {
            }
        });
    }

    /** The Chinese dictionary: its files in the app's files folder, one lookup. */
    private void lookupChDict() {
        ChDictor chDictor = new ChDictor(getFilesDir().getPath(), false);
        try {
            chDictor.init();
        } catch (IOException e) {
            show("chdict: init failed: " + e);
        }
        chDictor.lookup("好", new DictListener() {
            @Override
            public void onResult(final List<ChDictTranslate> result) {
                // Posted to the UI thread before the TextView is touched, as this result may
                // arrive on another thread.
                runOnUiThread(() -> show("chdict: 好 has " + result.size() + " entries"));
            }

            @Override
            public void onError(String q, String errorCode) {
                show("chdict: lookup of " + q + " refused by the licence check");
            }
        });
    }

    private void show(String line) {
        // Each call adds one line, so the text keeps every result in the order it arrived.
        resultView.append(line + "\n");
    }

    public String getResultText() {
        return resultView.getText().toString();
    }
}
