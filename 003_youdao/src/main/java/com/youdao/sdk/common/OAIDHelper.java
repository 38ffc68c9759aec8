/*
 * Obtains the device's OAID from the mdid SDK, reached only through reflection so the app builds
 * and runs without it, and caches the value both in memory and in shared preferences. init picks
 * the newer or older SDK layout by which listener interface exists and registers a dynamic proxy
 * as that listener; the SDK's OnSupport callback then passes an ID supplier to handleCallback,
 * which reads the OAID and hands it to saveOaid. getOAID serves the cached value and reloads it
 * from preferences when memory is empty, so a value from an earlier run is available before any
 * callback arrives.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.PrefsHelper;
import com.youdao.sdk.other.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OAIDHelper {

    /**
     * Cached OAID; null until loaded from preferences or saved from a callback or setOAID.
     */
    public String oaid;
    /**
     * Set before any SDK call, so init runs its body at most once per instance, even if the SDK
     * call then fails.
     */
    public boolean initialized;

    /**
     * getInstance returns the instance held here, created when this nested class is first loaded.
     */
    public static class SingletonHolder {
        public static final OAIDHelper INSTANCE = new OAIDHelper();

        public static OAIDHelper getInstance() {
            return INSTANCE;
        }
    }

    public OAIDHelper() {
    }

    public static OAIDHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    public void init(final Context context) {
        if (!initialized) {
            initialized = true;
            String newListenerClassName = "com.bun.miitmdid.interfaces.IIdentifierListener";
            String oldListenerClassName = "com.bun.supplier.IIdentifierListener";
            // The newer interface is checked first; when both exist only the newer path runs.
            if (ReflectUtils.classExists(newListenerClassName)) {
                YouDaoLog.d("OAIDHelper init new version sdk");
                initMdidSdk(context, newListenerClassName);
            } else if (ReflectUtils.classExists(oldListenerClassName)) {
                YouDaoLog.d("OAIDHelper init old version sdk");
                // For the older layout the library entry point is invoked before InitSdk.
                initLibraryEntry(context);
                initMdidSdk(context, oldListenerClassName);
            } else {
                YouDaoLog.d("OAIDHelper requested class not found , please check implement mdid SDK");
            }
        }
    }

    public String getOAID() {
        // Falls back to preferences only when the cache is null or empty; returns null if neither
        // holds a value.
        if (TextUtils.isEmpty(oaid)) {
            if (PrefsHelper.getSharedPrefs().contains("device_identifier_oaid")) {
                oaid = PrefsHelper.getSharedPrefs().getString("device_identifier_oaid", "");
            }
        }
        return oaid;
    }

    public void setOAID(String oaid) {
        // Goes through saveOaid, so null, empty or unchanged values are ignored.
        saveOaid(oaid);
    }

    public final void initLibraryEntry(final Context context) {
        try {
            final Class<?> mdidJLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method initEntryMethod = mdidJLibraryClass.getMethod("InitEntry", Context.class);
            initEntryMethod.invoke(null, context);
        } catch (Exception e) {
            YouDaoLog.d("OAIDHelper initEntry exception = " + e.getMessage());
        }
    }

    public final void initMdidSdk(@NonNull final Context context, @NonNull final String listenerClassName) {
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) {
                // Only OnSupport with at least two arguments is handled, its second argument being
                // the ID supplier; every other listener method does nothing and returns null.
                if ("OnSupport".equals(method.getName()) && args != null && args.length >= 2) {
                    handleCallback(args[1]);
                }
                return null;
            }
        };

        try {
            Class listenerClass = Class.forName(listenerClassName);
            Class mdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initMdidSdkMethod = mdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, listenerClass);

            // The returned code is only logged, not acted on; any reflective failure is caught and
            // logged below.
            int errorCode = (Integer) initMdidSdkMethod.invoke(
                    null,
                    context,
                    true,
                    Proxy.newProxyInstance(listenerClass.getClassLoader(),
                            new Class[]{listenerClass}, invocationHandler));
            YouDaoLog.w("OAIDHelper initSdk errorCode = " + errorCode);
        } catch (Exception e) {
            YouDaoLog.w("OAIDHelper initSdk exception = " + e.getMessage());
        }
    }

    public final void handleCallback(Object idSupplier) {
        YouDaoLog.d("OAIDHelper handleCallback");
        if (idSupplier == null) {
            return;
        }
        String oaid = "";
        boolean isSupported = false;
        try {
            Method getOAIDMethod = idSupplier.getClass().getMethod("getOAID");
            // If either reflective call throws, oaid keeps its empty default and saveOaid skips
            // it; isSupported is only logged and does not gate the save.
            oaid = (String) getOAIDMethod.invoke(idSupplier);

            Method isSupportedMethod = idSupplier.getClass().getMethod("isSupported");
            isSupported = (boolean) isSupportedMethod.invoke(idSupplier);
        } catch (Exception e) {
            YouDaoLog.w("OAIDHelper handleCallBack exception = " + e.getMessage());
        }
        YouDaoLog.d("OAIDHelper oaid = " + oaid + " , isSupported = " + isSupported);
        saveOaid(oaid);
    }

    public final void saveOaid(String newOAID) {
        // Skips null, empty and unchanged values, so preferences are written only when the ID
        // actually changes; apply writes asynchronously.
        if (TextUtils.isEmpty(newOAID) || newOAID.equals(oaid)) {
            return;
        }
        YouDaoLog.d("OAIDHelper saveOAID");
        oaid = newOAID;
        PrefsHelper.getSharedPrefs().edit().putString("device_identifier_oaid", newOAID).apply();
    }
}
