// Stand-in for the WeChat open SDK (payment and share; the served AAR fails bytecode verification under the
// test host): WeChat is not installed on this machine, so nothing is sent and no payment is ever made.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;
    }
}
