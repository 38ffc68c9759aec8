/*
 * Reflection helpers: a method lookup that walks up the class hierarchy, a class existence check
 * and a fluent invoker. MethodInvoker collects parameter types and arguments in parallel lists
 * through addParam. invoke then resolves the method by those types with findMethod and calls it on
 * the target or, after setTargetClass, statically.
 */
package com.youdao.sdk.other;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtils {
   // Looks the method up on the class and then on each superclass in turn.
   public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
      Class cls = clazz;

      while(cls != null) {
         try {
            return cls.getDeclaredMethod(name, parameterTypes);
         } catch (NoSuchMethodException e) {
            cls = cls.getSuperclass();
         }
      }

      // Reached once getSuperclass returns null above the top of the hierarchy, or at once when
      // the class passed in is null.
      throw new NoSuchMethodException();
   }

   public static boolean classExists(String className) {
      try {
         Class.forName(className);
         return true;
      } catch (ClassNotFoundException e) {
         return false;
      }
   }

   public static class MethodInvoker {
      public final Object target;
      public final String methodName;
      public Class<?> targetClass;
      public List<Class<?>> paramTypes;
      public List<Object> args;
      /**
       * Nothing in this class sets it; when it is true, invoke calls setAccessible so private
       * methods can be reached.
       */
      public boolean accessible;
      public boolean isStatic;

      public MethodInvoker(Object target, String methodName) {
         this.target = target;
         this.methodName = methodName;
         this.paramTypes = new ArrayList();
         this.args = new ArrayList();
         // A null target leaves the class null, so setTargetClass must be called before invoke.
         this.targetClass = target != null ? target.getClass() : null;
      }

      public <T> ReflectUtils.MethodInvoker addParam(Class<T> paramType, T arg) {
         this.paramTypes.add(paramType);
         this.args.add(arg);
         return this;
      }

      public ReflectUtils.MethodInvoker setTargetClass(Class<?> targetClass) {
         // Switches invoke to a static call with a null receiver.
         this.isStatic = true;
         this.targetClass = targetClass;
         return this;
      }

      public Object invoke() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
         Class<?>[] types = new Class[this.paramTypes.size()];
         // Types and arguments share list order, so each addParam call fixes one position in the
         // signature.
         types = this.paramTypes.toArray(types);
         Method method = ReflectUtils.findMethod(this.targetClass, this.methodName, types);
         if (this.accessible) {
            method.setAccessible(true);
         }

         Object[] invokeArgs = this.args.toArray();
         if (this.isStatic) {
            return method.invoke(null, invokeArgs);
         } else {
            return method.invoke(this.target, invokeArgs);
         }
      }
   }
}
