package com.youdao.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.YoudaoSDK;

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

        YoudaoSDK.init(this);
        show("Ad client started: " + YoudaoSDK.hasInit());
    }

    private void show(String line) {
        resultView.append(line + "\n");
    }

    public String getResultText() {
        return resultView.getText().toString();
    }
}
