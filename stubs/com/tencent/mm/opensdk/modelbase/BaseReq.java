package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat Open SDK's request base class: what IWXAPI.sendReq takes.
 */
public abstract class BaseReq {
    public String transaction;
}
