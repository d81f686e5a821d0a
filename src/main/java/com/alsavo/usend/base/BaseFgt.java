package com.alsavo.usend.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.usend.login.LoginAty;
import com.lidroid.xutils.ViewUtils;

import java.util.Map;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutResId(), injects the @ViewInject
 * fields and @OnClick methods, then runs initialized() and requestData() (before onResume). As an
 * ApiListener it behaves as BaseAty does.
 */
public abstract class BaseFgt extends Fragment implements ApiListener {

    private ProgressDialog progressDialog;

    protected abstract int getLayoutResId();

    protected abstract void initialized();

    protected abstract void requestData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        ViewUtils.inject(this, view);
        initialized();
        requestData();
        return view;
    }

    @Override
    public void onDestroyView() {
        removeProgressDialog();
        super.onDestroyView();
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the one progress dialog of this fragment; does nothing while it is already showing.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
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
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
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
