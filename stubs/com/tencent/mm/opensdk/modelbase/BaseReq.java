/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelbase.BaseReq (the stand-in
 * replaces the real SDK here): a request sent to WeChat with IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
