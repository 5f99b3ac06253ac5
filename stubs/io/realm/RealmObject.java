/* Stand-in for Realm's base class of stored objects (see Realm.java); nothing here deletes a row. */
package io.realm;

public abstract class RealmObject implements Cloneable {

    public boolean isValid() {
        return true;
    }

    RealmObject copy() {
        try {
            return (RealmObject) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
