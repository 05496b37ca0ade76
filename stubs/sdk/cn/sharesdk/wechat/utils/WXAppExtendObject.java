// Stand-in for Wechat's app-extend media object (cn.sharesdk.wechat.utils.WXAppExtendObject).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements IMediaObject {
    public String extInfo;
}
