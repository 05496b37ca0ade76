// Stand-in for Wechat's media object type (cn.sharesdk.wechat.utils.IMediaObject).
package cn.sharesdk.wechat.utils;

public interface IMediaObject {
}
