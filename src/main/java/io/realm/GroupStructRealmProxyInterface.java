/*
 * Declares realmGet$ and realmSet$ accessor pairs for nine group values: a long id, name, email
 * and link strings, category fields, an icon index, a timestamp and an int status.
 */
package io.realm;

public interface GroupStructRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$groupNameStr();
    public void realmSet$groupNameStr(String value);
    public String realmGet$emailStr();
    public void realmSet$emailStr(String value);
    public String realmGet$groupLinkStr();
    public void realmSet$groupLinkStr(String value);
    /**
     * catNameStr, iconIndex and timeStamp use the same names and types as in
     * CategoryStructRealmProxyInterface, and catId is a long like that interface's id.
     */
    public long realmGet$catId();
    public void realmSet$catId(long value);
    public String realmGet$catNameStr();
    public void realmSet$catNameStr(String value);
    public int realmGet$iconIndex();
    public void realmSet$iconIndex(int value);
    public long realmGet$timeStamp();
    public void realmSet$timeStamp(long value);
    public int realmGet$status();
    public void realmSet$status(int value);
}
