/*
 * Edits the user's profile: nickname, sex, city and head picture. requestData asks for the current
 * profile and the city list together. Both replies, and the save reply, come back through
 * onComplete and are routed by URL. Dialogs and the image picker change sex, city_id and headFile
 * locally until the submit button sends them. After a save the profile is requested again, so the
 * screen shows what the server stored.
 */
package com.alsavo.usend.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.tool.GlideCircleTransform;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 个人资料：显示 Member/memberBaseData，保存时提交 Member/modMemberBaseData（昵称、性别、城市，选了头像时带上头像文件）
 */
public class PersonalDataAty extends BaseAty {

    //选择头像图片的请求码
    private static final int REQUEST_HEAD = 1;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.img_head)
    private ImageView img_head;
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;

    //1男 2女
    private String sex = "";
    /**
     * Empty until the profile reply or the city dialog fills it; sent as is, even when empty.
     */
    private String city_id = "";
    //选中的头像文件，没选时为 null
    private File headFile = null;
    /**
     * Filled by the City/cityList reply, one map per city with city_id and city_name. An empty
     * list means the reply has not arrived, and the city row uses that to ask again.
     */
    private ArrayList<Map<String, String>> cityList = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_personal_data;
    }

    @Override
    protected void initialized() {
        tv_title.setText("个人资料");
    }

    @Override
    protected void requestData() {
        // The two requests run together under one progress dialog, and their replies are told
        // apart by URL in onComplete.
        Member.g().memberBaseData(this);
        Member.g().cityList(this);
        showProgressDialog();
    }

    @Override
    @OnClick({R.id.tv_back, R.id.rel_head, R.id.rel_sex, R.id.rel_city, R.id.btn_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rel_head:
                // The picker returns a content Uri, which onActivityResult copies into a local
                // file.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_HEAD);
                break;
            case R.id.rel_sex:
                final String[] sexs = {"男", "女"};
                new AlertDialog.Builder(this)
                        .setTitle("选择性别")
                        .setItems(sexs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is 0 for 男 and 1 for 女, so adding 1 gives "1" or "2".
                                // These are the sex codes read back in onComplete.
                                sex = (which + 1) + "";
                                tv_sex.setText(sexs[which]);
                            }
                        })
                        .show();
                break;
            case R.id.rel_city:
                // Until the city list has arrived, a tap only asks for it again and shows no
                // dialog, so the user taps once more after the reply.
                if (cityList.size() == 0) {
                    Member.g().cityList(this);
                    showProgressDialog();
                    break;
                }
                String[] names = new String[cityList.size()];
                for (int i = 0; i < cityList.size(); i++) {
                    names[i] = cityList.get(i).get("city_name");
                }
                new AlertDialog.Builder(this)
                        .setTitle("选择城市")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes line up because names was filled from cityList in the
                                // same order just above.
                                city_id = cityList.get(which).get("city_id");
                                tv_city.setText(cityList.get(which).get("city_name"));
                            }
                        })
                        .show();
                break;
            case R.id.btn_submit:
                // Only the nickname is required. sex and city_id may still be empty strings, and
                // headFile is null when no new picture was chosen.
                if (TextUtils.isEmpty(et_nickname.getText().toString().trim())) {
                    showToast("请输入昵称");
                    break;
                }
                Member.g().modMemberBaseData(headFile, et_nickname.getText().toString().trim(), sex, city_id, this);
                showProgressDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one with no Uri leaves headFile and the shown picture unchanged.
        if (requestCode == REQUEST_HEAD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The upload takes a File, and a content Uri need not map to one, so the bytes are
            // copied into the cache first.
            File file = copyToCache(data.getData());
            if (file != null) {
                headFile = file;
                Glide.with(this).load(headFile).bitmapTransform(new GlideCircleTransform(this)).into(img_head);
            } else {
                showToast("图片读取失败");
            }
        }
    }

    /**
     * 把选中的图片复制到缓存目录，作为上传的文件
     */
    private File copyToCache(Uri uri) {
        // A fixed name, so each new pick overwrites the previous copy and headFile keeps pointing
        // at the same path.
        File file = new File(getCacheDir(), "head_pic.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // Without a stream nothing is written, and returning null makes the caller show the
            // read-failure toast.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; until then each chunk of up to 8192 bytes is
            // written in full.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike. A close error is only logged, because the
            // return value has already been chosen.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        // contains is used because requestUrl holds the whole request URL, not just the endpoint
        // name.
        if (requestUrl.contains("Member/memberBaseData")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            et_nickname.setText(map.get("nickname"));
            tv_mobile.setText(map.get("account"));
            // A missing sex becomes "", so the equals calls below cannot throw. Any value other
            // than "1" or "2" shows 未设置.
            sex = map.get("sex") == null ? "" : map.get("sex");
            tv_sex.setText(sex.equals("1") ? "男" : sex.equals("2") ? "女" : "未设置");
            city_id = map.get("city_id") == null ? "" : map.get("city_id");
            tv_city.setText(map.get("city_name"));
            // A freshly picked picture stays on screen instead of being replaced by the server's.
            // After a save headFile is null again, so the reloaded server picture is shown.
            if (headFile == null) {
                Glide.with(this).load(map.get("head_pic")).bitmapTransform(new GlideCircleTransform(this)).into(img_head);
            }
            //设置页和首页侧栏从这里读昵称和头像
            WeApplication.getInstance().getUserInfo().put("nickname", map.get("nickname"));
            WeApplication.getInstance().getUserInfo().put("head_pic", map.get("head_pic"));
        }
        if (requestUrl.contains("City/cityList")) {
            // The list is replaced, not merged, so a later reply simply swaps in the new cities.
            cityList = JSONUtils.parseKeyAndValueToMapList(data.get("data"));
        }
        if (requestUrl.contains("Member/modMemberBaseData")) {
            showToast(message);
            // Cleared before the reload, so the head_pic check above lets the saved server picture
            // replace the local preview.
            headFile = null;
            //重新读取，显示保存后的资料
            Member.g().memberBaseData(this);
        }
    }
}
