/*
 * Static wrappers for wallet and payment requests. Each one builds a fresh RequestParams from its
 * arguments, creates a new ApiTool and posts to a fixed endpoint, returning nothing, so results
 * arrive only through the ApiListener supplied. Coupon, transaction-log and recharge calls use the
 * Member path, the payment-parameter and result queries use the Pay path, and balancePay uses the
 * Order path. The class holds no state, so each call stands alone.
 */
package com.alsavo.usend.http;

import com.lidroid.xutils.http.RequestParams;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiTool;
import com.alsavo.cropproduct.alsavo_frame.util.L;

//钱包相关接口
public class Wallet {

    //我的优惠券列表
    public static void myCoupon(String type,String city_id,ApiListener apiListener) {
        // type and city_id are sent unchanged as strings, so any numeric id must be converted to
        // text by the caller.
        RequestParams params = new RequestParams();
        params.addBodyParameter("type",type);
        params.addBodyParameter("city_id",city_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Member/myCoupon", params, apiListener);
    }

    /**
     * 交易记录
     * log_type 类型, p 页码
     */
    public static void payLog(String log_type,String p,ApiListener apiListener) {
        L.e(log_type+"---"+p);
        // log_type and p go out as given; p is a page number, so callers fetch further pages by
        // repeating the call with the next value.
        RequestParams params = new RequestParams();
        params.addBodyParameter("log_type",log_type);
        params.addBodyParameter("p",p);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Member/payLog", params, apiListener);
    }
    /**
     * 充值，只提交 money
     */
    public static void recharge(String account,String money,String pay_type,ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("money",money);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Member/recharge", params, apiListener);
    }

    /**
     * 获取支付宝支付参数
     * order_id 订单id
     * type 类型
     * cou_id 优惠券id
     */
    public static void getAlipayParam(String order_id,String type,String cou_id, ApiListener apiListener) {
        // Sends exactly the same three fields as getWXParam, and only the endpoint differs, so any
        // change to the field set should be made in both methods.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("type",type);
        params.addBodyParameter("cou_id",cou_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Pay/getAlipayParam", params, apiListener);
    }
    /**
     * Counterpart of getAlipayParam: it posts the same order_id, type and cou_id to the getWXParam
     * endpoint, and the payment parameters come back through apiListener.
     */
    public static void getWXParam(String order_id,String type,String cou_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("type",type);
        params.addBodyParameter("cou_id",cou_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Pay/getWXParam", params, apiListener);
    }
    /**
     * 查询支付结果
     * order_id 订单id
     * type 类型
     */
    public static void findPayResult(String order_id,String type,ApiListener apiListener) {
        // Takes the same order_id and type pair that the payment-parameter calls send, without
        // cou_id.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("type",type);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Pay/findPayResult", params, apiListener);
    }
    /**
     * 余额支付
     * order_id 订单id
     * cou_id 优惠券id
     */
    public static void balancePay(String order_id,String cou_id,ApiListener apiListener) {
        // Unlike the other payment calls here, this one posts under the Order path and sends no
        // type; cou_id goes along with order_id as given.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("cou_id",cou_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/balancePay", params, apiListener);
    }
}
