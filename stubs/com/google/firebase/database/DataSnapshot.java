/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot (see FirebaseDatabase): a copy
 * of a path's value, read back into records.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        } else if (value instanceof List) {
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), ((List<?>) value).get(i)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    /**
     * The value as the type: a record is built with its no-argument constructor and its fields filled
     * from the keys of their names, keys with no field passed over.
     */
    private static Object convert(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || raw == Object.class) {
            return value;
        }
        if (raw == String.class) {
            return String.valueOf(value);
        }
        if (raw == int.class || raw == Integer.class) {
            // Truncates silently. The library rejects a stored long outside the int range with a
            // DatabaseException.
            return ((Number) value).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) value).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) value).floatValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            // Returned as stored, with no check that it is a boolean. The library rejects a value
            // of another type with a DatabaseException.
            return value;
        }
        Type[] arguments = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (List.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            Collection<?> items = value instanceof Map ? ((Map<?, ?>) value).values() : (Collection<?>) value;
            for (Object item : items) {
                list.add(convert(item, arguments[0]));
            }
            return list;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> converted = new TreeMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                converted.put((String) entry.getKey(), convert(entry.getValue(), arguments[1]));
            }
            return converted;
        }
        try {
            Object record = raw.getDeclaredConstructor().newInstance();
            // Sets declared fields of any visibility directly and never calls setters. The library
            // fills records through setters and public fields only.
            for (Class<?> c = raw; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Object stored = map.get(field.getName());
                    if (stored != null && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(record, convert(stored, field.getGenericType()));
                    }
                }
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build " + raw.getName(), e);
        }
    }
}
