/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.IWXAPIEventHandler (the
 * stand-in replaces the real SDK here): what IWXAPI.handleIntent hands WeChat's requests and
 * answers to.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
