// Part of the Firestore stand-in: turns model objects into stored values and documents back into objects.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class Mapper {
    private Mapper() {
    }

    // Stored form: null, Boolean, Long, Double, String, Timestamp, FieldValue, ArrayList or HashMap (a fresh copy).
    static Object store(Object v) {
        if (v == null || v instanceof Boolean || v instanceof String || v instanceof Timestamp || v instanceof FieldValue) return v;
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Iterable) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (Iterable<?>) v) list.add(store(o));
            return list;
        }
        HashMap<String, Object> map = new HashMap<>();
        if (v instanceof Map) {
            // Any key type is turned into its string form here, while Firestore's mapper rejects
            // maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put(String.valueOf(e.getKey()), store(e.getValue()));
            return map;
        }
        try {
            for (Field f : v.getClass().getFields()) {
                if (isProperty(f)) map.put(name(f, f.getName()), store(f.get(v)));
            }
            for (Method m : v.getClass().getMethods()) {
                String p = accessor(m, "get", 0);
                if (p != null) map.put(p, store(m.invoke(v)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of type " + v.getClass().getName(), e);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Object v) {
        return (Map<String, Object>) store(v);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        return (T) convert(data, type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Type type) {
        Class<?> raw = raw(type);
        if (v == null || raw == Object.class) return v;
        if (raw == int.class || raw == Integer.class) return ((Number) v).intValue();
        if (raw == long.class || raw == Long.class) return ((Number) v).longValue();
        if (raw == double.class || raw == Double.class) return ((Number) v).doubleValue();
        if (raw == float.class || raw == Float.class) return ((Number) v).floatValue();
        if (raw == boolean.class) return (Boolean) v;
        if (raw == Date.class) return ((Timestamp) v).toDate();
        if (raw.isEnum()) return Enum.valueOf((Class) raw, (String) v);
        if (raw.isAssignableFrom(ArrayList.class)) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) list.add(convert(o, arg(type, 0)));
            return list;
        }
        if (raw.isAssignableFrom(HashMap.class)) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) map.put(e.getKey(), convert(e.getValue(), arg(type, 1)));
            return map;
        }
        return v instanceof Map ? bean((Map<String, Object>) v, raw) : raw.cast(v);
    }

    // Fields go to setters, else to fields: public ones, or any declared field named like a getter's property.
    private static Object bean(Map<String, Object> data, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object o = constructor.newInstance();
            Set<String> properties = new HashSet<>();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : type.getMethods()) {
                String getter = accessor(m, "get", 0);
                if (getter != null) properties.add(getter);
                String setter = accessor(m, "set", 1);
                if (setter != null) setters.put(setter, m);
            }
            Map<String, Field> fields = new HashMap<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    String n = name(f, f.getName());
                    if (isProperty(f) && (Modifier.isPublic(f.getModifiers()) || properties.contains(n))) fields.putIfAbsent(n, f);
                }
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Method setter = setters.get(e.getKey());
                Field field = fields.get(e.getKey());
                Type t = setter != null ? setter.getGenericParameterTypes()[0] : field != null ? field.getGenericType() : null;
                // A stored field with no matching setter or field is skipped without a word, while
                // Firestore's mapper logs a warning for it.
                if (t == null || (e.getValue() == null && raw(t).isPrimitive())) continue;
                Object value = convert(e.getValue(), t);
                if (setter != null) {
                    setter.invoke(o, value);
                } else {
                    field.setAccessible(true);
                    field.set(o, value);
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of type " + type.getName(), e);
        }
    }

    // Property name of a bean getter ("get"/"is", no parameters) or setter ("set", one parameter), else null.
    private static String accessor(Method m, String prefix, int parameters) {
        String n = m.getName();
        boolean bool = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
        int k = n.startsWith(prefix) ? prefix.length() : parameters == 0 && bool && n.startsWith("is") ? 2 : 0;
        if (k == 0 || n.length() == k || m.getParameterCount() != parameters || (parameters == 0 && m.getReturnType() == void.class)
                || Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getDeclaringClass() == Object.class
                || m.isAnnotationPresent(Exclude.class)) return null;
        char[] c = n.substring(k).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return name(m, new String(c));
    }

    private static boolean isProperty(Field f) {
        int mod = f.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class);
    }

    private static String name(AnnotatedElement e, String fallback) {
        PropertyName p = e.getAnnotation(PropertyName.class);
        return p != null ? p.value() : fallback;
    }

    private static Class<?> raw(Type type) {
        if (type instanceof ParameterizedType) return raw(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return raw(((WildcardType) type).getUpperBounds()[0]);
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type arg(Type type, int i) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }
}
