/*
 * Gives fragments on the main screen a shared frame. onAttach keeps the host activity and builds a
 * waiting dialog, onCreateView inflates a layout with a title bar, a content area, an empty view
 * and a cover, and subclasses put their layout in with setView. By default the menu button toggles
 * the host's side menu when the host is a MainFragmentActivity, and a red dot on it follows the
 * unread message count. The setters and show or hide helpers use views held from onCreateView, so
 * they need the view to exist.
 */
package com.valrelia.client.app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.utils.ProgressDialogUtil;
import com.valrelia.client.app.utils.Util;
import com.valrelia.client.app.view.EDJEmptyView;

/**
 * 主界面内容 Fragment 的基类：标题栏（菜单按钮、标题、右按钮、右图标、消息红点）、内容区、空页面和引导遮罩
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected EDJEmptyView mEmptyView;
    View mCover;
    private ViewGroup mContentContainer;
    private View mMenuButton;
    private View mMsgDot;
    private TextView mTitle;
    private TextView mRightButton;
    private ImageView mRightImg;
    private ProgressDialogUtil mWaitingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because setView inflates with it and the default menu listener checks its type;
        // both need onAttach to have run.
        mActivity = activity;
        mWaitingDialog = new ProgressDialogUtil(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.base_fragment_layout, container, false);
        mMenuButton = root.findViewById(R.id.menu_button);
        mMsgDot = root.findViewById(R.id.msg_dot);
        mTitle = (TextView) root.findViewById(R.id.title);
        mRightButton = (TextView) root.findViewById(R.id.right_button);
        mRightImg = (ImageView) root.findViewById(R.id.right_img);
        mContentContainer = (ViewGroup) root.findViewById(R.id.content_container);
        mEmptyView = (EDJEmptyView) root.findViewById(R.id.view_base_empty);
        mCover = root.findViewById(R.id.cover);
        mCover.setOnClickListener(new CoverClickListener(this));
        // Passing null installs the default drawer toggle, so a subclass that wants its own
        // listener must set it after this.
        setOnMenuClickListener(null);
        // Draws the dot from the count held in AppInfo when the view is created; later changes
        // need another call to updateMenuBtnDotIconState.
        updateMenuBtnDotIconState(AppInfo.unReadMsgCount);
        return root;
    }

    /**
     * 把内容布局放进内容区，然后 initView()
     */
    protected void setView(int layoutResId) {
        // Needs the activity from onAttach and the container from onCreateView, so it must be
        // called once super.onCreateView has run; index 0 places the layout before the container's
        // other children.
        View view = LayoutInflater.from(mActivity).inflate(layoutResId, mContentContainer, false);
        mContentContainer.addView(view, 0);
        initView();
    }

    protected void initView() {
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * @param listener 为 null 时点击菜单按钮开关侧边菜单
     */
    public void setOnMenuClickListener(View.OnClickListener listener) {
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the host is not a MainFragmentActivity, the default listener does
                    // nothing.
                    if (mActivity instanceof MainFragmentActivity) {
                        MainFragmentActivity activity = (MainFragmentActivity) mActivity;
                        // isMenuShowing is read on each click, so the button always acts on the
                        // menu's current state.
                        if (activity.isMenuShowing()) {
                            activity.closeDrawer();
                        } else {
                            activity.showMenu();
                        }
                    }
                }
            };
        }
        mMenuButton.setOnClickListener(listener);
    }

    /**
     * 有未读消息时菜单按钮上显示红点
     */
    public void updateMenuBtnDotIconState(int count) {
        // The null check lets a call arrive before the view is created, when the dot field is
        // still unset; such a call has no effect.
        if (mMsgDot != null) {
            // Example: a count of 3 shows the dot, while 0 or a negative count hides it and frees
            // its space (GONE).
            mMsgDot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void setRightButtonText(String text) {
        mRightButton.setText(text);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public ImageView getRightImg() {
        return mRightImg;
    }

    public View getCover() {
        return mCover;
    }

    public void showEmptyView(String title, int iconResId) {
        mEmptyView.setTitle(title);
        mEmptyView.setIconResource(iconResId);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    public void showWaiting() {
        mWaitingDialog.show();
    }

    public void showWaiting(String msg) {
        mWaitingDialog.show(msg);
    }

    public void hideWaiting() {
        mWaitingDialog.hide();
    }

    public void showEDJErro(EDJError error) {
        Util.showEDJErro(mActivity, error);
    }
}
