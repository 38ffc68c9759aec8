package com.youdao.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.chdict.ChDictTranslate;
import com.youdao.sdk.chdict.ChDictor;
import com.youdao.sdk.chdict.DictListener;

import java.io.IOException;
import java.util.List;

/**
 * What a host app does: starts the SDK with its app key, calls each part once and shows what
 * came back.
 */
public class ExampleActivity extends Activity {

    public static final String APP_KEY = "example-app-key";

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);

        YouDaoApplication.init(this, APP_KEY);
        show("SDK started with app key " + YouDaoApplication.mAppKey);
        lookupChDict();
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
                runOnUiThread(() -> show("chdict: 好 has " + result.size() + " entries"));
            }

            @Override
            public void onError(String q, String errorCode) {
                show("chdict: lookup of " + q + " refused by the licence check");
            }
        });
    }

    private void show(String line) {
        resultView.append(line + "\n");
    }

    public String getResultText() {
        return resultView.getText().toString();
    }
}
