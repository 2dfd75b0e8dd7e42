package com.valrelia.client.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.PromoteVersionInfo;
import com.valrelia.client.app.beans.array.ParameterList;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.system.Parameter;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.common.utils.DeviceUtils;
import com.valrelia.client.app.fragment.MenuFragment;
import com.valrelia.client.app.fragment.MessageFragment;
import com.valrelia.client.app.fragment.PassengerOrderFragment;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.manager.BaseManager;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.MessageManager;
import com.valrelia.client.app.manager.MessageWindowHelper;
import com.valrelia.client.app.manager.ReportPositionManager;
import com.valrelia.client.app.manager.UpgradeManager;
import com.valrelia.client.app.manager.UploadPositionUtil;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.TempData;
import com.valrelia.client.app.utils.actions.Action1;
import com.valrelia.client.app.view.SelectDialog;
import com.valrelia.client.app.view.niftydialog.CheckVersionModalLisener;
import com.valrelia.client.app.view.niftydialog.NiftyDialogBuilder;

public class MainFragmentActivity extends BaseActivity implements MessageManager.MessageListener {
    /**
     * 在对方还未上车前发送坐标的时间间隔
     */
    private static final String BEFOREABOARDREPORTINTERVAL = "before_aboard_report_interval";
    /**
     * 对方上车后发送坐标的时间间隔
     */
    private static final String ONABOARDREPORTINTERVAL = "on_aboard_report_interval";
    private static final String IDLE_REPORT_POSITION = "idling_report_interval";
	private static final String TAG = "MainFragmentActivity";
    public static final int REQUEST_CODE_LOGIN = 2;
    public static final int REQUEST_CODE_ZHIFUBAO_PAY = 1;
    
    public DrawerLayout mDrawerLayout;
    /**
     * 主界面 Fragment
     */
    private BaseFragment mContent;
    public MenuFragment mMenuFragment;

    public MenuFragment getMenuFragment() {
		return mMenuFragment;
	}

	/**
	 * This plain Handler only posts the delayed reset of hasExit in exitApp.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler();

    private PullOrderBroadcastReceiver pullOrderBroadcastReceiver;// 监听订单状态与登录状态广播
    private ImageButton menuBtn;

    /**
     * When logged in, the count arrives later through onGetMessageCount. When logged out, the
     * count and both dot indicators are cleared right away.
     */
    private void refreshMessage() {
    	if (CustomerManager.instance().isCustomerLogin()) {
    		MessageManager.getInstance().updateUnreadMessageCount();
        } else {
            AppInfo.unReadMsgCount = 0;
            if (null != mContent) {
            	mContent.updateMenuBtnDotIconState(0);
            }
            if (null != mMenuFragment) {
            	mMenuFragment.updateMyNoticeDotByUnreadCount(0);
            }
        }
    }

