/*
 * Shows one courier's current position on a Baidu map. requestData reads "delivery_id" from the
 * extras and uses it as the only trace entity name. It then sets up the map and queries the trace
 * service for entities active in the last 12 hours. The callback puts a jumping marker at the
 * first entity's latest location and centres the map there, or shows a toast saying the courier is
 * offline. The map view's lifecycle is forwarded from the activity.
 */
package com.alsavo.usend.home;

import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：配送员位置 查询
 */

public class MapAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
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
     * hours). Entities that last reported before that time are not returned.
     */
    int activeTime = (int) (System.currentTimeMillis() / 1000 - 12 * 60 * 60); // 活跃时间

    int pageSize = 1000; // 分页大小
    int pageIndex = 1; // 分页索引
    CoordType coordTypeOutput = CoordType.bd09ll; // 返回坐标系类型

    private List<String> entityNames = new ArrayList<String>(); // 查询的实体列表
    private FilterCondition filterCondition; // 实体检索条件

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_map;
    }

    @Override
    protected void initialized() {
        tv_title.setText("位置查询");
    }

    @Override
    protected void requestData() {
        // The extra must be present, since it becomes the single name in the entity filter.
        delivery_id = getIntent().getExtras().getString("delivery_id");
        entityNames.add(delivery_id);
        mTraceClient = new LBSTraceClient(getApplicationContext());
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        mMapView.showZoomControls(false);
        OnEntityListener entityListener = new OnEntityListener() {
            @Override
            public void onEntityListCallback(EntityListResponse response) {
                super.onEntityListCallback(response);
                if(response.getSize()!=0){
                    LatLng point = new LatLng(response.getEntities().get(0).getLatestLocation().getLocation().getLatitude(),response.getEntities().get(0).getLatestLocation().getLocation().getLongitude());
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_faster);
                    // A jump animation is used here, while the route screen uses none.
                    OverlayOptions option = new MarkerOptions().position(point).animateType(MarkerOptions.MarkerAnimateType.jump).icon(bitmap);
                    mBaiduMap.addOverlay(option);
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                }else{
                    showToast("该配送员不在线，请稍后重试！");
                }
            }
        };
        filterCondition = new FilterCondition();
        filterCondition.setActiveTime(activeTime);
        filterCondition.setEntityNames(entityNames);
        request = new EntityListRequest(tag, serviceId, filterCondition, coordTypeOutput, pageIndex, pageSize);
        mTraceClient.queryEntityList(request,entityListener);

    }

    /**
     * The onResume, onPause and onDestroy calls are passed on to the MapView to keep the map in
     * step with the activity.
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
