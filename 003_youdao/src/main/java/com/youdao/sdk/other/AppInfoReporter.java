package com.youdao.sdk.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import com.youdao.common.DeviceInfo;
import com.youdao.sdk.common.YouDaoAd;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoReporter {
    private static AppInfoReporter instance = null;
    private String packageDigest;
    private volatile boolean posting = false;
    PostCallback callback = new PostCallback() {
        @Override
        public void onSuccess(Context context) {
            saveReportState(context);
            AppLog.debug("transfer task success===============");
            posting = false;
        }

        @Override
        public void onFailure(Context context) {
            AppLog.debug("transfer task fail==================");
            posting = false;
        }
    };

    private AppInfoReporter() {
    }

    public static synchronized AppInfoReporter getInstance() {
        if (instance == null) {
            instance = new AppInfoReporter();
        }
        return instance;
    }

    interface PostCallback {
        void onSuccess(Context context);

        void onFailure(Context context);
    }

    class AppInfo {
        public String appName = null;
        public String packageName = null;
        public String versionName = null;
        public int versionCode = 0;
        public long lastUpdateTime;
        public long firstInstallTime;

        private AppInfo() {
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("", appName);
                json.put("", packageName);
                json.put("", versionName);
                json.put("", versionCode);
                json.put("", lastUpdateTime);
                json.put("", firstInstallTime);
            } catch (JSONException ignore) {
            }

            return json;
        }
    }

    private boolean isReportDue(Context context) {
        return isIntervalElapsed(context) && isPackageListChanged(context);
    }

    public synchronized void report(Context context) {
        if (posting) {
            return;
        }

        getInstance().tryReport(context);
    }

    private void tryReport(Context context) {
        if (!AdReporter.isReportAllowed(context)) {
            return;
        }

        if (!isReportDue(context)) {
            return;
        }

        postAppInfo(context);
    }

    private void postAppInfo(Context context) {
        posting = true;
        String url = "https://apptrack.example/report/app.s";
        String postData = buildPostParams(context);
        HttpPost post = new HttpPost(url);

        List<NameValuePair> params = ParamEncoder.encodeParams(postData);
        try {
            post.setEntity(new UrlEncodedFormEntity(params));
            TaskExecutor.execute(new PostInfoTask(context, callback), new HttpUriRequest[]{post});
        } catch (Exception e) {
            AppLog.debug("Failed to post ad info : " + url);
            posting = false;
        }
    }

    private String buildPostParams(Context context) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        StringBuilder sb = new StringBuilder("");

        sb.append("").append(deviceInfo.getBaseQuery()).append("&");
        sb.append("udid=").append(Uri.encode(deviceInfo.getUdid())).append("&");
        sb.append("auid=").append(deviceInfo.getUdid()).append("&");
        sb.append("imei=").append(deviceInfo.getImei()).append("&");
        sb.append("apps=").append(Uri.encode(buildAppsJson(context.getPackageManager()))).append("&");

        return sb.toString();
    }

    private void saveReportState(Context context) {
        SharedPreferences sp = SharedPrefsUtils.getDefaultPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("lastToServerTime", System.currentTimeMillis());
        if (null != packageDigest) {
            editor.putString("packageDigest", packageDigest);
        }
        editor.commit();
    }

    private boolean isIntervalElapsed(Context context) {
        SharedPreferences sp = SharedPrefsUtils.getDefaultPreferences(context);
        Long lastToServerTime = sp.getLong("lastToServerTime", 0L);
        long SERVER_INTERVAL = YouDaoAd.getYouDaoOptions().getAppTrackInterval();
        return ((System.currentTimeMillis() - lastToServerTime) >= SERVER_INTERVAL);
    }

    private boolean isPackageListChanged(Context context) {
        SharedPreferences sp = SharedPrefsUtils.getDefaultPreferences(context);
        String lastPackageDigest = sp.getString("packageDigest", "");
        String packageList = listUserPackages(context.getPackageManager());

        if ("".equals(packageList)) {
            if ("".equals(lastPackageDigest)) {
                return false;
            }
            return true;
        }

        this.packageDigest = Md5Utils.md5(packageList);
        if (!this.packageDigest.equals(lastPackageDigest)) {
            return true;
        }

        return false;
    }

    private String listUserPackages(PackageManager pm) {
        if (pm == null) {
            return "";
        }

        List<PackageInfo> packages = null;
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            AppLog.debug("PackageManager exception", e);
        }

        if (packages == null) {
            return "";
        }

        StringBuilder packageList = new StringBuilder();
        if (packages.size() > 0) {
            for (PackageInfo packageInfo : packages) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                packageList.append(packageInfo.packageName).append(",");
            }
        }

        return packageList.toString();
    }

    private String buildAppsJson(PackageManager pm) {
        if (pm == null) {
            return "";
        }

        List<PackageInfo> packages = null;
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            AppLog.debug("PackageManager exception", e);
        }

        if (packages == null) {
            return "";
        }

        List<AppInfo> data = collectAppInfos(pm, packages);
        return toJsonArray(data);
    }

    @SuppressLint("NewApi")
    private void fillInstallTimes(PackageInfo packageInfo, AppInfo appInfo) {
        appInfo.lastUpdateTime = packageInfo.lastUpdateTime;
        appInfo.firstInstallTime = packageInfo.firstInstallTime;
    }

    private List<AppInfo> collectAppInfos(PackageManager pm, List<PackageInfo> packages) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (packages.size() > 0) {
            for (PackageInfo packageInfo : packages) {
                AppInfo appInfo = null;
                try {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    appInfo = new AppInfo();
                    appInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    appInfo.packageName = packageInfo.packageName;
                    appInfo.versionName = packageInfo.versionName;
                    appInfo.versionCode = packageInfo.versionCode;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        fillInstallTimes(packageInfo, appInfo);
                    } else {
                        appInfo.lastUpdateTime = 0;
                        appInfo.firstInstallTime = 0;
                    }
                } catch (Exception e) {
                    AppLog.debug("", e);
                }

                if (appInfo != null) {
                    apps.add(appInfo);
                }
            }
        }

        return apps;
    }

    private String toJsonArray(List<AppInfo> data) {
        JSONArray jsonArray = new JSONArray();
        for (AppInfo appInfo : data) {
            jsonArray.put(appInfo.toJson());
        }
        return jsonArray.toString();
    }

    static class PostInfoTask extends AsyncTask<HttpUriRequest, Void, Integer> {
        private WeakReference<Context> contextRef;
        private PostCallback callback;

        public PostInfoTask(final Context context, final PostCallback callback) {
            contextRef = new WeakReference<Context>(context);
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(final HttpUriRequest... requests) {
            try {
                Context context = contextRef.get();
                if (context == null) {
                    return null;
                }

                if (requests == null || requests.length == 0 || requests[0] == null) {
                    AppLog.debug("transfer task tried to execute null or empty url");
                    return null;
                }

                final HttpUriRequest request = requests[0];
                AndroidHttpClient httpClient = null;
                try {
                    httpClient = TrackingSender.createHttpClient();
                    final HttpResponse response = httpClient.execute(request);
                    int statusCode = 0;
                    if (response.getStatusLine() != null) {
                        statusCode = response.getStatusLine().getStatusCode();
                    }

                    if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                        return 0;
                    }

                    return 1;
                } catch (Exception e) {
                    AppLog.debug("transfer task threw an internal exception", e);
                } finally {
                    if (httpClient != null) {
                        httpClient.close();
                    }
                }

                return 1;
            } catch (Exception e) {
                AppLog.debug("Unable to post info fail!");
            }

            return 1;
        }

        @Override
        protected void onPostExecute(final Integer resultCode) {
            onResult(resultCode);
        }

        protected void onResult(final Integer resultCode) {
            Context context = contextRef.get();
            if (context == null) {
                callback.onFailure(context);
                return;
            }
            if (resultCode != null && resultCode == 0) {
                callback.onSuccess(context);
            } else {
                callback.onFailure(context);
            }
        }
    }
}
