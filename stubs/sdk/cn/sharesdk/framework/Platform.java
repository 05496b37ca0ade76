// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform): sign-in through showUser.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * showUser reports to the PlatformActionListener on the main thread. With no account at the
 * platform it reports onCancel(platform, ACTION_USER_INFOR), as when the user leaves the sign-in.
 *
 * Test hook: {@code Platform.setTestAccount(Wechat.NAME, db)} stands for "the user signs in to
 * that platform with this account"; the next showUser on that platform copies db's values into
 * getDb() and reports onComplete(platform, ACTION_USER_INFOR, values). Pass null to take it away.
 * The account lives in a static, so a test should clear it when done.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private static final HashMap<String, PlatformDb> testAccounts = new HashMap<>();

    private final String name;
    private final int id;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name, int id) {
        this.name = name;
        this.id = id;
        this.db = new PlatformDb(name);
    }

    public static synchronized void setTestAccount(String platformName, PlatformDb account) {
        if (account == null) {
            testAccounts.remove(platformName);
        } else {
            testAccounts.put(platformName, account);
        }
    }

    private static synchronized PlatformDb accountOf(String platformName) {
        return testAccounts.get(platformName);
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Always true in this stub, whereas ShareSDK reports whether the platform's client app is
     * installed.
     */
    public boolean isClientValid() {
        return true;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /**
     * Empty body here; in ShareSDK, true turns off sign-in through the client app.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final PlatformDb signedIn = accountOf(name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (signedIn == null) {
                    l.onCancel(Platform.this, ACTION_USER_INFOR);
                } else {
                    db.copyFrom(signedIn);
                    l.onComplete(Platform.this, ACTION_USER_INFOR, db.toMap());
                }
            }
        });
    }
}
