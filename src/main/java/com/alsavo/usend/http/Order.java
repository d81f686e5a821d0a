/*
 * Static wrappers that turn order-related calls into form POST requests. Each method copies its
 * string arguments into a fresh RequestParams under fixed field names, then hands those params and
 * the caller's ApiListener to a new ApiTool's postApi with a fixed endpoint. No method returns
 * data or keeps state, so whatever the server sends back reaches the caller only through the
 * listener passed in. The class has no fields, so calls do not depend on each other; they are tied
 * together only by values such as order_id and city_id that the caller supplies. Every endpoint
 * here sits under the Order path except carList, which posts under the Car path.
 */
package com.alsavo.usend.http;

import com.lidroid.xutils.http.RequestParams;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiTool;

//订单相关接口
public class Order {

    /**
     * 下单
     * city_id 城市id
     * service_type_id 服务类型id
     * receiving_mobile 收货人手机号码
     */
    public static void addOrder(String type,String city_id,String service_type_id,String require,
                                String is_know_price,String goods_price,String deal_time,String address_lng,
                                String address_lat,String address_address,String receiving_mobile,String receiving_lng,
                                String receiving_lat,String receiving_address,String is_cooler_box,
                                String is_no_disturbing,String cost,String moile,String car_id,
                                ApiListener apiListener) {
        // Every argument becomes a body field, including the ones the Javadoc above leaves out.
        // The key strings, not the Java parameter names, are what the request carries, so renaming
        // a parameter changes nothing on the wire but editing a key string does.
        RequestParams params = new RequestParams();
        params.addBodyParameter("type",type);
        params.addBodyParameter("city_id",city_id);
        params.addBodyParameter("service_type_id",service_type_id);
        params.addBodyParameter("require",require);
        params.addBodyParameter("is_know_price",is_know_price);
        params.addBodyParameter("goods_price",goods_price);
        params.addBodyParameter("deal_time",deal_time);
        params.addBodyParameter("address_lng",address_lng);
        params.addBodyParameter("address_lat",address_lat);
        params.addBodyParameter("address_address",address_address);
        params.addBodyParameter("receiving_mobile",receiving_mobile);
        params.addBodyParameter("receiving_lng",receiving_lng);
        params.addBodyParameter("receiving_lat",receiving_lat);
        params.addBodyParameter("receiving_address",receiving_address);
        params.addBodyParameter("is_cooler_box",is_cooler_box);
        params.addBodyParameter("is_no_disturbing",is_no_disturbing);
        params.addBodyParameter("cost",cost);
        // Sent under the key moile, which is the same key addOrders uses, so a change to one
        // method should be mirrored in the other.
        params.addBodyParameter("moile",moile);
        params.addBodyParameter("car_id",car_id);
        ApiTool apiTool = new ApiTool();
        // Nothing is returned here; the outcome of placing the order is available only through
        // apiListener, so any code that depends on the new order belongs in the listener callback,
        // not after this call.
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/addOrder", params, apiListener);
    }

    /**
     * 运费结算
     * city_id 城市id
     * start_lng 发货定位经度
     * start_lat 发货定位纬度
     * end_lng 收货定位经度
     * end_lat 收货定位纬度
     */
    public static void deliveryCost(String city_id,String type,String start_lng,String start_lat,String end_lng,String end_lat,
                                    ApiListener apiListener) {
        // The start and end points go as four separate longitude and latitude strings, together
        // with city_id and type. The fee is worked out by the endpoint, not here, and arrives
        // through apiListener. The coordinates are sent exactly as given, so their formatting and
        // precision are up to the caller.
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_id",city_id);
        params.addBodyParameter("type",type);
        params.addBodyParameter("start_lng",start_lng);
        params.addBodyParameter("start_lat",start_lat);
        params.addBodyParameter("end_lng",end_lng);
        params.addBodyParameter("end_lat",end_lat);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/deliveryCost", params, apiListener);
    }

    /**
     * 订单列表
     * p 页码
     */
    public static void orderList(String type,String p,  ApiListener apiListener) {
        // p is sent unchanged as a string, so paging is driven entirely by the caller: send "1"
        // for the first page, then "2" for the next, and so on. type is sent alongside it as
        // given.
        RequestParams params = new RequestParams();
        params.addBodyParameter("type",type);
        params.addBodyParameter("p",p);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/orderList", params, apiListener);
    }
    /**
     * 获取订单详情
     * order_id 订单id
     */
    public static void orderInfo(String order_id,  ApiListener apiListener) {
        // order_id is the only field sent; the detail payload comes back through apiListener.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/orderInfo", params, apiListener);
    }

