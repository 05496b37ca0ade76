// Stand-in for ShareSDK's Wechat callback activity base (cn.sharesdk.wechat.utils.WechatHandlerActivity).
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
