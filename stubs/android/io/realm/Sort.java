/*
 * Part of the stand-in for Realm for Android (see Realm.java): a sort order.
 */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
