package com.alsavo.usend.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.util.AppManager;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.login.LoginAty;
import com.alsavo.usend.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;

import java.util.Map;

/**
 * Base of every screen. onCreate registers the screen with AppManager, shows getLayoutResId(),
 * injects the @ViewInject fields and @OnClick methods, then runs initialized() and requestData().
 * As the ApiListener of its requests it dismisses the progress dialog when a reply or failure
 * arrives, shows the server's message on an error reply, and sends the member to LoginAty when
 * the token is no longer valid.
 */
public abstract class BaseAty extends AppCompatActivity implements ApiListener, View.OnClickListener {

    private ProgressDialog progressDialog;

    protected abstract int getLayoutResId();

    protected abstract void initialized();

    protected abstract void requestData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(getLayoutResId());
        ViewUtils.inject(this);
        initialized();
        requestData();
    }

    @Override
    protected void onDestroy() {
        removeProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the one progress dialog of this screen; does nothing while it is already showing.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void removeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    protected void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 拨打: opens the dialer with the number.
     */
    protected void call(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    protected String getToken() {
        return PreferencesUtils.getString(this, "token", "");
    }

    protected String getMid() {
        return PreferencesUtils.getString(this, "m_id", "");
    }

    protected String getCityID() {
        return PreferencesUtils.getString(this, "city_id", "");
    }

    protected String getCity() {
        return PreferencesUtils.getString(this, "city_name", "");
    }

    /**
     * True when the list is scrolled to its end (or its content fits).
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * True when the last item of the list is fully visible.
     */
    protected boolean isListViewReachBottomEdge(AbsListView listView) {
        int count = listView.getCount();
        if (count == 0) return false;
        if (listView.getLastVisiblePosition() != count - 1) return false;
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last != null && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    protected String stampToDate(String millis) {
        return DateUtils.stampToDate(millis);
    }

    @Override
    public void onComplete(String url, String api, String message, Map<String, String> extras) {
        removeProgressDialog();
    }

    @Override
    public void onError(String url, Map<String, String> extras) {
        removeProgressDialog();
        showToast(extras.get("message"));
    }

    @Override
    public void onCancelled() {
        removeProgressDialog();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /**
     * The token is no longer valid: the member is logged out and sent to log in again.
     */
    @Override
    public void TokenOvertime() {
        removeProgressDialog();
        Config.setLoginState(false);
        showToast("登录已失效，请重新登录");
        startActivity(LoginAty.class, null);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onException(Exception exception, String api) {
        removeProgressDialog();
        L.e("onException", exception + " " + api);
    }
}
