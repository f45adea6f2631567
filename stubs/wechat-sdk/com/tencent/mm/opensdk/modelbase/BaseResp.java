// Stand-in for the WeChat open SDK (payment and share; the served AAR fails bytecode verification under the
// test host): WeChat is not installed on this machine, so nothing is sent and no payment is ever made.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** The result codes WeChat reports: 0 done, -2 cancelled by the user. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
