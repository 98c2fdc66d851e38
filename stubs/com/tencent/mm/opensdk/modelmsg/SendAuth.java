package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's sign-in request holder.
 */
public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
