/*
 * Finds places around the device's position with the map SDK's nearby POI search and lets the user
 * pick one, which is returned to the caller with result code 17. requestData starts a location
 * request, setGpsData stores the fix and starts the first search, and poiListener appends each
 * page of results to dataBeanList, which MyAdapter shows. The fields p, loading and end are shared
 * by the scroll paging and the radius popup, which clears the list and searches again from page 0
 * at 1 to 5 km. The search text comes from the start intent's "keyword" extra. A search screen
 * opened from the top bar can also return an address, which is passed straight back.
 */
package com.alsavo.usend.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.tool.CommonPopupWindow;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.AddressList;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.utils.Distance;
import com.alsavo.usend.utils.LocationGps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 附近
 */
public class NearbyAty extends BaseAty implements LocationGps.LocationGpsListener {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    // 距离选择弹窗
    private CommonPopupWindow commonPopupWindow;
    // 列表
    @ViewInject(R.id.rv_rearny)
    private RecyclerView rv_rearny;
    // 右侧搜索按钮
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    //适配器
    private MyAdapter adapter;
    // 存储搜索结果
    List<AddressList.DataBean> dataBeanList = new ArrayList<>();
    // 页数
    private int p = 0;
    /**
     * True while a page is on its way (the first one from the fix on), and once the list holds every
     * result: no further page is asked for then.
     */
    private boolean loading = true, end;
    // 定位
    private LocationGps gps;
    /**
     * Stays null until the first fix; the search button and the radius popup check it before use.
     */
    private LatLng myLatLng; // 定位的
    /**
     * Made in requestData and released in onDestroy; poiListener is attached to it only when the
     * first fix arrives.
     */
    private PoiSearch mPoiSearch;
    // 半径
    private int distance = 3000;
    // 结果数量
    @ViewInject(R.id.tv_number)
    private TextView tv_number;
    /**
     * Replaced in requestData by the start intent's "keyword" extra, which is the search text for
     * every page.
     */
    private String keyword = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_nearby;
    }

    @Override
    protected void initialized() {
        // The start intent must carry extras: this bundle is used by the search button, and
        // requestData reads "keyword" from the extras too.
        final Bundle bundle = getIntent().getExtras();
        tv_title.setText("周边");
        img_right.setVisibility(View.VISIBLE);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocDistPopup(v);
            }
        });

        // The search button needs a fix. It adds title, lat and lng to the bundle taken from the
        // start intent's extras and hands the whole bundle to SearchAddressAty, so the other
        // extras go along too. The answer comes back as request 1 in onActivityResult.
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLatLng != null) {
                    bundle.putString("title", "搜索地址");
                    bundle.putString("lat", String.valueOf(myLatLng.latitude)); // 把当前经纬度传给搜索页面
                    bundle.putString("lng", String.valueOf(myLatLng.longitude));
                    startActivityForResult(SearchAddressAty.class, bundle, 1);
                } else {
                    showToast("正在定位请稍后~");
                }
            }
        });
    }

    @Override
    protected void requestData() {
        keyword = getIntent().getExtras().getString("keyword");
        // LocationGps is obtained through getInstance; this screen registers itself as its
        // listener so that setGpsData receives the fix.
        gps = LocationGps.getInstance();
        gps.setListener(this);
        gps.startGps();
        // The adapter wraps dataBeanList itself, which poiListener appends to and the radius popup
        // clears.
        adapter = new MyAdapter(dataBeanList);
        rv_rearny.setAdapter(adapter);
        // No search runs here; the first one waits for the location fix in setGpsData.
        mPoiSearch = PoiSearch.newInstance();
        rv_rearny.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_rearny.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom, with no page on its way and more to come, asks for the next
                // page at the current radius. Results are added to the end of the list, and nothing
                // is cleared here.
                if (!loading && !end && isSlideToBottom(recyclerView)) {
                    loading = true;
                    // p counts pages of 20 from 0, so the first scroll after page 0 asks for page
                    // 1, the next 20 results.
                    p++;
                    showProgressDialog();
                    mPoiSearch.searchNearby((new PoiNearbySearchOption())
                            .keyword(keyword)
                            .sortType(PoiSortType.distance_from_near_to_far)
                            .pageCapacity(20)
                            .location(myLatLng)
                            .radius(distance)
                            .pageNum(p));
                }
            }
        });
    }

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Closes the progress dialog opened by whichever search produced this page.
            removeProgressDialog();
            // A total of 0 leaves the count text as it was.
            if (poiResult.getTotalPoiNum() != 0)
                tv_number.setText(poiResult.getTotalPoiNum() + "");
            List<PoiInfo> poiInfos = poiResult.getAllPoi();
            // A null result list adds nothing, but the flags below are still updated.
            if (poiInfos != null) {
                for (int i = 0; i < poiInfos.size(); i++) {
                    // The POI name is passed in two positions of the bean. The distance is worked
                    // out from the fix point myLatLng to each POI.
                    dataBeanList.add(new AddressList.DataBean("", poiInfos.get(i).phoneNum,
                            poiInfos.get(i).address,
                            poiInfos.get(i).name,
                            poiInfos.get(i).name,
                            poiInfos.get(i).location.longitude + "",
                            poiInfos.get(i).location.latitude + "",
                            Distance.getLatLngDistance(myLatLng, poiInfos.get(i).location))
                    );
                }
            }
            loading = false;
            // end compares the rows held with the total over all pages. For example, a total of 45
            // at 20 per page gives 20, then 40, then 45 rows after page 2, which sets end. A total
            // of 0 sets end at once.
            end = dataBeanList.size() >= poiResult.getTotalPoiNum();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search object made in requestData.
        mPoiSearch.destroy();
    }

    private void showLocDistPopup(View views) {
        // A new popup is built only when none exists or the last one is closed, so a tap while it
        // is showing does nothing.
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.popup_nearby_dist)
                    .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT,  // 布局宽
                            WindowManager.LayoutParams.MATCH_PARENT) // 布局高
                    .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                        @Override
                        public void getChildView(View view, int layoutResId, int position) {
                            view.findViewById(R.id.view_close);
                            // 距离区间
                            RecyclerView listview = view.findViewById(R.id.rv_popup_dist);
                            listview.setLayoutManager(new LinearLayoutManager(NearbyAty.this, LinearLayoutManager.HORIZONTAL, false));
                            DistMyAdapter adapter = new DistMyAdapter();
                            listview.setAdapter(adapter);
                            // A click on the popup's root view closes it; each distance item also
                            // closes it after it is chosen.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commonPopupWindow.dismiss();
                                }
                            });
                        }
                    }, 0).create();
            // The full-screen popup is anchored below the tapped distance text.
            commonPopupWindow.showAsDropDown(views, 0, 0);
        }
    }

    @Override
    public void setGpsData(BDLocation bdLocation) {
        // Location updates are stopped at the first fix, so later pages and radius changes all
        // search around this one point.
        gps.stopGps();
        showProgressDialog();
        myLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // Every other search waits for this one: the scroll search needs loading cleared by
        // poiListener, and the radius search needs myLatLng, so the listener is attached before
        // any result can arrive.
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        // Uses p and distance as they stand: page 0 and 3000 m, unless the radius popup was used
        // before the fix.
        mPoiSearch.searchNearby((new PoiNearbySearchOption())
                .keyword(keyword)
                .sortType(PoiSortType.distance_from_near_to_far)
                .pageCapacity(20)
                .location(myLatLng)
                .radius(distance)
            .pageNum(p));
    }

    @Override
    public void onComplete(String RequestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(RequestUrl, jsonStr, message, data);
        // The add-to-common-address call in MyAdapter sends its reply here; a "code" of "1" shows
        // the server's message as a toast.
        if (data.get("code").equals("1")) {
            showToast(data.get("message"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result 17 for request 1 comes from the search screen. Its address, detail address and
        // coordinates are passed on to the caller under the same keys and code, and this screen
        // closes.
        if (requestCode == 1 && resultCode == 17 && data != null) {
            Intent intent = new Intent();
            intent.putExtra("address", data.getStringExtra("address"));
            intent.putExtra("addresss", data.getStringExtra("addresss"));
            intent.putExtra("lng", data.getStringExtra("lng"));
            intent.putExtra("lat", data.getStringExtra("lat"));
            setResult(17, intent);
            finish();
        }
    }

    /**
     * 距离适配器类
     */
    class DistMyAdapter extends RecyclerView.Adapter<DistMyAdapter.ViewHolder> {
        @Override
        public DistMyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_popup_dist, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Positions 0 to 4 give 1 to 5 km; for example, position 2 shows "3千米" and sets
            // distance to 3000 m.
            holder.tv_distance.setText((position + 1) + "千米");
            holder.tv_distance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog();
                    // Stored so that later scroll pages use the same radius as this search.
                    distance = (position + 1) * 1000;
                    tv_more.setText((position + 1) + "千米");
                    commonPopupWindow.dismiss();
                    // A new radius starts again from the first page with an empty list. The list
                    // is redrawn when the results arrive. Before the first fix there is nothing to
                    // search around: the fix's search uses the radius.
                    p = 0;
                    loading = true;
                    end = false;
                    dataBeanList.clear();
                    if (myLatLng != null) mPoiSearch.searchNearby((new PoiNearbySearchOption())
                            .keyword(keyword)
                            .sortType(PoiSortType.distance_from_near_to_far)
                            .pageCapacity(20)
                            .location(myLatLng)
                            .radius((position + 1) * 1000)
                            .pageNum(p));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Five choices, 1 km to 5 km.
            return 5;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_distance;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_distance = itemView.findViewById(R.id.tv_distance);
            }
        }
    }

    /**
     * 附近搜索适配器
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Holds dataBeanList by reference, so appends and clears in the activity show up after
         * notifyDataSetChanged.
         */
        private List<AddressList.DataBean> list;

        public MyAdapter(List<AddressList.DataBean> list) {
            this.list = list;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_address_list, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {
            // The first row shows the detail address and the second row the simple address. The
            // returned extras use "address" for the simple address and "addresss" for the detail
            // address.
            holder.tv_s_name.setText(list.get(position).getDetail_address());
            holder.tv_s_address.setText(list.get(position).getSimple_address());
            // The distance text is set, but the checkbox holding it is hidden a few lines below.
            holder.cb_distance.setText(list.get(position).getDistance());
            // 选中该地址并返回上一页面
            holder.rel_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 17 carries the row's simple and detail address, distance and
                    // coordinates back to the caller, as onActivityResult does for the search
                    // screen's pick.
                    Intent intent = new Intent();
                    intent.putExtra("address", list.get(position).getSimple_address());
                    intent.putExtra("addresss", list.get(position).getDetail_address());
                    intent.putExtra("distance", list.get(position).getDistance());
                    intent.putExtra("lng", list.get(position).getLng());
                    intent.putExtra("lat", list.get(position).getLat());
                    setResult(17, intent);
                    finish();
                }
            });
            holder.cb_distance.setVisibility(View.GONE);
            // 添加到常用地址
            holder.cb_distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check sends the request; unchecking does nothing. The reply arrives
                    // in onComplete with this screen as callback.
                    if (isChecked) {
                        Member.g().addAddress(list.get(position).getSimple_address(), // 简略位置
                                list.get(position).getDetail_address(), // 详细位置
                                list.get(position).getLng(), // 经度
                                list.get(position).getLat(), // 纬度
                                list.get(position).getMobile(), // 电话
                                list.get(position).getHouse_number(), // 门号
                                NearbyAty.this); // 添加常用地址
                        showProgressDialog();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_s_name, tv_s_address;
            private CheckBox cb_distance;
            private RelativeLayout rel_choice;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_s_name = itemView.findViewById(R.id.tv_s_name);
                tv_s_address = itemView.findViewById(R.id.tv_s_address);
                cb_distance = itemView.findViewById(R.id.cb_distance);
                rel_choice = itemView.findViewById(R.id.rel_choice);
            }
        }
    }

}
