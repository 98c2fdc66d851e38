package com.ym.ecpark.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection lookups shared by views and adapters: public methods by name and parameter types,
 * and fields declared anywhere in an object's class hierarchy.
 */
public class ReflectHelper {

    private static final ReflectHelper instance = new ReflectHelper();

    public static ReflectHelper getInstance() {
        return instance;
    }

    private ReflectHelper() {
    }

    /**
     * A public method of clazz or its supertypes; throws NoSuchMethodException when there is none.
     */
    public Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        return clazz.getMethod(name, parameterTypes);
    }

    /**
     * The field named name declared by target's class or the nearest superclass declaring it, of
     * any visibility; throws NoSuchFieldException when no class in the hierarchy declares it.
     */
    public Field findField(Object target, String name) throws NoSuchFieldException {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
