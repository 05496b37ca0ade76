// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): hands out one Platform per name.
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Platform ids: SinaWeibo 2, Wechat 5, QQ 6 (the ids NewsDetailActivity awards share points for).
 * Any other name gets the next free id from 7 on, in the order it is first asked for.
 */
public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<>();
    private static int nextId = 7;

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            int id;
            if (SinaWeibo.NAME.equals(name)) {
                id = 2;
            } else if (Wechat.NAME.equals(name)) {
                id = 5;
            } else if (QQ.NAME.equals(name)) {
                id = 6;
            } else {
                id = nextId++;
            }
            platform = new Platform(name, id);
            platforms.put(name, platform);
        }
        return platform;
    }
}
