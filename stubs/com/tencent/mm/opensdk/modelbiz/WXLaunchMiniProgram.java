package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's request to open a mini program.
 */
public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        // the SDK spells the release constant this way
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType;
    }
}
