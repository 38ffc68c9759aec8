/*
 * Builds a native ad adapter by reflection from a class name, or returns the built-in
 * YouDaoCustomEventNative when the name is null.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.CustomEventNative;
import com.youdao.sdk.nativeads.YouDaoCustomEventNative;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomEventNativeLoader {
    /**
     * Not final, so assigning another loader changes how createCustomEventNative builds named
     * classes.
     */
    public static CustomEventNativeLoader sDefaultLoader = new CustomEventNativeLoader();

    public static CustomEventNative createCustomEventNative(String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        if (className != null) {
            Class<? extends CustomEventNative> customEventClass;
            // Throws ClassNotFoundException for an unknown name and ClassCastException when the
            // class does not extend CustomEventNative.
            customEventClass = Class.forName(className).asSubclass(CustomEventNative.class);
            return sDefaultLoader.instantiate(customEventClass);
        } else {
            return new YouDaoCustomEventNative();
        }
    }

    public CustomEventNative instantiate(Class<? extends CustomEventNative> customEventClass)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Constructor<? extends CustomEventNative> classConstructor;
        classConstructor = customEventClass.getDeclaredConstructor();
        // Allows a private or package-private no-argument constructor to be called; a class
        // without one fails with NoSuchMethodException.
        classConstructor.setAccessible(true);
        return classConstructor.newInstance();
    }
}
