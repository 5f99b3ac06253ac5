/* Stand-in for Realm's query (see Realm.java): filters the rows of one class by a field's value. */
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final RealmResults<E> rows;

    RealmQuery(RealmResults<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        rows.removeIf(row -> !Objects.equals(fieldValue(row, fieldName), value));
        return this;
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Returns the rows collected when where() ran, filtered by any equalTo calls, unlike Realm's
     * live results, which also reflect later commits.
     */
    public RealmResults<E> findAll() {
        return rows;
    }

    static Object fieldValue(Object row, String fieldName) {
        for (Class<?> type = row.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass().getName());
    }
}