    /**
     * 取消订单
     * order_id 订单id
     * cancel_reason 取消原因
     */
    public static void cancelOrder(String order_id,String cancel_reason, ApiListener apiListener) {
        // cancelReason below requests the reason list. This method sends one reason string, as
        // given, together with the order id.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("cancel_reason",cancel_reason);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/cancelOrder", params, apiListener);
    }

    /**
     * 删除订单
     * order_id 订单id
     */
    public static void deleteOrder(String order_id, ApiListener apiListener) {
        // Same single-field shape as orderInfo and payEndTime; only the endpoint differs, so
        // calling the wrong one of these sends identical data to a different action.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/deleteOrder", params, apiListener);
    }

    /**
     * 评论
     * order_id 订单id
     * speed_star 速度评星
     * attitude_star 态度评星
     * content 评论内容
     */
    public static void commentOrder(String order_id,String speed_star,String attitude_star,String content,
                                    ApiListener apiListener) {
        // The two star ratings and the content are sent as given, with no range or length checks
        // in this method.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("speed_star",speed_star);
        params.addBodyParameter("attitude_star",attitude_star);
        params.addBodyParameter("content",content);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/commentOrder", params, apiListener);
    }

    /**
     * 车辆列表
     * city_id 城市id
     */
    public static void carList(String city_id, ApiListener apiListener) {
        // city_id is the only field sent, and this is the one request in the class that uses the
        // Car path.
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_id",city_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Car/carList", params, apiListener);
    }

    /**
     * 获取支付结束时间
     * order_id 订单id
     */
    public static void payEndTime(String order_id,ApiListener apiListener) {
        // Only order_id is sent; the end time comes back through apiListener.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id",order_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/payEndTime", params, apiListener);
    }

    /**
     * 取消原因列表
     */
    public static void cancelReason(ApiListener apiListener) {
        // An empty RequestParams is still built and passed, so this request carries no body fields
        // but otherwise uses the same postApi call as the rest.
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/cancelReason", params, apiListener);
    }

    /**
     * 下单，额外提交商户名称 merchant_name
     */
    public static void addOrders(String type,String city_id,String service_type_id,String require,
                                 String is_know_price,String goods_price,String deal_time,String address_lng,
                                 String address_lat,String address_address,String receiving_mobile,String receiving_lng,
                                 String receiving_lat,String receiving_address,String is_cooler_box,
                                 String is_no_disturbing,String cost,String moile,String car_id,
                                 String merchant_name,ApiListener apiListener) {
        // Builds the same 19 fields as addOrder, in the same order, adds merchant_name after them,
        // and posts to the same addOrder endpoint. The two methods differ only by that one extra
        // field.
        RequestParams params = new RequestParams();
        params.addBodyParameter("type",type);
        params.addBodyParameter("city_id",city_id);
        params.addBodyParameter("service_type_id",service_type_id);
        params.addBodyParameter("require",require);
        params.addBodyParameter("is_know_price",is_know_price);
        params.addBodyParameter("goods_price",goods_price);
        params.addBodyParameter("deal_time",deal_time);
        params.addBodyParameter("address_lng",address_lng);
        params.addBodyParameter("address_lat",address_lat);
        params.addBodyParameter("address_address",address_address);
        params.addBodyParameter("receiving_mobile",receiving_mobile);
        params.addBodyParameter("receiving_lng",receiving_lng);
        params.addBodyParameter("receiving_lat",receiving_lat);
        params.addBodyParameter("receiving_address",receiving_address);
        params.addBodyParameter("is_cooler_box",is_cooler_box);
        params.addBodyParameter("is_no_disturbing",is_no_disturbing);
        params.addBodyParameter("cost",cost);
        params.addBodyParameter("moile",moile);
        params.addBodyParameter("car_id",car_id);
        params.addBodyParameter("merchant_name",merchant_name);
        ApiTool apiTool = new ApiTool();
        // Because the endpoint is shared with addOrder, the server receives merchant_name only
        // when an order is placed through this method.
        apiTool.postApi("http://www.backend.example/index.php/Api/Order/addOrder", params, apiListener);
    }
}
