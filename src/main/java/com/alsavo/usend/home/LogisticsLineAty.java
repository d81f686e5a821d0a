/*
 * Shows one order's delivery route on a Baidu map. requestData sets up the map and requests the
 * order info. onComplete fills the order panel and stores the courier's phone number and id. It
 * then asks the Baidu trace service for the entity named by that id that has been active in the
 * last 12 hours. The entity callback puts a marker at the courier's latest location, adds an info
 * window with the distance to the order's receiving coordinates, and centres the map there. The
 * map view's lifecycle is forwarded from the activity.
 */
package com.alsavo.usend.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.EntityListRequest;
import com.baidu.trace.api.entity.EntityListResponse;
import com.baidu.trace.api.entity.FilterCondition;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.CoordType;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.tool.GlideCircleTransform;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Order;
import com.alsavo.usend.utils.Distance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：配送路线图
 */

public class LogisticsLineAty extends BaseAty {
    @ViewInject(R.id.img_type)
    private ImageView img_type;
    @ViewInject(R.id.tv_order_sn)
    private TextView tv_order_sn;
    @ViewInject(R.id.cb_is_cooler_box)
    private CheckBox cb_is_cooler_box;
    @ViewInject(R.id.cb_is_no_disturbing)
    private CheckBox cb_is_no_disturbing;
    @ViewInject(R.id.tv_require)
    private TextView tv_require;
    @ViewInject(R.id.img_head)
    private ImageView img_head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    @ViewInject(R.id.mapView)
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LBSTraceClient mTraceClient; // 轨迹服务客户端
    private EntityListRequest request; // 鹰眼Entity列表查询请求参数

    int tag = 5; // 请求标识


    long serviceId = 154868; // 轨迹服务ID
    String delivery_id = ""; // 实体名称
    String columnKey = "car_team=1"; // 列数据字段信息
    int returnType = 0; // 返回结果类型
    /**
     * This is computed once, when the activity object is created: current seconds minus 43,200 (12
     * * 60 * 60). For example, 1,000,000,000 becomes 999,956,800, so only entities that reported
     * after that time are returned.
     */
    int activeTime = (int) (System.currentTimeMillis() / 1000 - 12 * 60 * 60); // 活跃时间

    /**
     * The first page of up to 1000 entities is requested, but the callback only reads the first
     * entity.
     */
    int pageSize = 1000; // 分页大小
    int pageIndex = 1; // 分页索引
    CoordType coordTypeOutput = CoordType.bd09ll; // 返回坐标系类型

    private List<String> entityNames = new ArrayList<String>(); // 查询的实体列表
    private FilterCondition filterCondition; // 实体检索条件
    /**
     * Stays empty until the order info arrives, and onClick tests it before dialling.
     */
    private String  tel = "";

    /**
     * On this screen the tv_add_black_list view places a phone call to the courier through call()
     * once the number is known.
     */
    @OnClick({R.id.tv_add_black_list})
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.tv_add_black_list:
                if(!tel.equals("")){
                    call(tel);
                }
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_logistics_line;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {
        // The map is configured before the order request, so the callback only adds overlays and
        // moves the map.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        mMapView.showZoomControls(false);

        Order.orderInfo(getIntent().getExtras().getString("order_id"),this);
        showProgressDialog();
    }

    @Override
    public void onComplete(String uri, String json, String msg, Map<String, String> map) {
        super.onComplete(uri, json, msg, map);
        // This screen only requests orderInfo, so the reply is not filtered by URI.
        if(map.get("code").equals("1")){
            Map<String,String> maps = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            tv_order_sn.setText("订单号:"+maps.get("order_sn"));
            tv_require.setText(maps.get("require").equals("")?"无配送要求~":maps.get("require"));
            Glide.with(this).load(maps.get("head_pic")).bitmapTransform(new GlideCircleTransform(this)).into(img_head);
            tv_name.setText("配送员"+maps.get("delivery_name"));
            tel = maps.get("delivery_mobile");
            delivery_id = maps.get("delivery_id");

            // A flag value of "1" checks the box; any other value leaves it unchecked.
            cb_is_cooler_box.setChecked((maps.get("is_cooler_box").equals("1"))?true:false);
            cb_is_no_disturbing.setChecked((maps.get("is_no_disturbing").equals("1"))?true:false);
            // Type codes "1" to "5" each pick an icon; any other value leaves img_type unchanged.
            switch (maps.get("type")){
                case "1":
                    img_type.setImageResource(R.mipmap.icon_order_mai);
                    break;
                case "2":
                    img_type.setImageResource(R.mipmap.icon_order_yun);
                    break;
                case "3":
                    img_type.setImageResource(R.mipmap.icon_order_qu);
                    break;
                case "4":
                    img_type.setImageResource(R.mipmap.icon_order_song);
                    break;
                case "5":
                    img_type.setImageResource(R.mipmap.icon_order_chi);
                    break;
            }

            // The courier id from the order is used as the trace entity name for the query below.
            entityNames.add(delivery_id);
            mTraceClient = new LBSTraceClient(getApplicationContext());
            OnEntityListener entityListener = new OnEntityListener() {
                @Override
                public void onEntityListCallback(EntityListResponse response) {
                    super.onEntityListCallback(response);
                    // With no active entity the map is left as it is, and no message is shown.
                    if(response.getSize()!=0){
                        LatLng point = new LatLng(response.getEntities().get(0).getLatestLocation().getLocation().getLatitude(),response.getEntities().get(0).getLatestLocation().getLocation().getLongitude());
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_faster);
                        OverlayOptions option = new MarkerOptions().position(point).animateType(MarkerOptions.MarkerAnimateType.none).icon(bitmap);

                        View pop = LayoutInflater.from(LogisticsLineAty.this).inflate(R.layout.layout_logistics,null);
                        TextView tv_juli = pop.findViewById(R.id.tv_juli);
                        // The receiving coordinates come from the order data captured by this
                        // listener; they are parsed with Float.valueOf, and the distance text from
                        // Distance.getLatLngDistance is appended.
                        tv_juli.setText("配送员距离您\n还有" + Distance.getLatLngDistance(new LatLng(Float.valueOf(maps.get("receiving_lat")), Float.valueOf(maps.get("receiving_lng"))), point));
                        InfoWindow mInfoWindow = new InfoWindow(pop,point,-47);

                        mBaiduMap.showInfoWindow(mInfoWindow);
                        mBaiduMap.addOverlay(option);

                        // Centres the map on the courier's latest location.
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                    }
                }
            };
            filterCondition = new FilterCondition();
            filterCondition.setActiveTime(activeTime);
            filterCondition.setEntityNames(entityNames);
            request = new EntityListRequest(tag, serviceId, filterCondition, coordTypeOutput, pageIndex, pageSize);
            mTraceClient.queryEntityList(request,entityListener);

        }
    }

    /**
     * The onResume, onPause and onDestroy calls are passed on to the MapView so that the map
     * follows the activity's lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
