/*
 * Pairs a realmGet$ reader with a realmSet$ writer for four category values: a long id, a name
 * string, an int icon index and a long timestamp.
 */
package io.realm;

public interface CategoryStructRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$catNameStr();
    public void realmSet$catNameStr(String value);
    public int realmGet$iconIndex();
    public void realmSet$iconIndex(int value);
    public long realmGet$timeStamp();
    public void realmSet$timeStamp(long value);
}
