/*
 * Packs type and city_id into a fresh RequestParams and posts them with a new ApiTool to the
 * service-type list endpoint; the result reaches the caller only through the ApiListener it passes
 * in.
 */
package com.alsavo.usend.http;

import com.lidroid.xutils.http.RequestParams;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiTool;

//服务类型接口
public class ServiceType {

    /**
     * 服务类型列表
     * city_id 城市id
     * type 类型
     */
    public static void serviceTypeList(String type,String city_id,ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type",type);
        params.addBodyParameter("city_id",city_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.backend.example/index.php/Api/ServiceType/serviceTypeList", params, apiListener);
    }
}
