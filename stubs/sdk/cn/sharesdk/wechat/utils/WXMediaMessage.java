// Stand-in for Wechat's media message holder (cn.sharesdk.wechat.utils.WXMediaMessage).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;
}
