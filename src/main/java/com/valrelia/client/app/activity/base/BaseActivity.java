/*
 * Gives activities a shared screen frame. onCreate inflates one base layout holding a title bar, a
 * content area, an empty view and a bottom button, and keeps references to them. A subclass calls
 * setView after super.onCreate to put its own layout into the content area, which then runs its
 * initView hook. The title, buttons, empty view and waiting dialog are then driven through the
 * public helpers, and jumpPage starts other screens with or without extras.
 */
package com.valrelia.client.app.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.utils.ProgressDialogUtil;
import com.valrelia.client.app.utils.Util;
import com.valrelia.client.app.view.EDJEmptyView;

/**
 * 页面基类：标题栏（返回、标题、右按钮）、页面内容区、空页面和等待框
 */
public class BaseActivity extends FragmentActivity {

    protected Button btnLeft;
    private View titleBar;
    private TextView textTitle;
    private Button btnRight;
    private ViewGroup body;
    private EDJEmptyView emptyView;
    private ProgressDialogUtil waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, since they look up ids in this layout;
        // without it each lookup gives null.
        setContentView(R.layout.layout_base_ui);
        titleBar = findViewById(R.id.title_bar);
        textTitle = (TextView) findViewById(R.id.title);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new BackClickListener(this));
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new NoOpClickListener(this));
        findViewById(R.id.btn_bottom).setOnClickListener(new BottomButtonClickListener(this));
        body = (ViewGroup) findViewById(R.id.fl_container);
        emptyView = (EDJEmptyView) findViewById(R.id.view_base_empty);
        // Built here, so showWaiting and hideWaiting only work once onCreate has run.
        waitingDialog = new ProgressDialogUtil(this);
    }

    /**
     * 把页面布局放进内容区，然后 initView()
     */
    protected void setView(int layoutResId) {
        // Inflating against the container with attachToRoot false applies the layout's own params
        // without attaching it yet; index 0 then puts it before the container's existing children,
        // so those draw over it.
        View view = LayoutInflater.from(this).inflate(layoutResId, body, false);
        body.addView(view, 0);
        // initView runs only after the layout is attached, so subclass overrides can find its
        // views.
        initView();
    }

    protected void initView() {
    }

    /** 底部按钮点击后的跳转，由子类实现 */
    protected void jumpAfterClickBottom() {
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public void setTopTopic(String topic) {
        textTitle.setText(topic);
    }

    public Button getBtnRight() {
        return btnRight;
    }

    public View getBtnLeft() {
        return btnLeft;
    }

    public View getTittleBar() {
        return titleBar;
    }

    public void showTopBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void hideTopBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void showWaiting() {
        waitingDialog.show();
    }

    public void showWaiting(String msg) {
        waitingDialog.show(msg);
    }

    public void showWaitingNotCancelable(String msg) {
        waitingDialog.show(msg, false);
    }

    public void hideWaiting() {
        waitingDialog.hide();
    }

    public void showEDJErro(EDJError error) {
        Util.showEDJErro(this, error);
    }

    public Activity getActivity() {
        return this;
    }

    public Bundle getBundle() {
        // Gives null when the activity was started without extras.
        return getIntent().getExtras();
    }

    public void jumpPage(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void jumpPage(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The title and icon are set before the view is shown; it stays visible until hideEmptyView.
     */
    public void showEmptyView(String title, int iconResId) {
        emptyView.setTitle(title);
        emptyView.setIconResource(iconResId);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }
}
