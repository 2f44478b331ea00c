package com.zalnomex.common.fixes.immleak;

import com.zalnomex.common.utils.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls hidden framework members by name. Every failure (missing member, access refused, the call
 * throwing) is logged and swallowed, since these calls only work around framework leaks.
 */
public class Reflector {
    private static final String TAG = "Reflector";

    /**
     * An argument with the parameter type to look the method up by (the value may be null).
     */
    public static class TypedObject {
        final Object object;
        final Class<?> type;

        public TypedObject(Object object, Class<?> type) {
            this.object = object;
            this.type = type;
        }
    }

    /**
     * Returns the method's result, or null when the target is null or the call fails.
     */
    public static Object invokeMethodExceptionSafe(Object target, String methodName, TypedObject... arguments) {
        if (target == null) {
            return null;
        }
        Class<?>[] types = new Class<?>[arguments.length];
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            types[i] = arguments[i].type;
            values[i] = arguments[i].object;
        }
        try {
            Method method = target.getClass().getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, values);
        } catch (Exception e) {
            Logging.e(TAG, "cannot invoke " + methodName, e);
            return null;
        }
    }

    /**
     * The value of a declared field, or null when it cannot be read.
     */
    static Object getFieldExceptionSafe(Object target, String fieldName) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            Logging.e(TAG, "cannot read " + fieldName, e);
            return null;
        }
    }

    static void setFieldExceptionSafe(Object target, String fieldName, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            Logging.e(TAG, "cannot write " + fieldName, e);
        }
    }
}
