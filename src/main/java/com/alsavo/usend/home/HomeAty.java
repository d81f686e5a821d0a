/*
 * Runs the main map screen: it locates the device, shows that position on a Baidu map, and marks
 * nearby tracked entities found by a radius search. A side drawer holds navigation entries, and
 * most of them send a logged-out user to LoginAty. requestData() creates the geocoder, the
 * reusable AroundSearchRequest, the trace client and the map, then starts GPS; the location
 * callbacks use all of these. Three sources of a position exist: a GPS fix in setGpsData, the map
 * centre after a pan (reverse geocoded), and a city picked in SleCityAty (forward geocoded). Each
 * one re-centres the shared request with radius 1000 and a fresh five-minute activity cut-off, and
 * entityListener then draws the markers and the count. onComplete handles two server replies: the
 * notice and popup message, and whether the current city is served.
 */
package com.alsavo.usend.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.AroundSearchRequest;
import com.baidu.trace.api.entity.AroundSearchResponse;
import com.baidu.trace.api.entity.EntityInfo;
import com.baidu.trace.api.entity.EntityListResponse;
import com.baidu.trace.api.entity.FilterCondition;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.CoordType;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.tool.CommonPopupWindow;
import com.alsavo.cropproduct.alsavo_frame.tool.GlideCircleTransform;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.base.Config;
import com.alsavo.usend.http.Index;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.jpush.ExampleUtil;
import com.alsavo.usend.login.LoginAty;
import com.alsavo.usend.login.SleCityAty;
import com.alsavo.usend.mine.MemberAty;
import com.alsavo.usend.mine.MyWalletAty;
import com.alsavo.usend.utils.LocationGps;
import com.alsavo.usend.view.MarqueeTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主界面
 */
