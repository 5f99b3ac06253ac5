/*
 * Stand-in for Realm's database (io.realm), which runs only on Android devices: an in-memory store
 * shared by every instance, with just the members this app calls.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static final List<RealmObject> STORE = new ArrayList<>();

    private final List<RealmObject> pending = new ArrayList<>();

    /** Starts an empty store. */
    public static void init(Context context) {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        RealmResults<E> rows = new RealmResults<>();
        synchronized (STORE) {
            for (RealmObject row : STORE) {
                if (clazz.isInstance(row)) {
                    rows.add(clazz.cast(row));
                }
            }
        }
        return new RealmQuery<>(rows);
    }

    public void beginTransaction() {
        pending.clear();
    }

    /** The object is stored when the transaction commits. */
    public <E extends RealmObject> E copyToRealm(E object) {
        pending.add(object);
        return object;
    }

    /** A detached copy of a stored row. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        return (E) realmObject.copy();
    }

    public void commitTransaction() {
        synchronized (STORE) {
            STORE.addAll(pending);
        }
        pending.clear();
    }

    public void close() {
        pending.clear();
    }
}
