/* Stand-in for Realm's base class of stored objects (see Realm.java); nothing here deletes a row. */
package io.realm;

public abstract class RealmObject {

    public boolean isValid() {
        return true;
    }
}
