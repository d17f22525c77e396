/*
 * Part of the stand-in for Realm for Android (see Realm.java): the base class of stored models.
 */
package io.realm;

public abstract class RealmObject {
}
