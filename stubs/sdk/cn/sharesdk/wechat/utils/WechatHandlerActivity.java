// Stand-in for ShareSDK's Wechat callback activity base (cn.sharesdk.wechat.utils.WechatHandlerActivity).
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat starts the app's WXEntryActivity with its request in the intent extras: the command type
 * under "_wxapi_command_type" (3: WeChat asks the app for a message, 4: WeChat shows a message the
 * app sent) and an app-extend message's text under "_wxappextendobject_extInfo". onCreate reads
 * them into a WXMediaMessage, hands it to onGetMessageFromWXReq or onShowMessageFromWXReq, and
 * finishes.
 */
public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            WXMediaMessage msg = new WXMediaMessage();
            if (extras.containsKey(EXTRA_EXT_INFO)) {
                WXAppExtendObject object = new WXAppExtendObject();
                object.extInfo = extras.getString(EXTRA_EXT_INFO);
                msg.mediaObject = object;
            }
            int command = extras.getInt(EXTRA_COMMAND_TYPE);
            if (command == COMMAND_GETMESSAGE_FROM_WX) {
                onGetMessageFromWXReq(msg);
            } else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
