// Stand-in for the WeChat open SDK (payment and share; the served AAR fails bytecode verification under the
// test host): WeChat is not installed on this machine, so nothing is sent and no payment is ever made.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
