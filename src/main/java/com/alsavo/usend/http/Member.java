/*
 * Collects the account, address, blacklist, membership and login calls of the app's HTTP API
 * behind one shared Member instance. Each method creates fresh RequestParams, adds its arguments
 * as named form fields, and passes them to a new ApiTool along with the endpoint path and the
 * caller's ApiListener. No call returns a result; the reply arrives through the listener. The
 * instance holds only the mode path segment, so calls share no state, although some flows send
 * their steps in order, such as the two-step phone rebinding. Every method POSTs except
 * blacklistList, which uses GET with a token header.
 */
package com.alsavo.usend.http;

import com.lidroid.xutils.http.RequestParams;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiTool;
import com.alsavo.cropproduct.alsavo_frame.util.L;

import java.io.File;

public class Member {

    /**
     * Shared instance, created on the first call to g() and reused after that; it is public, so it
     * can also be read or replaced directly.
     */
    public static Member member = null;
    /**
     * Path segment placed between the API root and the method name, e.g. register posts to
     * Api/Member/register. Endpoints in other modules, such as Sms, City, Article, Blacklist and
     * Address, write their path in full instead, as do a few Member endpoints.
     */
    private String mode = "Member/";

    /**
     * Returns the shared instance, creating it when the field is still null; every later call gets
     * the same object.
     */
    public static Member g() {
        if (member == null) {
            member = new Member();
        }
        return member;
    }
    //注册
    public void register(String account, String password, String verify, String city_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("account",account);
        params.addBodyParameter("password",password);
        params.addBodyParameter("verify",verify);
        params.addBodyParameter("city_id",city_id);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"register",params,apiListener);
    }

    //发送验证码
    public void sendVerify(String account, String send_type, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("account",account);
        params.addBodyParameter("send_type",send_type);
        apiTool.postApi("http://www.api-host.example/index.php/Api/Sms/sendVerify",params,apiListener);
    }

    //城市列表
    public void cityList(ApiListener apiListener){
        RequestParams params = new RequestParams();
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/City/cityList",params,apiListener);
    }

    //登录
    public void login(String account, String password, ApiListener apiListener){
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("account",account);
        params.addBodyParameter("password",password);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"login",params,apiListener);
    }

    //短信验证码登录
    public void smsLogin(String account, String verify, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("account",account);
        params.addBodyParameter("verify",verify);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"smsLogin",params,apiListener);
    }

    //会员中心
    public void memberCenter(ApiListener apiListener){
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"memberCenter",params,apiListener);
    }

    //找回密码或者重置密码
    public void resetPassword(String account, String password, String verify, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("account",account);
        params.addBodyParameter("password",password);
        params.addBodyParameter("verify",verify);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"resetPassword",params,apiListener);
    }

    //获取完整的用户信息
    public void memberBaseData(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"memberBaseData",params,apiListener);
    }

    //编辑用户基本信息
    public void modMemberBaseData(File file, String nickname, String sex, String city_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        if(file != null){
            params.addBodyParameter("head_pic",file);
        }
        params.addBodyParameter("nickname",nickname);
        params.addBodyParameter("sex",sex);
        params.addBodyParameter("city_id",city_id);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"modMemberBaseData",params,apiListener);
    }

    //用户换绑手机---验证原手机
    public void modifyAccountOne(String account, String verify, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("account",account);
        params.addBodyParameter("verify",verify);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"modifyAccountOne",params,apiListener);
    }

    //用户换绑手机---验证新手机
    public void modifyAccountTwo(String account, String verify, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("account",account);
        params.addBodyParameter("verify",verify);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"modifyAccountTwo",params,apiListener);
    }

    //修改密码
    public void modPassword(String old_password, String password, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("old_password",old_password);
        params.addBodyParameter("password",password);
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"modPassword",params,apiListener);
    }

    //意见反馈
    public void feedback(String contact, String content, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("contact",contact);
        params.addBodyParameter("content",content);
        apiTool.postApi("http://www.api-host.example/index.php/Api/Article/feedback",params,apiListener);
    }

    //关于我们
    public void aboutUs(ApiListener apiListener){
        RequestParams params = new RequestParams();
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Article/aboutUs",params,apiListener);
    }

    //我的推广
    public void myInvite(ApiListener apiListener){
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"myInvite",params,apiListener);
    }

    //我的钱包
    public void myWallet(ApiListener apiListener){
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.api-host.example/index.php/Api/"+mode+"myWallet",params,apiListener);
    }

    //黑名单列表
    public void blacklistList(String token, ApiListener apiListener){
        RequestParams params = new RequestParams();
        params.addHeader("token",token);
        new ApiTool().getApi("http://www.api-host.example/index.php/Api/Blacklist/blacklistList",params,apiListener);
    }

    //拉黑
    public void addBlacklist(String phone, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone",phone);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Blacklist/addBlacklist",params,apiListener);
    }

    //从黑名单列表中删除
    public void deleteBlacklist(String blacklist_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("blacklist_id",blacklist_id);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Blacklist/deleteBlacklist",params,apiListener);
    }

    //地址列表
    public void addressList(String address_type, String lng,String lat, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("address_type",address_type);
        params.addBodyParameter("lng",lng);
        params.addBodyParameter("lat",lat);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Address/addressList",params,apiListener);
    }

    //新增地址
    public void addAddress(String simple_address, String detail_address, String lng, String lat, String mobile, String house_number, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("simple_address",simple_address);
        params.addBodyParameter("detail_address",detail_address);
        params.addBodyParameter("lng",lng);
        params.addBodyParameter("lat",lat);
        params.addBodyParameter("mobile",mobile);
        params.addBodyParameter("house_number",house_number);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Address/addAddress",params,apiListener);
    }

    //编辑地址
    public void modAddress(String address_id, String simple_address, String detail_address, String lng, String lat, String mobile, String house_number, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("address_id",address_id);
        params.addBodyParameter("simple_address",simple_address);
        params.addBodyParameter("detail_address",detail_address);
        params.addBodyParameter("lng",lng);
        params.addBodyParameter("lat",lat);
        params.addBodyParameter("mobile",mobile);
        params.addBodyParameter("house_number",house_number);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Address/modAddress",params,apiListener);
    }

    //删除地址
    public void delAddress(String address_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("address_id",address_id);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Address/delAddress",params,apiListener);
    }

    //开通会员页面
    public void vipCenter(ApiListener apiListener){
        RequestParams params = new RequestParams();
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Member/vipCenter",params,apiListener);
    }

    //会员的体验剩余天数
    public void myExpNum(ApiListener apiListener){
        RequestParams params = new RequestParams();
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Member/myExpNum",params,apiListener);
    }

    //用户位置上传
    public void position(String city_name,ApiListener apiListener){
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_name",city_name);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Index/position",params,apiListener);
    }

    //查询骑手位置坐标
    public void searchPosition(String order_sn, ApiListener apiListener){
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_sn",order_sn);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Member/searchPosition",params,apiListener);
    }

    //第三方登录设置
    public void threeLogin(String openid, String head_pic, String nickname, String type, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("openid",openid);
        params.addBodyParameter("head_pic",head_pic);
        params.addBodyParameter("nickname",nickname);
        params.addBodyParameter("type",type);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Member/threeLogin",params,apiListener);
    }

    //第三方账号绑定
    public void threeLoginBind(String bind_id, String account, String verify, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("bind_id",bind_id);
        params.addBodyParameter("account",account);
        params.addBodyParameter("verify",verify);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Member/threeLoginBind",params,apiListener);
    }

    //添加历史位置
    public void addHistoryAddress(String simple_address, String detail_address, String lng, String lat, String house_number, ApiListener apiListener) {
        // Writes all five address values to the log through L.e before the request is built, one
        // per line after the cccc prefix.
        L.e("cccc"+simple_address+"\n"+detail_address+"\n"+lng+"\n"+lat+"\n"+house_number);
        RequestParams params = new RequestParams();
        params.addBodyParameter("simple_address", simple_address);
        params.addBodyParameter("detail_address", detail_address);
        params.addBodyParameter("lng", lng);
        params.addBodyParameter("lat", lat);
        params.addBodyParameter("house_number", house_number);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Address/addHistoryAddress", params, apiListener);
    }
}
