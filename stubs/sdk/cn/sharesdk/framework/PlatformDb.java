// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb): the signed-in account's fields.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Values are kept by key. getUserId, getUserName and getUserIcon read the keys "userID",
 * "nickname" and "icon". Tests build an account with {@code new PlatformDb(name)} and
 * {@code put(key, value)} (e.g. "userID", "nickname", "icon", "gender", "unionid", "country",
 * "province", "city") and hand it to Platform.setTestAccount.
 */
public class PlatformDb {

    private final String platformName;
    private final HashMap<String, String> values = new HashMap<>();

    public PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getPlatformNname() {
        return platformName;
    }

    synchronized void clear() {
        values.clear();
    }

    void copyFrom(PlatformDb other) {
        HashMap<String, String> copy;
        synchronized (other) {
            copy = new HashMap<>(other.values);
        }
        synchronized (this) {
            values.clear();
            values.putAll(copy);
        }
    }

    synchronized HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(values);
    }
}