    // ----------------------------广播-----------------------------------------------
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("passenger_order_status_change");
        myIntentFilter.addAction("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED");
        myIntentFilter.addAction("com.valrelia.client.app.BROADCAST_ACTION_OTHER_LOGIN_CHANGED");
        myIntentFilter.addAction("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED");
        myIntentFilter.addAction("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ROUTE_STATUS_CHANGED");
        myIntentFilter.addAction("com.valrelia.client.app.messageread");
        pullOrderBroadcastReceiver = new PullOrderBroadcastReceiver();
        // Only senders holding AppConstant.BROADCAST_PERMISSION reach this receiver.
        getActivity().registerReceiver(pullOrderBroadcastReceiver, myIntentFilter, AppConstant.BROADCAST_PERMISSION, null);
    }

    public void unRegisterBroadcastReceiver() {
        if (pullOrderBroadcastReceiver != null) {
            getActivity().unregisterReceiver(pullOrderBroadcastReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TempData.put("historyOrder", "historyOrder");
        
        setContentView(R.layout.drawer_layout);
        
        menuBtn = (ImageButton) findViewById(R.id.leftBtn);
        menuBtn.setImageResource(R.drawable.add_icon);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        mMenuFragment = new MenuFragment();
        t.add(R.id.menu_body, mMenuFragment);
        t.commit();
        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        // mContent is still null on every fresh onCreate, so a new PassengerOrderFragment becomes
        // both the content and the menu's home page. mMenuFragment must already exist here.
        if (mContent == null) {
            mContent = new PassengerOrderFragment();
            mMenuFragment.mHomePageFragment = mContent;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_body, mContent).commit();

        if (getIntent() != null) {
            checkAction(getIntent());
        }

        MessageManager.getInstance().addListener(this);

        registerBroadcastReceiver();
        // Passes no id, start index or page size. The three report intervals are picked out of the
        // response by id below.
        reqQueryParameter(null, null, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valrelia.client.app.BROADCAST_ACTION_NOTICE");
        registerReceiver(mNoticeBroadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);

        CustomerManager.instance().initCustomerDriverAccount();

		reInitDrawerOpenState();
		
		
		showModleLogic();
		if(mContent instanceof PassengerOrderFragment){
			((PassengerOrderFragment)mContent).setCheckVersionModalLisener(checkVersionCallback);
		}
		// The start-work position report is sent only when a customer is already logged in at
		// creation.
		if (CustomerManager.instance().isCustomerLogin()) {
			UploadPositionUtil.getInstance().reportPosition(AppConstant.REPORT_POSITION_TYPE_DRIVER_START_WORK);
		}
    }

    /**
     * 检查gps状态，以弹框的形式提示用户开启GPS
     */
    public void checkGpsOpened() {
        // The dialog is built only when GPS is off. Confirm dismisses it and opens the system GPS
        // settings.
        if (!DeviceUtils.isGpsOpen(this)) {
            final SelectDialog dialog = new SelectDialog(getActivity());
            dialog.showHintMessage("请打开GPS开关,提高定位精确度，以便更好的接单");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    DeviceUtils.gotoGpsSystemSetting(MainFragmentActivity.this);
                }
            });
        }
    }

    /**
     * 查询配置，发送坐标的时间间隔
     *
     * @param parameterId 需要查询的配置id
     */
    private void reqQueryParameter(String parameterId, Integer startIndex, Integer pageSize) {
        showWaiting();
        ApiObjectRequest<ParameterList> apiRequet = RequestFactory.system
                .createQueryParameterRequest(parameterId, startIndex, pageSize);
        apiRequet.setListener(new ApiRequest.ApiRequestListener<ParameterList>() {

            @Override
            public void onRequestSuccess(ParameterList response) {
                hideWaiting();
                // The loop runs on response.total and indexes parameterList directly, so the list
                // must hold at least total entries. Each matching value must be a plain integer
                // string, or Integer.parseInt throws NumberFormatException inside this callback.
                if (response.total > 0) {
                    for (int i = 0; i < response.total; i++) {
                        Parameter parameter = response.parameterList.get(i);
                        // Ids not among the three known keys are ignored. If a key is absent, the
                        // CustomerManager field keeps whatever value it already had.
                        if (BEFOREABOARDREPORTINTERVAL.equals(parameter.getId())) {
                            CustomerManager.instance().mBeforeAboardTimeInterval = Integer.parseInt(parameter
                                    .getValue());
                        }
                        if (ONABOARDREPORTINTERVAL.equals(parameter.getId())) {
                            CustomerManager.instance().mOnAboardTimeInterval = Integer.parseInt(parameter
                                    .getValue());
                        }
                        if (IDLE_REPORT_POSITION.equals(parameter.getId())) {
                            CustomerManager.instance().mIdleTimeInterval = Integer.parseInt(parameter.getValue());
                        }
                    }
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequet);
    }

    /**
     * 切换主界面 Fragment
     */
    public void switchFragment(BaseFragment fragment) {
        mContent = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_body, fragment);
        // commitAllowingStateLoss lets a switch triggered after onSaveInstanceState go through
        // without IllegalStateException. The replaced state is then not restored.
        fragmentTransaction.commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * 返回主界面
     */
    public BaseFragment getContentFragment() {
        return mContent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Unlike refreshMessage, this has no null checks. It relies on onCreate having set
        // mContent and mMenuFragment.
        mMenuFragment.onResume();
        if (CustomerManager.instance().isCustomerLogin()) {
            MessageManager.getInstance().updateUnreadMessageCount();
        } else {
            AppInfo.unReadMsgCount = 0;
            mContent.updateMenuBtnDotIconState(0);
            mMenuFragment.updateMyNoticeDotByUnreadCount(0);
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is reported as a drawer change, whatever the request code.
        onDrawerChanged();
        switch (requestCode) {
            case REQUEST_CODE_ZHIFUBAO_PAY:

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMenuFragment.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Both receivers are registered in onCreate. Unregistering one that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(pullOrderBroadcastReceiver);
        unregisterReceiver(mNoticeBroadcastReceiver);
        MessageManager.getInstance().removeListener(this);
        // unbindService throws IllegalArgumentException for a connection that is not bound. Any
        // exception here is dropped so the rest of teardown is not affected.
        try {
        	ServiceConnection connection = ReportPositionManager.getInstance(this).getServiceConnection();
        	if (null != connection) {
        		unbindService(connection);
        	}
        } catch (Exception e) {
        }
    }

    BroadcastReceiver mNoticeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valrelia.client.app.BROADCAST_ACTION_NOTICE")) {
                if (mContent instanceof MessageFragment) {
                    ((MessageFragment) mContent).refreshMessage();
                }
            }
        }
    };

    /**
     * Callback from MessageManager, registered in onCreate and removed in onDestroy. It stores the
     * count globally and updates both dot indicators.
     */
    @Override
    public void onGetMessageCount(int count) {
        AppInfo.unReadMsgCount = count;
        mContent.updateMenuBtnDotIconState(count);
        mMenuFragment.updateMyNoticeDotByUnreadCount(count);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            checkAction(intent);
        }
    }

    private class PullOrderBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("passenger_order_status_change")) {
                Order passengerOrder = (Order) intent.getSerializableExtra("passengerorder");
                if (mContent instanceof PassengerOrderFragment) {
                    ((PassengerOrderFragment) mContent).onGetPassengerOrder(passengerOrder);
                }
            } else if (action.equals("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED")) {
                if (mContent instanceof PassengerOrderFragment) {
                    ((PassengerOrderFragment) mContent).handlePushForOrderStatusChanged();
                }
            } else if (action.equals("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ROUTE_STATUS_CHANGED")) {
                if (mContent instanceof PassengerOrderFragment) {
                    ((PassengerOrderFragment) mContent).handlePushForOrderStatusChanged();
                }
            } else if (action.equals("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED")
                    || action.equals("com.valrelia.client.app.BROADCAST_ACTION_OTHER_LOGIN_CHANGED")) {
                // A missing extra gives 0, which never equals R.id.rl_longIn, so only the unread
                // count is refreshed.
                int attachMenuId = intent.getIntExtra("attach_MenuId", 0);// 附属菜单
                refreshMessage();
                if (attachMenuId == R.id.rl_longIn) {
                    if (CustomerManager.instance().isCustomerLogin()) {
                        messageWindowHelper.reqMessage();
                    }
                }
            } else if (action.equals("com.valrelia.client.app.messageread")) {
                refreshMessage();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void checkAction(Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
        }
    }

    public void showMenu() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onBackPressed() {
        // This cast holds because onCreate sets mHomePageFragment to a PassengerOrderFragment.
        // Assigning any other fragment type there makes back presses throw ClassCastException.
        PassengerOrderFragment fragment = (PassengerOrderFragment) mMenuFragment.mHomePageFragment;
        if (fragment.getHaveOrder()) {
            AppInfo.showToast(getActivity(), getString(R.string.common_cannot_exit));
        } else {
            // Exit is only offered when closeDrawlayer() returns true. While an order exists, back
            // only shows a toast.
            boolean closed = fragment.closeDrawlayer();
            if (closed) {
                exitApp(this, getString(R.string.exit_app_toast), true,mHandler);
            }
        }
    }

    public boolean isMenuShowing() {
        return mDrawerLayout.isDrawerOpen(findViewById(R.id.menu_body));
    }

    private void reInitDrawerOpenState() {
        // Only state changes are forwarded to the registered ReInitDrawerStateChangedLisener.
        // Slide, open and close events do nothing.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int arg0) {
                onDrawerChanged();
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {

            }

            @Override
            public void onDrawerOpened(View arg0) {

            }

            @Override
            public void onDrawerClosed(View arg0) {

            }
        });

    }

    /**
     * 菜单滑动
     */
    public interface ReInitDrawerStateChangedLisener{
    	
    	void onOpened();
    	void onClosed();
    	void onChanged();
    }

    private ReInitDrawerStateChangedLisener reInitDrawerStateChangedLisener;

	private NiftyDialogBuilder niftyDialogBuilder;

	private MessageWindowHelper messageWindowHelper;

	private boolean isCheckedVersion = false;
    public ReInitDrawerStateChangedLisener getReInitDrawerStateChangedLisener() {
		return reInitDrawerStateChangedLisener;
	}

	public void setReInitDrawerStateChangedLisener(
			ReInitDrawerStateChangedLisener reInitDrawerStateChangedLisener) {
		this.reInitDrawerStateChangedLisener = reInitDrawerStateChangedLisener;
	}

	public void onDrawerChanged() {
        if (reInitDrawerStateChangedLisener != null) {
            reInitDrawerStateChangedLisener.onChanged();
        }
    }

    boolean hasExit = false;

    /**
     * Two presses exit the app. The first sets hasExit, shows the toast and clears the flag after
     * 3 * 1000 = 3000 ms. A second press inside that window finishes the context and exits the
     * app. With savedata false the app exits on the first call.
     */
    private void exitApp(Context context, String text, boolean savedata, Handler mHandler) {
        if (savedata && !hasExit) {
            hasExit = true;
            AppInfo.showToast(getActivity(), text);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasExit = false;
                }
            }, 3 * 1000);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            } else if (context instanceof Service) {
                ((Service) context).stopSelf();
            }
            hasExit = false;
            EDJApp.getInstance().exit();
        }
    }
    /**
     * A logged-in user gets the message window first. The GPS prompt and relocation in
     * reModalState run only after that window reports no data or is closed. A logged-out user gets
     * them at once.
     */
    private void showModleLogic() {
    	messageWindowHelper = new MessageWindowHelper(getActivity(),dataChangedListener );
    	niftyDialogBuilder = messageWindowHelper.create();
    	if (CustomerManager.instance().isCustomerLogin()) {
    		messageWindowHelper.reqMessage();
    	}else {
    		reModalState();
		}
    	
    }
    
    /**
     * Both the no-data path and the close icon end in reModalState, so the GPS check follows the
     * message window exactly once per path.
     */
    BaseManager.DataChangedListener dataChangedListener = new BaseManager.DataChangedListener() {
		
		@Override
		public void noData() {
			Log.e(TAG, "show dialog nodata");
			messageWindowHelper.dismiss();
			reModalState();
		}
		
		@Override
		public void hasData(Order message) {
			messageWindowHelper.dialogShow();
			niftyDialogBuilder.setCloseIconClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageWindowHelper.dismiss();
					reModalState();
				}
			});
			
		}
	};
	
	private void checkVersion(LatLng latlng) {
		// The flag is set after the first call whether the request succeeds or not. The upgrade
		// check therefore runs at most once per activity instance.
		if (!isCheckedVersion) {
			UpgradeManager.checkAndNotify(getActivity(), latlng,new Action1<PromoteVersionInfo>() {

				@Override
				public void run(PromoteVersionInfo item) {
					// Any status other than dontUpgrade counts as a newer version, so the dialog
					// is shown.
					if (item.up_status != UpgradeManager.dontUpgrade) {// 立即升级，可选升级，
						AppInfo.isAppVersionNewest = false;
						UpgradeManager.showNewVersionDialog(item, getActivity());
					} else {
						AppInfo.isAppVersionNewest = true;
					}
				}
			});
		}
		isCheckedVersion = true;
	
		
	}
	
	private CheckVersionModalLisener checkVersionCallback = new CheckVersionModalLisener() {
		@Override
		public void onShow(LatLng latlng) {
			// While the message window is showing, the check is skipped without setting
			// isCheckedVersion, so a later onShow can still run it.
			if (!messageWindowHelper.isShowing()) {
				checkVersion(latlng);
			}
		}
		@Override
		public void onHiddle() {
		}
	};
	private void reModalState() {
		checkGpsOpened();
		if (mContent instanceof PassengerOrderFragment) {
			((PassengerOrderFragment)mContent).relocation();
		}
	}

}
