// Stand-in for the WeChat open SDK (payment and share; the served AAR fails bytecode verification under the
// test host): WeChat is not installed on this machine, so nothing is sent and no payment is ever made.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
