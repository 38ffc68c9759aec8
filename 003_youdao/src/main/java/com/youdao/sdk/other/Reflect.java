/*
 * Builder for reflective method calls. The constructor records a target and method name, and
 * addArgument appends type/value pairs in call order. useStaticClass switches to a static call on
 * a given class. invoke resolves the method with findMethod, which walks up the superclass chain
 * looking at declared methods.
 */
package com.youdao.sdk.other;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflect {
    public static class ReflectiveCall {
        private final Object target;
        private final String methodName;
        private Class<?> targetClass;
        private List<Class<?>> paramTypes;
        private List<Object> args;
        private boolean accessible;
        private boolean isStatic;

        public ReflectiveCall(Object target, String name) {
            this.target = target;
            this.methodName = name;
            this.paramTypes = new ArrayList<Class<?>>();
            this.args = new ArrayList<Object>();
            // A null target leaves targetClass null, so invoke throws NoSuchMethodException unless
            // useStaticClass is called first.
            targetClass = target != null ? target.getClass() : null;
        }

        /**
         * Lookup matches declared types exactly, so an int parameter needs int.class, not
         * Integer.class; the value is autoboxed either way.
         */
        public <T> ReflectiveCall addArgument(Class<T> type, T parameter) {
            paramTypes.add(type);
            args.add(parameter);

            return this;
        }
        
        /**
         * Makes invoke pass a null receiver.
         */
        public ReflectiveCall useStaticClass(Class<?> c){
            isStatic = true;
            targetClass = c;
            return this;
        }

        /**
         * An exception thrown by the called method arrives wrapped in InvocationTargetException.
         */
        public Object invoke() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            final Class<?>[] p_arr = new Class[paramTypes.size()];
            final Method m = Reflect.findMethod(targetClass, methodName, paramTypes.toArray(p_arr));
            
            if (accessible) {
                m.setAccessible(true);
            }
            if(isStatic){
                return m.invoke(null, args.toArray());
            }
            return m.invoke(target, args.toArray());
        }
    }

    public static Method findMethod(Class<?> targetClass, String methodName, Class<?>... params) throws NoSuchMethodException {
        // Searches from the given class up through its superclasses and returns the first declared
        // match, private ones included; interfaces are not searched.
        for (Class<?> c = targetClass; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(methodName, params);
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException();
    }

    /**
     * Class.forName also runs the class's static initializers when it is found.
     */
    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
