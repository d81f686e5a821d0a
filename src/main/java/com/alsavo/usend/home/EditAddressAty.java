/*
 * Creates or edits a saved address, depending on the "title" extra. CollectAddressAty sets that
 * extra, together with the row's fields when editing. Tapping either address view opens
 * ChoiceAddressAty with request code 1. A result code 17 then refills the address texts, house
 * number and coordinates. The button sends modAddress or addAddress depending on the title text. A
 * response with code "1" closes the screen, so CollectAddressAty reloads its list in onResume.
 */
package com.alsavo.usend.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

public class EditAddressAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_addresses)
    private TextView tv_addresses;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.et_tel)
    private EditText et_tel;

    /**
     * Sent with every save. In edit mode they start from the bundle, and they are replaced by each
     * picked result.
     */
    private String lng = "", lat = "";
    private Bundle bundle;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_edit_address;
    }

    @Override
    protected void initialized() {
         bundle = getIntent().getExtras();
        // The title string selects the mode. It is then copied to tv_title, which onClick switches
        // on.
        switch (bundle.getString("title")) {
            case "编辑地址":
                tv_addresses.setText(bundle.getString("detail_address"));
                tv_address.setText(bundle.getString("simple_address"));
                et_address.setText(bundle.getString("house_number"));
                et_tel.setText(bundle.getString("mobile"));
                lng = bundle.getString("lng");
                lat = bundle.getString("lat");
                break;
            case "添加地址":
                tv_address.setHint("请输入地址");
                break;
        }
        tv_title.setText(bundle.getString("title"));
    }

    @OnClick({R.id.btn_edit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                // Only the short address must be present. Phone, detail text and house number may
                // be empty.
                if (!TextUtils.isEmpty(tv_address.getText().toString())){
                switch (tv_title.getText().toString()) {
                    case "编辑地址":
                        Member.g().modAddress(bundle.getString("address_id"), tv_address.getText().toString(), tv_addresses.getText().toString(), lng, lat, et_tel.getText().toString(), et_address.getText().toString(), this);
                        break;
                    case "添加地址":
                        // Only the add branch shows a progress dialog before sending.
                        showProgressDialog();
                        Member.g().addAddress(tv_address.getText().toString(), tv_addresses.getText().toString(), lng, lat, et_tel.getText().toString(), et_address.getText().toString(), this);
                        break;
                }}else {
                    showToast("请补全地址信息");
                }
                break;
        }
    }

    @Override
    protected void requestData() {
        // Both address views open the same picker with this screen's extras, so it knows whether
        // it serves an add or an edit.
        final Bundle bundle = getIntent().getExtras();
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bundle.putString("title", bundle.getString("title"));
                startActivityForResult(ChoiceAddressAty.class, bundle, 1);
            }
        });
        tv_addresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bundle.putString("title", bundle.getString("title"));
                startActivityForResult(ChoiceAddressAty.class, bundle, 1);
            }
        });
    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> map) {
        super.onComplete(url, json, message, map);
        // On success the screen closes. The server message is shown as a toast either way.
        if (map.get("code").equals("1")) {
            finish();
        }
        showToast(map.get("message"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 17 and non-null data changes the fields. Any other result
        // leaves them as they were.
        if (requestCode == 1) {
            switch (resultCode) {
                case 17:
                    if (data != null) {
                        tv_address.setText(data.getStringExtra("address"));
                        // The detail address comes back under the key "addresss", which is
                        // separate from "address" used for the short address.
                        tv_addresses.setText(data.getStringExtra("addresss"));
                        et_address.setText(data.getStringExtra("et_address"));
                        lng = data.getStringExtra("lng");
                        lat = data.getStringExtra("lat");
                    }
                    break;
            }
        }
    }
}
