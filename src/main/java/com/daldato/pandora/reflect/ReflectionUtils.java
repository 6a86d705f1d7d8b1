package com.daldato.pandora.reflect;

import com.daldato.pandora.DxLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A few convenient reflection helpers.
 */
public final class ReflectionUtils {

    /**
     * Copies declared fields from source to target.
     *
     * @param type   the type of the declared fields, could be a super type of the source and the
     *               target.
     * @param source the source object
     * @param target the target object
     * @return false if source or target is null, true otherwise; fields that fail to copy are
     *         only logged
     */
    public static boolean copyFields(final Class<?> type, final Object source,
            final Object target) {
        if (source == null || target == null) {
            return false;
        }
        Class<?> clazz = type;
        boolean success = true;
        // The walk starts at the given type, not the source's runtime class, so subclass-only
        // fields of the source are not copied.
        while (clazz != null) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // Static fields are copied as well. Fields that cannot be set, such as final
                    // ones, land in the catch and are logged without stopping the copy.
                    field.set(target, field.get(source));
                } catch (Exception e) {
                    DxLogger.debug(
                            "setField error: " + field.getName() + " @ " + clazz.getSimpleName());
                }
            }
            clazz = clazz.getSuperclass();
            // The walk stops before Object, so Object's own fields are never copied; if the type
            // is Object itself, its fields are still copied once.
            if (Object.class.equals(clazz)) {
                break;
            }
        }

        return success;
    }

    public static Method findMethod(final Class<?> clazz, final String name,
            final Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> searchType = clazz;
        Method method;
        try {
            // getMethod finds public methods only, including inherited and interface ones; a
            // failure here just falls through to the declared search.
            method = searchType.getMethod(name, parameterTypes);
            if (method != null) {
                return method;
            }
        } catch (Exception e) {

        }
        // Fall back to declared (non-public) methods up the class hierarchy
        while (searchType != null) {
            try {
                // This searches superclasses only, not interfaces, and returns the first match
                // going up from the given class.
                method = searchType.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                searchType = searchType.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }

    public static Method findMethodOrNull(final Class<?> clazz, final String name,
            final Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = findMethod(clazz, name, parameterTypes);
            // Returns null instead of throwing when no method matches.
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
        }
        return method;
    }

    public static Field findField(final Class<?> clazz, final String name)
            throws NoSuchFieldException {
        Class<?> searchType = clazz;
        Field field;
        try {
            field = searchType.getField(name);
            if (field != null) {
                return field;
            }
        } catch (Exception e) {

        }
        // Fall back to declared (non-public) fields up the class hierarchy
        while (searchType != null) {
            try {
                field = searchType.getDeclaredField(name);
                // Access is opened so that private and protected fields found here can be read and
                // written.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                searchType = searchType.getSuperclass();
            }
        }
        throw new NoSuchFieldException();
    }

    public static Field findFieldOrNull(final Class<?> clazz, final String name) {
        Field field = null;
        try {
            // Returns null instead of throwing when the field is not found.
            field = findField(clazz, name);
        } catch (NoSuchFieldException e) {
        }
        return field;
    }

    /**
     * 通过反射方式，加载指定的类
     * @param classloader ClassLoader
     * @param className 指定的类名，传入类名不全名则加载不成功
     * @return class 指定类的Class对象
     */
    public static Class<?> loadClassByName(ClassLoader classloader, String className) {
        Class<?> clz = null;
        try {
            // The name must be the full binary name; on failure the trace is printed and null is
            // returned.
            clz = classloader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clz;
    }

}
