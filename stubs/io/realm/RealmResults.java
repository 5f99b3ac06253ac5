/* Stand-in for Realm's query results (see Realm.java): a list of stored rows. */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        Comparator<E> byField = Comparator.comparing(row -> (Comparable) RealmQuery.fieldValue(row, fieldName));
        sorted.sort(sortOrder == Sort.ASCENDING ? byField : byField.reversed());
        return sorted;
    }
}
