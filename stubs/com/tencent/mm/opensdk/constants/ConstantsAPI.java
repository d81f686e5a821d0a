/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.constants.ConstantsAPI (the stand-in
 * replaces the real SDK here; payment is an outside billing service): the pay command type.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
