/*
 * Part of the stand-in for Realm for Android (see Realm.java): a list of objects, built unmanaged
 * by the app.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
