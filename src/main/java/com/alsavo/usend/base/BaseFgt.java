/*
 * A Fragment base whose helpers all go through host(), which casts getActivity() to BaseAty. Each
 * helper therefore needs the fragment to be attached to a BaseAty; otherwise it fails with a null
 * or cast exception. The progress dialog is the host's single dialog, so a reply to one of the
 * fragment's requests also closes a dialog the host opened.
 */
package com.alsavo.usend.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.lidroid.xutils.ViewUtils;

import java.util.Map;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutResId(), injects the @ViewInject
 * fields and @OnClick methods, then runs initialized() and requestData() (before onResume). Its
 * dialog, toasts and navigation are those of the hosting BaseAty; as an ApiListener it behaves as
 * BaseAty does.
 */
public abstract class BaseFgt extends Fragment implements ApiListener {

    protected abstract int getLayoutResId();

    protected abstract void initialized();

    protected abstract void requestData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The fragment's own view is passed as the root so @ViewInject finds views in its layout.
        // This must happen before initialized() touches those fields.
        ViewUtils.inject(this, view);
        initialized();
        // Runs each time the view is created, so a fragment returning from the back stack requests
        // its data again.
        requestData();
        return view;
    }

    /**
     * Returns null while detached and throws ClassCastException under a host that is not a
     * BaseAty.
     */
    private BaseAty host() {
        return (BaseAty) getActivity();
    }

    protected void showToast(String msg) {
        host().showToast(msg);
    }

    protected void showProgressDialog() {
        host().showProgressDialog();
    }

    protected void removeProgressDialog() {
        host().removeProgressDialog();
    }

    protected void startActivity(Class<?> cls, Bundle extras) {
        host().startActivity(cls, extras);
    }

    @Override
    public void onComplete(String url, String api, String message, Map<String, String> extras) {
        removeProgressDialog();
    }

    @Override
    public void onError(String url, Map<String, String> extras) {
        removeProgressDialog();
        // Shows the message entry of the error reply; extras must not be null.
        showToast(extras.get("message"));
    }

    @Override
    public void onCancelled() {
        removeProgressDialog();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
    }

    @Override
    public void TokenOvertime() {
        // Delegates so the logout, toast and jump to LoginAty happen once, in the host.
        host().TokenOvertime();
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onException(Exception exception, String api) {
        removeProgressDialog();
        // Logged under the tag "onException", not the default tag of L.
        L.e("onException", exception + " " + api);
    }
}
