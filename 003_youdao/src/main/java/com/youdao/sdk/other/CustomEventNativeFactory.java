/*
 * Creates native custom events. A null class name gives the default YouDaoCustomEventNative. Any
 * other name is loaded, checked to be a CustomEventNative subclass, and built through its
 * no-argument constructor by the static instance's instantiate method.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.CustomEventNative;
import com.youdao.sdk.nativeads.YouDaoCustomEventNative;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomEventNativeFactory {
	protected static CustomEventNativeFactory instance = new CustomEventNativeFactory();

	public static CustomEventNative createCustomEvent(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		if (className == null) {
			return new YouDaoCustomEventNative();
		} else {
			// asSubclass throws ClassCastException if the named class does not extend
			// CustomEventNative.
			Class<? extends CustomEventNative> customEventClass = Class.forName(className).asSubclass(CustomEventNative.class);
			return instance.instantiate(customEventClass);
		}
	}

	protected CustomEventNative instantiate(Class<? extends CustomEventNative> customEventClass) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		// A null parameter array selects the no-argument constructor, and setAccessible lets a
		// private one be used; without such a constructor this throws NoSuchMethodException.
		Constructor<? extends CustomEventNative> customEventConstructor = customEventClass.getDeclaredConstructor((Class<?>[]) null);
		customEventConstructor.setAccessible(true);
		CustomEventNative customEvent = customEventConstructor.newInstance();
		return customEvent;
	}
}
