/*
 * Searches places near a given point as the user types and lets them pick one to return to the
 * caller. The caller's extras supply the title and the lat/lng centre. Each keystroke drops the
 * old search and list and asks the Baidu map POI search for page 0 of matches within 5000 metres,
 * nearest first. Scrolling to the bottom once the list is idle asks for the next page, guarded by
 * loading and end. Each result that has a location is appended to dataBeanList with its distance
 * from the centre, and tapping a row returns its address and coordinates with result code 17 and
 * closes the screen.
 */
package com.alsavo.usend.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.usend.R;
import com.alsavo.usend.adapter.CollectAddressAdapter;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.AddressList;
import com.alsavo.usend.login.SleCityAty;
import com.alsavo.usend.utils.Distance;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe : 查询地址
 */

public class SearchAddressAty extends BaseAty implements OnGetPoiSearchResultListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.lv_address)
    private ListView lv_address;
    private Bundle bundle;

    /**
     * Replaced on every keystroke, so it always refers to the search for the current keyword;
     * onDestroy releases whichever instance is current then.
     */
    private PoiSearch mPoiSearch;
    private CollectAddressAdapter addressAdapter;
    private LatLng myLatLng;

    /**
     * Page number of the latest request; reset to 0 for each keyword and raised by one for each
     * further page.
     */
    private int p = 0;
    /**
     * True while a page is on its way, and once a page came back with no place: no further page is
     * asked for then.
     */
    private boolean loading, end;
    /**
     * Backs addressAdapter directly, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<AddressList.DataBean> dataBeanList = new ArrayList<>();


    @Override
    protected int getLayoutResId() {
        return R.layout.aty_search_address;
    }

    @Override
    protected void initialized() {

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // The caller must pass extras holding "title", "lat" and "lng" strings; this line reads
        // the title and requestData reads the coordinates.
        bundle = getIntent().getExtras();
        tv_title.setText(bundle.getString("title"));

        Drawable top = getResources().getDrawable(R.mipmap.icon_home_address_sle);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());

        tv_right.setCompoundDrawables(null, null, top, null);
        tv_right.setText(getCity());
        // The city control is filled with the current city but hidden, so the picker in onClick
        // cannot be reached from the screen while this holds.
        tv_right.setVisibility(View.GONE);

        //输入框监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Old results are cleared before the new keyword is searched, and the search of the
                // old keyword is dropped with its instance, so pages from different keywords never
                // mix. This relies on addressAdapter and myLatLng from requestData being set before
                // the first keystroke.
                dataBeanList.clear();
                addressAdapter.notifyDataSetChanged();
                mPoiSearch.destroy();
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(SearchAddressAty.this);

                p = 0;//默认页码
                loading = true;
                end = false;
                // Always page 0 for a new keyword; later pages come only from the scroll listener.
                mPoiSearch.searchNearby(new PoiNearbySearchOption()
                        .keyword(et_search.getText().toString())
                        .pageNum(p)
                        .radius(5000)
                        .location(myLatLng)
                        .sortType(PoiSortType.distance_from_near_to_far));

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void requestData() {
        // Both strings are parsed with Float.valueOf and widened to the doubles LatLng takes; a
        // missing or non-numeric value throws here.
        myLatLng = new LatLng(Float.valueOf(bundle.getString("lat")), Float.valueOf(bundle.getString("lng")));//自己当前坐标

        addressAdapter = new CollectAddressAdapter(this, dataBeanList, 1);
        lv_address.setAdapter(addressAdapter);

        //监听是否滑到底部
        lv_address.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Pages are asked for only when scrolling stops, never during onScroll.
                    case SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        if (!loading && !end && isListViewReachBottomEdge(view)) {
                            //执行加载数据
                            loading = true;
                            // loading is already set before this request goes out, so a second
                            // idle event at the bottom cannot ask for the same page twice; after
                            // pages 0 and 1 have loaded, this asks for page 2.
                            p = p + 1;
                            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                                    .keyword(et_search.getText().toString())
                                    .pageNum(p)
                                    .radius(5000)
                                    .location(myLatLng)
                                    .sortType(PoiSortType.distance_from_near_to_far));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    //搜索地点
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        List<PoiInfo> poiInfos = new ArrayList<>();
        // The empty list is replaced at once by getAllPoi. A null there sets end, and scrolling
        // then asks for no further pages until the keyword changes.
        poiInfos = poiResult.getAllPoi();
        loading = false;
        end = poiInfos == null;

        L.e("ccccc" + poiResult.getTotalPoiNum());

        if (poiInfos != null) {
            for (int i = 0; i < poiInfos.size(); i++) {
                // Places without a location are skipped, since both the stored coordinates and the
                // distance need it.
                if (poiInfos.get(i).location != null) {
                    //地址坐标转换 获取距离
                    LatLng latLng = new LatLng(poiInfos.get(i).location.latitude, poiInfos.get(i).location.longitude);

                    dataBeanList.add(new AddressList.DataBean(
                            i + "",//分组号
                            poiInfos.get(i).phoneNum,//联系电话
                            poiInfos.get(i).address,//详细地址
                            poiInfos.get(i).name,//收件人姓名
                            "",//其他
                            poiInfos.get(i).location.longitude + "",//经度
                            poiInfos.get(i).location.latitude + "",//纬度
                            Distance.getLatLngDistance(myLatLng, latLng)//距离
                    ));
                }
            }
            addressAdapter.notifyDataSetChanged();

            //选择地址后
            addressAdapter.setOnChoice(new CollectAddressAdapter.OnChoice() {
                @Override
                public void getOnChoice(int position) {
                    Intent intent = new Intent();
                    L.e(dataBeanList.get(position).getLat() + "----" + dataBeanList.get(position).getLng());
                    intent.putExtra("city_name", tv_right.getText().toString());//城市名称
                    intent.putExtra("addresss", dataBeanList.get(position).getDetail_address());//详细地址----------
                    intent.putExtra("address", dataBeanList.get(position).getSimple_address());//简要地址----------
                    intent.putExtra("lat", dataBeanList.get(position).getLat());//纬度---------
                    intent.putExtra("lng", dataBeanList.get(position).getLng());//经度--------
                    // The caller gets result code 17 with the city name from tv_right, the two
                    // address fields and the coordinates.
                    setResult(17, intent);
                    finish(); // 此处一定要调用finish()方法
                }
            });
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPoiSearch.destroy();
    }


    @OnClick({R.id.tv_right})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right://城市选择

                Bundle bundle = new Bundle();
                bundle.putString("city", tv_right.getText().toString());
                // Opens the city picker with request code 1 and the current city under "city".
                startActivityForResult(SleCityAty.class, bundle, 1);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 answered with RESULT_OK updates the city shown; it feeds the "city_name"
        // extra returned on a choice, while the search itself is bounded by myLatLng and the
        // radius alone.
        switch (requestCode) {
            case 1:
                //选择城市
                switch (resultCode) {
                    case RESULT_OK://确定
                        tv_right.setText(data.getStringExtra("city_name"));
                        break;
                }
                break;

        }
    }


}
