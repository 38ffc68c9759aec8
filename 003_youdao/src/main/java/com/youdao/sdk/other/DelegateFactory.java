/*
 * Builds ReflectUtils.MethodInvoker wrappers for an object and a method name; static wrap
 * delegates to the replaceable INSTANCE, so swapping it changes what every wrap call returns.
 */
package com.youdao.sdk.other;

public class DelegateFactory {

    public static DelegateFactory INSTANCE = new DelegateFactory();

    public ReflectUtils.MethodInvoker createWrapper(Object originator, String sourceMethodName) {
       return new ReflectUtils.MethodInvoker(originator, sourceMethodName);
    }

    public static ReflectUtils.MethodInvoker wrap(Object originator, String sourceMethodName) {
        return INSTANCE.createWrapper(originator, sourceMethodName);
    }
}