public class HomeAty extends BaseAty implements LocationGps.LocationGpsListener, OnGetGeoCoderResultListener {
    /**
     * Map view whose lifecycle is forwarded by hand in onResume, onPause and onDestroy; its
     * BaiduMap is obtained in requestData.
     */
    @ViewInject(R.id.bmapView)
    MapView mMapView;                           //地图
    @ViewInject(R.id.drawer_layout)             //左侧侧边栏
    private DrawerLayout mDrawerLayout;
    @ViewInject(R.id.im_level)
    private ImageView im_level;
    @ViewInject(R.id.im_open)
    private ImageView im_open;
    @ViewInject(R.id.rel_level)
    private RelativeLayout rel_level;
    @ViewInject(R.id.tv_bought)
    private TextView tv_bought;
    @ViewInject(R.id.tv_luck)
    private TextView tv_luck;
    @ViewInject(R.id.tv_fetch)
    private TextView tv_fetch;
    @ViewInject(R.id.tv_send)
    private TextView tv_send;
    @ViewInject(R.id.tv_at_will_eat)
    private TextView tv_at_will_eat;
    @ViewInject(R.id.tv_setting)
    private TextView tv_setting;
    @ViewInject(R.id.tv_home_title)
    private TextView tv_home_title;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.tv_telphone)
    private TextView tv_telphone;
    @ViewInject(R.id.tv_wallet)
    private TextView tv_wallet;
    @ViewInject(R.id.tv_tjjl)
    private TextView tv_tjjl;
    @ViewInject(R.id.tv_search_gps)
    private TextView tv_search_gps;
    @ViewInject(R.id.img_close)
    private ImageView img_close;
    @ViewInject(R.id.tv_level)
    private TextView tv_level;
    @ViewInject(R.id.layout_tab)
    private LinearLayout layout_tab;
    @ViewInject(R.id.tv_black_list)
    private TextView tv_black_list;
    @ViewInject(R.id.tv_collect_address)
    private TextView tv_collect_address;
    @ViewInject(R.id.im_userheader)
    private ImageView im_userheader;                //头像
    @ViewInject(R.id.im_anim)
    private ImageView im_anim;                      //扫描图片
    @ViewInject(R.id.tv_home_choose_address)
    private TextView tv_home_choose_address;        //选择地址
    @ViewInject(R.id.layout_call)
    private LinearLayout layout_call;               //客服电话
    @ViewInject(R.id.tv_number)
    private TextView tv_number;                     //人数
    @ViewInject(R.id.img_popMsg)
    private ImageView img_popMsg;                   //弹出图片
    @ViewInject(R.id.tv_address)
    private TextView tv_address;                    //显示地址栏
    @ViewInject(R.id.tv_notification)
    private MarqueeTextView tv_notification;               //通知公告
    @ViewInject(R.id.im_msg)
    private ImageView im_msg;                       //通知信息
    @ViewInject(R.id.im_username)
    private TextView im_username;                   //用户名
    @ViewInject(R.id.img_location)
    private ImageView img_location;                 //定位按钮
    /**
     * tag and serviceId are passed unchanged as the first two arguments of the AroundSearchRequest
     * built in requestData.
     */
    int tag = 5;
    long serviceId = 154868;
    /**
     * This is a Unix time in seconds, five minutes (300 s) before this activity was constructed.
     * For example, 1,700,000,000,000 ms becomes 1,700,000,000 s, minus 300 gives 1,699,999,700.
     * Each nearby search sets the cut-off anew, five minutes before the search.
     */
    long activeTime = (System.currentTimeMillis() / 1000) - 5 * 60;
    //筛选条件
    FilterCondition filterCondition = new FilterCondition();
    /**
     * Entity positions come back in bd09ll, and onAroundSearchCallback builds map markers directly
     * from them without converting.
     */
    CoordType coordTypeOutput = CoordType.bd09ll;
    //分页
    int pageIndex = 1;//page索引，从1开始
    /**
     * pageIndex is never changed, so only the first page of up to this size is requested, and
     * tv_number shows the size of that page only.
     */
    int pageSize = 100;
    /**
     * One request object reused by every nearby search; each caller sets its centre and radius and
     * refreshes the activity cut-off just before sending it.
     */
    private AroundSearchRequest aroundSearchRequest;
    private LBSTraceClient mTraceClient;
    private BaiduMap mBaiduMap;
    /**
     * Set only in setGpsData, so it stays null until the first GPS fix; tv_bought and
     * tv_at_will_eat check it and show a "locating" toast while it is null.
     */
    private LatLng locationLatLng;                  //定位地址
    private LocationGps gps;                        //定位
    private GeoCoder mSearch = null;                // 搜索模块
    private CommonPopupWindow commonPopupWindow;
    /**
     * Centre used by onGetReverseGeoCodeResult for its search; setGpsData and
     * onMapStatusChangeFinish set it before they start a reverse geocode, so it is never read
     * before being assigned on those paths.
     */
    private LatLng myLatLng;
    /**
     * JPush tag set; it only ever receives the member id in initialized().
     */
    private Set<String> label = new HashSet<>();
    @Override
    protected int getLayoutResId() {
        return R.layout.aty_home;
    }

    @Override
    protected void initialized() {
        // Shows the member degree as "V<degree>会员" and picks a badge: "1", "2" and "3" each have
        // their own icon, and any other string falls to the default badge.
        if (Config.isLogin()) {
            tv_level.setText("V" + WeApplication.getInstance().getUserInfo().get("degree")+ "会员");
            switch (WeApplication.getInstance().getUserInfo().get("degree")){
                case 1+"":
                    im_level.setImageResource(R.mipmap.icon_points_pt);
                    break;
                case 2+"":
                    im_level.setImageResource(R.mipmap.icon_points_tp);
                    break;
                case 3+"":
                    im_level.setImageResource(R.mipmap.icon_points_yp);
                    break;
                default:
                    im_level.setImageResource(R.mipmap.icon_points_jp);
                    break;
            }
        }
        // Push setup runs only when a member id exists: the id becomes the only tag, push is
        // resumed, and the local message receiver is registered.
        if(!TextUtils.isEmpty(getMid())){
            label.add(getMid());
            JPushInterface.init(getApplicationContext());
            //调用JPush API设置Tags
            JPushInterface.setAliasAndTags(this,null, label, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    switch (i) {
                        case 0:
                            L.e("设置成功");
                            break;
                        default:
                            break;
                    }
                }
            });
            //       设置开启推送
            JPushInterface.resumePush(this);
            registerMessageReceiver();  // used for receive msg
        }
        // INVISIBLE rather than GONE, so the level bar keeps its space in the layout when no user
        // is logged in.
        if (Config.isLogin()){
            rel_level.setVisibility(View.VISIBLE);
        }else {
            rel_level.setVisibility(View.INVISIBLE);
        }
        im_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // This handler and the drawer handlers below follow one rule: a logged-in user opens the
        // target screen, and anyone else is sent to LoginAty.
        tv_bought.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    // The position is handed over as two strings under "lat" and "lng", built by
                    // concatenating the doubles with an empty string.
                    if (locationLatLng != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("lat", "" + locationLatLng.latitude);
                        bundle.putString("lng", "" + locationLatLng.longitude);
                        startActivity(BoughtAty.class, bundle);
                    } else {
                        showToast("定位中，请稍后~");
                    }
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        // Passes the current city text and uses request code 1, which onActivityResult matches to
        // geocode the city picked there.
        tv_home_choose_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("city", tv_home_choose_address.getText().toString());
                    startActivityForResult(SleCityAty.class, bundle, 1);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        // The avatar acts only for logged-out users; for logged-in users a tap does nothing.
        im_userheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config.isLogin()) {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        im_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(MessageListAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        tv_luck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(LuckAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        tv_fetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(FetchAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }

            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(SupportmesendAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }

            }
        });
        tv_at_will_eat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    if (locationLatLng != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("lat", "" + locationLatLng.latitude);
                        bundle.putString("lng", "" + locationLatLng.longitude);
                        startActivity(AtWillEatAty.class, bundle);
                    } else {
                        showToast("定位中，请稍后~");
                    }
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(SettingAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }

            }
        });
        tv_black_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(BlackListAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }

            }
        });
        tv_collect_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    startActivity(CollectAddressAty.class, bundle);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(OrderAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        im_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rel_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(MemberAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        tv_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(MyWalletAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        tv_search_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(SearchGpsAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        tv_tjjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    startActivity(RecommendAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });

        // The number shown and dialled comes from tv_telphone, which initData fills from the user
        // info when logged in and clears otherwise.
        layout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLogin()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeAty.this);
                    builder.setMessage("客服电话:" + tv_telphone.getText().toString());
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            call(tv_telphone.getText().toString());
                        }
                    });
                    builder.show();
                } else {
                    startActivity(LoginAty.class, null);
                }
            }
        });
        // Restarts GPS on demand; setGpsData stops it again after the first fix, so each tap
        // yields one fix and one new nearby search.
        img_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gps.setListener(HomeAty.this);
                gps.startGps();
            }
        });
    }

    /**
     * Order matters: the geocoder listener, the search request and the trace client must exist
     * before GPS starts, because setGpsData uses all three as soon as a fix arrives.
     */
    @Override
    protected void requestData() {
        // The reply to this request reaches onComplete with a URL containing "isPopMsg".
        Index.isPopMsg(HomeAty.this);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // Sets the first cut-off from the field value; every later search overwrites it with a
        // time five minutes before that search.
        filterCondition.setActiveTime(activeTime);
        aroundSearchRequest = new AroundSearchRequest(tag, serviceId, filterCondition, coordTypeOutput, pageIndex, pageSize);
        mTraceClient = new LBSTraceClient(getApplicationContext());
        //获得BaiduMap
        mBaiduMap = mMapView.getMap();
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // FOLLOWING mode keeps the map centred on each new location fix, false turns off the
        // direction arrow, and the custom icon replaces the default location marker.
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, BitmapDescriptorFactory.fromResource(R.mipmap.icon_my_location), 0xFFFFFF, 0xFFFFFF);
        mBaiduMap.setMyLocationConfiguration(myLocationConfiguration);
        mBaiduMap.setMyLocationEnabled(true);
        // Starts at zoom level 16 before any fix arrives.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
        // Starts the endless rotation of the scan image set up in setAnim.
        setAnim(im_anim);
        gps = LocationGps.getInstance();
        gps.setListener(this);
        gps.startGps();
        // Registered after GPS starts; the listener stops GPS when a gesture begins and
        // reverse-geocodes the new centre when it ends.
        mBaiduMap.setOnMapStatusChangeListener(listener);
        mMapView.showZoomControls(false);
    }

    /**
     * Called from each onResume, so a login or logout made in another screen shows in the drawer
     * header on return.
     */
    private void initData() {
        //加载用户信息
        if (Config.isLogin()){
            tv_home_title.setText("优送");
            im_username.setText(WeApplication.getInstance().getUserInfo().get("nickname"));
            im_level.setVisibility(View.VISIBLE);
            tv_telphone.setText(WeApplication.getInstance().getUserInfo().get("web_site_tel"));
            // The avatar URL from the user info is loaded by Glide and cropped into a circle by
            // GlideCircleTransform.
            Glide.with(HomeAty.this)
                    .load(WeApplication.getInstance().getUserInfo().get("head_pic"))
                    .bitmapTransform(new GlideCircleTransform(HomeAty.this)).into(im_userheader);
        }else {
            tv_home_title.setText("登录");
            im_username.setText("登录/注册");
            // In the logged-out state the user name text becomes a shortcut to LoginAty.
            im_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LoginAty.class,null);
                }
            });
            Glide.with(HomeAty.this)
                    .load(R.mipmap.ic_def)
                    .bitmapTransform(new GlideCircleTransform(HomeAty.this)).into(im_userheader);
            // GONE hides the level badge and gives up its space, unlike rel_level, which is only
            // made INVISIBLE.
            im_level.setVisibility(View.GONE);
            tv_telphone.setText("");
        }
    }

    //设置图片动画
    private void setAnim(View view) {
        // A pivot at 0.5 relative to the view itself is the view's own centre.
        // One full turn takes 2000 ms and repeats forever.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(2000);//设置动画持续时间

        rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10);//执行前的等待时间
        view.setAnimation(rotate);
    }

    /**
     * Releases, in this order, the push receiver, the map view and the geocoder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mMapView.onDestroy();
        mSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag, so any code that reads HomeAty.isForeground sees whether this screen is
        // between onResume and onPause.
        isForeground = true;
        mMapView.onResume();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        mMapView.onPause();
    }

    /**
     * Handles one GPS fix: it stops GPS, saves lat, lng and city to preferences, asks the server
     * whether the city is served (the reply arrives in onComplete under "position"), and moves the
     * location marker. It then starts a nearby search around the fix and a reverse geocode of the
     * same point; that reverse geocode clears the map and searches around myLatLng again.
     */
    @Override
    public void setGpsData(BDLocation location) {
        gps.stopGps();
        PreferencesUtils.putString(this, "lat", "" + location.getLatitude());
        PreferencesUtils.putString(this, "lng", "" + location.getLongitude());
        locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        Member.g().position(location.getCity(), this);
        tv_home_choose_address.setText(location.getCity());
        gps.stopGps();
        removeProgressDialog();
        // Saved under "city_name", while onComplete later saves the server's "city_id" for the
        // same city.
        PreferencesUtils.putString(this, "city_name", location.getCity());
        // 设置定位数据
        MyLocationData locData = new MyLocationData.Builder()
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .accuracy(location.getRadius())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // In FOLLOWING mode this also re-centres the map on the fix.
        mBaiduMap.setMyLocationData(locData);
        myLatLng = new LatLng(location.getLatitude(),location.getLongitude());
        com.baidu.trace.model.LatLng blatlng = new com.baidu.trace.model.LatLng(myLatLng.latitude,myLatLng.longitude);
        aroundSearchRequest.setCenter(blatlng);
        // Radius 1000 around the new centre; every search in this class uses the same radius.
        aroundSearchRequest.setRadius(1000);
        // Cut-off five minutes before now: a search at 1,700,000,600 s sends 1,700,000,300, so
        // only entities active after that time are returned.
        filterCondition.setActiveTime(System.currentTimeMillis() / 1000 - 5 * 60);
        mTraceClient.aroundSearchEntity(aroundSearchRequest, entityListener);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(new LatLng(location.getLatitude(), location.getLongitude())));
    }

    /**
     * Result of the forward geocode started in onActivityResult for a picked city. On failure it
     * shows a toast and leaves the map unchanged; on success it marks the found point, centres on
     * it, searches around it and shows its address.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        gps.stopGps();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址没有找到
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // Removes earlier overlays, including markers from previous searches, before adding the
        // new point; onAroundSearchCallback only adds markers and never clears them.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_my_location)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
        com.baidu.trace.model.LatLng blatlng = new com.baidu.trace.model.LatLng(result.getLocation().latitude,result.getLocation().longitude);
        aroundSearchRequest.setCenter(blatlng);
        aroundSearchRequest.setRadius(1000);
        filterCondition.setActiveTime(System.currentTimeMillis() / 1000 - 5 * 60);
        mTraceClient.aroundSearchEntity(aroundSearchRequest, entityListener);
        tv_address.setText(result.getAddress());
        String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
    }

    /**
     * Result of a reverse geocode, started either by a GPS fix or by the end of a map pan.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址没有找到
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // Clearing here drops markers from any earlier search before the repeated search below
        // adds fresh ones.
        mBaiduMap.clear();
        // The search is centred on myLatLng, the point that was sent for reverse geocoding, not on
        // a location read from the result.
        com.baidu.trace.model.LatLng blatlng = new com.baidu.trace.model.LatLng(myLatLng.latitude,myLatLng.longitude);
        aroundSearchRequest.setCenter(blatlng);
        aroundSearchRequest.setRadius(1000);
        filterCondition.setActiveTime(System.currentTimeMillis() / 1000 - 5 * 60);
        mTraceClient.aroundSearchEntity(aroundSearchRequest, entityListener);
        List<PoiInfo> poiInfoList = result.getPoiList();
        // If no POI is listed, tv_address keeps whatever address it showed before.
        if(poiInfoList != null && poiInfoList.size() != 0){
            tv_address.setText(poiInfoList.get(0).name);
        }
    }

    /**
     * Dispatches on the request URL: "isPopMsg" replies drive the notice bar and popup image, and
     * "position" replies decide whether the city is served.
     */
    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        //公告与弹窗消息
        if(requestUrl.contains("isPopMsg")){
            // A code of "1" means success; the nested "data" JSON is then parsed into a new map
            // that replaces data for the checks that follow.
            if(data.get("code").equals("1")){
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                if(data.get("is_scroll").equals("1")){
                    tv_notification.setVisibility(View.VISIBLE);
                    tv_notification.setText(data.get("message"));
                }else {
                    tv_notification.setVisibility(View.GONE);
                }
                if(data.get("is_pop").equals("1")){
                    Glide.with(HomeAty.this).load(data.get("picture")).into(img_popMsg);
                    ViewGroup.LayoutParams params = img_popMsg.getLayoutParams();
                    // Popup size is 80% of the screen width and 1.5 times that in height: for a
                    // 1080 px screen that is 864 px wide and 1296 px tall.
                    int width = this.getWindowManager().getDefaultDisplay().getWidth();
                    width = (int) (width * 0.8);
                    params.height = (int)(width * 1.5);
                    params.width = width;
                    img_popMsg.setLayoutParams(params);
                    img_popMsg.setVisibility(View.VISIBLE);
                    img_close.setVisibility(View.VISIBLE);
                    img_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            img_close.setVisibility(View.GONE);
                            img_popMsg.setVisibility(View.GONE);
                        }
                    });
                    // Copied into a final local so the click handler below can read pop_id.
                    final Map<String, String> finalData = data;
                    img_popMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            img_close.setVisibility(View.GONE);
                            img_popMsg.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("title","通知");
                            // The popup id and a fixed title are passed to WebViewAty when the
                            // image is tapped; the tap also hides the popup.
                            bundle.putString("id", finalData.get("pop_id"));
                            startActivity(WebViewAty.class,bundle);
                        }
                    });
                }
            }
        }
        //查询是否开通服务
        if(requestUrl.contains("position")){
            if(data.get("code").equals("1")){
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                //CITY_ID 为   0时   提示暂未开通服务
                if(data.get("city_id").equals("0")){
                    showDialog(tv_address);
                    layout_tab.setVisibility(View.GONE);
                }else {
                    layout_tab.setVisibility(View.VISIBLE);
                    PreferencesUtils.putString(HomeAty.this,"city_id",data.get("city_id"));
                }
            }
        }
    }

    /**
     * Returns early when the popup is already showing, so repeated "position" replies do not stack
     * popups; the view passed in only anchors the centred window.
     */
    private void showDialog(View v){
        if (commonPopupWindow != null && commonPopupWindow.isShowing()) return;
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_city_layout)
                .setBackGroundLevel(0.7f)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popup_animbottom)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId,int position) {
                        view.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonPopupWindow.dismiss();
                            }
                        });
                    }
                }, 0)
                .create();
        commonPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    //Bmap
    OnEntityListener entityListener = new OnEntityListener() {
        @Override
        public void onAroundSearchCallback(AroundSearchResponse aroundSearchResponse) {
            super.onAroundSearchCallback(aroundSearchResponse);
            if (aroundSearchResponse.getStatus() == 0) {
                List<EntityInfo> entityInfoList = aroundSearchResponse.getEntities();
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_faster);
                for(int i=0;i<entityInfoList.size();i++) {
                    // Converts the trace library's LatLng into the map library's LatLng; both are
                    // bd09ll here because of coordTypeOutput.
                    com.baidu.trace.model.LatLng latLng = entityInfoList.get(i).getLatestLocation().getLocation();
                    LatLng point = new LatLng(latLng.getLatitude(), latLng.getLongitude());
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions()
                            .position(point)
                            .animateType(MarkerOptions.MarkerAnimateType.grow)
                            .period(1)
                            .icon(bitmap);
                    //在地图上添加Marker，并显示
                    mBaiduMap.addOverlay(option);
                }
                tv_number.setText(entityInfoList.size()+"");
            }else {
                tv_number.setText("0");
            }
        }

        @Override
        public void onEntityListCallback(EntityListResponse response) {

        }
    };

    /**
     * Connects map gestures to the search flow. Any status change that starts stops GPS, and a
     * finished change makes the new centre myLatLng and reverse-geocodes it, which leads to a
     * fresh search there.
     */
    BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            gps.stopGps();
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            LatLng latLng = mapStatus.target;
            myLatLng = mapStatus.target;
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(latLng));
        }
    };

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * Receiver action name; a sender must broadcast with exactly this action through
     * LocalBroadcastManager for MessageReceiver to react.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.alsavo.usend.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public static boolean isForeground = false;

    /**
     * Called from initialized() only when a member id exists; the receiver is registered with the
     * local broadcast manager, so only broadcasts from inside this app reach it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Reacts only to MESSAGE_RECEIVED_ACTION: it reads the message and extras and builds a text,
     * adding extras only when they are non-empty. Any exception is caught and ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only request code 1 with RESULT_OK is handled. The picked city fills the address label,
     * "<city>政府" is geocoded within that city to centre the map there, and the server is asked
     * whether the city is served.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    tv_home_choose_address.setText(data.getStringExtra("city_name"));
                    mSearch.geocode(new GeoCodeOption()
                            .city(data.getStringExtra("city_name"))
                            .address(data.getStringExtra("city_name") + "政府"));
                    //判断是否有此城市
                    Member.g().position(data.getStringExtra("city_name"), HomeAty.this);
                    break;
            }
        }
    }
}
