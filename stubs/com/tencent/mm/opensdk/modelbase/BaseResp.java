/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelbase.BaseResp (the stand-in
 * replaces the real SDK here): WeChat's answer, handed to IWXAPIEventHandler.onResp; errCode is
 * one of ErrCode (0 paid, -2 cancelled by the user).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
