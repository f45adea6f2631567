// Stand-in for the WeChat open SDK (payment and share; the served AAR fails bytecode verification under the
// test host): WeChat is not installed on this machine, so nothing is sent and no payment is ever made.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq request);
}
