/*
 * Part of the stand-in for Realm for Android (see Realm.java): the stored objects that a query
 * found.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final transient Realm realm;

    RealmResults(Realm realm, Collection<E> objects) {
        super(objects);
        this.realm = realm;
    }

    /**
     * Deletes these objects from the store.
     */
    public boolean deleteAllFromRealm() {
        for (E object : this) {
            realm.delete(object);
        }
        clear();
        return true;
    }
}
