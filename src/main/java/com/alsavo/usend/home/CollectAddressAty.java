/*
 * Shows the user's saved addresses, which are fetched with the current position once a location
 * fix arrives. Each onResume starts the shared LocationGps. setGpsData stops it and requests the
 * list, and the response is parsed in onComplete. The parsed AddressList backs both the adapter
 * and the edit button. The "type" extra decides what a row tap does: it either marks the row for
 * editing or returns the address to the caller. A long press asks for confirmation, deletes the
 * row, and then requests the list again with the same coordinates.
 */
package com.alsavo.usend.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.adapter.CollectAddressAdapter;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.AddressList;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.utils.LocationGps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectAddressAty extends BaseAty implements LocationGps.LocationGpsListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;
    @ViewInject(R.id.btn_edit)
    private Button btn_edit;

    /**
     * The list position of the row chosen for editing; -1 means no row is chosen. It indexes
     * addressList.getData(), so a reloaded list clears it.
     */
    private int chosenPosition=-1;
    /**
     * Rebuilt on every successful list response. onError replaces it with an empty one.
     */
    private CollectAddressAdapter collectAddressAdapter;
    /**
     * Set again in every onResume. After a delete, its last coordinates are reused so the reloaded
     * list is requested for the same position.
     */
    private LocationGps gps;
    /**
     * The last parsed list response. The edit button and the tap and long-press handlers all index
     * its data by list position.
     */
    private AddressList addressList;

    @ViewInject(R.id.lv_address)
    private ListView lv_address;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_collect_address;
    }

    @Override
    protected void initialized() {
        // The right-hand title button opens EditAddressAty in add mode. The title string is the
        // key EditAddressAty switches on.
        tv_right.setText("添加地址");

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "添加地址");
                startActivity(EditAddressAty.class, bundle);
            }
        });

        tv_title.setText("收藏地址");
        // Once the adapter is empty, as after onError, the list is hidden and tv_null is shown
        // instead.
        lv_address.setEmptyView(tv_null);
    }

    @Override
    @OnClick({R.id.btn_edit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                // Stays at -1 until a row is tapped on a screen opened with type "1".
                if (chosenPosition == -1) {
                    showToast("请选择要编辑的地址！");
                } else {
                    // Each key copies one field of the chosen row. EditAddressAty reads the same
                    // keys back to fill its views, and "title" selects its edit mode.
                    Bundle bundle=new Bundle();
                    bundle.putString("title","编辑地址");
                    bundle.putString("address_id",addressList.getData().get(chosenPosition).getAddress_id());
                    bundle.putString("lng",addressList.getData().get(chosenPosition).getLng());
                    bundle.putString("lat",addressList.getData().get(chosenPosition).getLat());
                    bundle.putString("simple_address",addressList.getData().get(chosenPosition).getSimple_address());
                    bundle.putString("detail_address",addressList.getData().get(chosenPosition).getDetail_address());
                    bundle.putString("mobile",addressList.getData().get(chosenPosition).getMobile());
                    bundle.putString("house_number",addressList.getData().get(chosenPosition).getHouse_number());
                    startActivity(EditAddressAty.class,bundle);
                }
                break;
        }
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> map) {
        super.onComplete(url, json, message, map);
        // Responses are told apart by a substring of the URL. List responses and delete
        // responses both arrive here.
        if (url.contains("Address/addressList")) {
            // The button is shown again here because onError hides it.
            btn_edit.setVisibility(View.VISIBLE);
            removeProgressDialog();
            Gson gson = new Gson();
            addressList = gson.fromJson(json, AddressList.class);
            // Reset before the code check because the old position would index the new data. If
            // the code is not "1", the previous adapter stays on screen with no row chosen.
            chosenPosition = -1;
            if (addressList.getCode().equals("1")) {
                collectAddressAdapter = new CollectAddressAdapter(this, addressList.getData());
                collectAddressAdapter.setOnChoice(new CollectAddressAdapter.OnChoice() {
                    @Override
                    public void getOnChoice(int position) {
                        // Type "1" only records the row for the edit button. Type "2" hands the
                        // address back to the caller at once.
                        if (getIntent().getExtras().getString("type").equals("1")){
                            chosenPosition = position;
                        }
                       if (getIntent().getExtras().getString("type").equals("2")) {
                            Intent intent = new Intent();
                            // The address text is the short address followed by the detail address
                            // in parentheses, for example simple "Station" and detail "Gate 2"
                            // give "Station(Gate 2)".
                            intent.putExtra("choice_address", addressList.getData().get(position).getSimple_address()+"("+addressList.getData().get(position).getDetail_address()+")");
                            intent.putExtra("distance",addressList.getData().get(position).getDistance());
                            intent.putExtra("lng",addressList.getData().get(position).getLng());
                            intent.putExtra("lat",addressList.getData().get(position).getLat());
                            // Result code 17 with these four extras is what the caller receives.
                            // finish() then returns control to it.
                            setResult(17, intent);
                            finish();
                        }
                    }
                });
                collectAddressAdapter.setOnLongChoice(new CollectAddressAdapter.OnLongChoice() {
                    @Override
                    public void getOnLongChoice(final int position) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CollectAddressAty.this);
                        builder.setMessage("确定取消收藏本地址？");
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The progress dialog stays up through the delete and the reload
                                // that follows it, until the list response or an error removes it.
                                showProgressDialog();
                                Member.g().delAddress(addressList.getData().get(position).getAddress_id(),CollectAddressAty.this);
                            }
                        });
                        builder.show();
                    }
                });
                lv_address.setAdapter(collectAddressAdapter);
                lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    }
                });
            }
        }
        if (url.contains("Address/delAddress")) {
            // Reloads with the same first argument and coordinates as setGpsData, so the deleted
            // row disappears without waiting for a new location fix.
            Member.g().addressList("2", gps.getLongitude() + "", gps.getLatitude() + "", this);
        }
    }

    @Override
    public void onError(String url, Map<String, String> map) {
        // Runs for any failed request. The list is emptied and editing is disabled.
        removeProgressDialog();
        List<AddressList.DataBean> dataBeanList = new ArrayList<>();
        collectAddressAdapter = new CollectAddressAdapter(this, dataBeanList);
        lv_address.setAdapter(collectAddressAdapter);
        btn_edit.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog stays up until the list response or an error arrives.
        showProgressDialog();
        gps = LocationGps.getInstance();
        gps.setListener(this);
        // onResume also runs when EditAddressAty finishes, so an added or edited address is picked
        // up by the fresh fetch started here.
        gps.startGps();
    }

    @Override
    public void setGpsData(BDLocation bdLocation) {
        L.e("位置" + gps.getAllText());
        // Stored as decimal strings, as HomeAty stores them under the same keys.
        PreferencesUtils.putString(this, "lat", "" + bdLocation.getLatitude());
        PreferencesUtils.putString(this, "lng", "" + bdLocation.getLongitude());

        // GPS is stopped after the first fix, so each resume sends exactly one list request from
        // here.
        gps.stopGps();
        Member.g().addressList("2", gps.getLongitude() + "", gps.getLatitude() + "", this);
    }
}
