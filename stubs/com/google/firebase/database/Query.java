/*
 * Stand-in for the Firebase Realtime Database client's Query (see FirebaseDatabase): a path's
 * value, or the children of it whose child orderBy equals a value.
 */
package com.google.firebase.database;

import java.util.Iterator;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    /** Hears the value now and again after every change at, above or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        database.deliver(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener);
    }

    /** Hears no more changes; a value already on its way still arrives. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    DataSnapshot snapshot() {
        Object value = database.read(path);
        if (orderBy != null && equalTo != null) {
            if (value instanceof Map) {
                for (Iterator<Object> children = ((Map<String, Object>) value).values().iterator(); children.hasNext(); ) {
                    Object child = children.next();
                    if (!(child instanceof Map) || !equalTo.equals(((Map<?, ?>) child).get(orderBy))) {
                        children.remove();
                    }
                }
            }
            if (!(value instanceof Map) || ((Map<?, ?>) value).isEmpty()) {
                value = null;
            }
        }
        return new DataSnapshot(key(), value);
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
