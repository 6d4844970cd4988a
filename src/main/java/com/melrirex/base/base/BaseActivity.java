/*
 * Gives every screen the same startup order and a set of shared helpers. onCreate sets the
 * subclass layout, then calls initContent and initView in that order. initView looks up the
 * optional title-bar views once; each title-bar method then checks them for null, so screens
 * without the bar ignore those calls. The loading dialog is created lazily, reused, shown and
 * hidden on the UI thread, and dismissed on destroy; through the Host interface, LoadStateObserver
 * drives it.
 */
package com.melrirex.base.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.melrirex.base.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 页面基类：getLayoutId() 给出布局，initView() 初始化界面；布局里 include 了 layout_title_bar 时
 * 提供标题、返回、右侧文字和右侧图标
 */
public abstract class BaseActivity extends AppCompatActivity implements LoadStateObserver.Host {

    private Dialog loadingDialog;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView titleBarRightIv;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContent and initView so their view lookups succeed.
        setContentView(getLayoutId());
        initContent();
        initView();
    }

    /**
     * 在 initView() 之前运行（子类在此创建 ViewModel）
     */
    void initContent() {
    }

    /**
     * Overrides should call super; otherwise the back button, title and right-side views stay
     * unset and the title-bar helpers do nothing.
     */
    public void initView() {
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        tvTitle = findViewById(R.id.tv_title);
        // 页面的 label 是它的标题，代码设的标题随后覆盖它；没有自己 label 的页面不显示应用名
        if (tvTitle != null && hasOwnLabel()) {
            tvTitle.setText(getTitle());
        }
        tvRight = findViewById(R.id.tv_right);
        titleBarRightIv = findViewById(R.id.iv_right);
    }

    private boolean hasOwnLabel() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            // A label can be a resource id or a literal string, so both fields are checked.
            return info.labelRes != 0 || info.nonLocalizedLabel != null;
        } catch (PackageManager.NameNotFoundException e) {
            // A component that cannot be found counts as having no label, so the title view stays
            // empty.
            return false;
        }
    }

    /**
     * 标题写在标题栏（setTitle(...) 或 title = ...）
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // tvTitle is null before initView or without a title bar; the activity title is still set
        // in both cases.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public FragmentActivity getActivity() {
        return this;
    }

    public void setBackClickListener(View.OnClickListener listener) {
        // Looked up again rather than cached, and replaces the finish() listener that initView
        // set.
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(listener);
        }
    }

    public void setShowRight() {
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
        }
    }

    public String getRightTitle() {
        // An empty string stands in for a missing view, so callers need no null check.
        return tvRight == null ? "" : tvRight.getText().toString();
    }

    public void setRightTitle(String rightTitle) {
        if (tvRight != null) {
            tvRight.setText(rightTitle);
        }
    }

    public void setRightClickListener(View.OnClickListener listener) {
        if (tvRight != null) {
            tvRight.setOnClickListener(listener);
        }
    }

    @Nullable
    public ImageView getTitleBarRightIv() {
        return titleBarRightIv;
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    @Override
    public void showLoadingDialog(boolean cancelable) {
        // Posted so background callers can use it too; a finishing or destroyed window is skipped
        // because a dialog cannot attach to it.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.LoadingDialogStyle);
                loadingDialog.setContentView(R.layout.dialog_loading);
            }
            // Applied on every call, so the same dialog can switch between cancelable and
            // blocking.
            loadingDialog.setCancelable(cancelable);
            // Repeated Loading states keep one visible dialog instead of calling show again.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 页面事件统计
     */
    public void savePageVent(String event) {
        MobclickAgent.onEvent(this, event);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void initUM() {
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Umeng");
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so its window is not left attached to a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
