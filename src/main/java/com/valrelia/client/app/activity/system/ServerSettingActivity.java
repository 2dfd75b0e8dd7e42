/*
 * Lets the user switch among four server environments. initView makes this activity the listener
 * for the four rows and highlights in blue the row that matches AppConfig.currentContextMode. A
 * tap saves the chosen mode through AppConfig.saveContextMode, then closes the screen, logs the
 * customer out and broadcasts a login-changed action.
 */
package com.valrelia.client.app.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrelia.client.app.AppConfig;
import com.valrelia.client.app.AppConfig.ContextMode;
import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.manager.CustomerManager;

public class ServerSettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_serversetting);
		getTextTitle().setText("服务器设置");
	}

	@Override
	protected void initView() {
		// Each row gets the listener, and only the row matching the current mode is recolored; the
		// others keep their layout background.
		findViewById(R.id.layout_serversetting_test).setOnClickListener(this);
		if (AppConfig.currentContextMode == ContextMode.TEST) {
			findViewById(R.id.layout_serversetting_test).setBackgroundColor(getResources().getColor(R.color.blue));
		}

		findViewById(R.id.layout_serversetting_online).setOnClickListener(this);
		if (AppConfig.currentContextMode == ContextMode.ONLINE) {
			findViewById(R.id.layout_serversetting_online).setBackgroundColor(getResources().getColor(R.color.blue));
		}

		findViewById(R.id.layout_serversetting_prerelease).setOnClickListener(this);
		if (AppConfig.currentContextMode == ContextMode.PRE_ONLINE) {
			findViewById(R.id.layout_serversetting_prerelease).setBackgroundColor(getResources().getColor(R.color.blue));
		}

		findViewById(R.id.layout_serversetting_develop).setOnClickListener(this);
		if (AppConfig.currentContextMode == ContextMode.DEVELOP) {
			findViewById(R.id.layout_serversetting_develop).setBackgroundColor(getResources().getColor(R.color.blue));
		}
	}

	@Override
	public void onClick(View view) {
		// After the switch, every click reaches the finish, logout and broadcast below, whichever
		// row was tapped.
		switch (view.getId()) {
			case R.id.layout_serversetting_test: {
				AppConfig.saveContextMode(ContextMode.TEST.value());
				break;
			}
			case R.id.layout_serversetting_online: {
				AppConfig.saveContextMode(ContextMode.ONLINE.value());
				break;
			}
			case R.id.layout_serversetting_prerelease: {
				AppConfig.saveContextMode(ContextMode.PRE_ONLINE.value());
				break;
			}
			case R.id.layout_serversetting_develop: {
				AppConfig.saveContextMode(ContextMode.DEVELOP.value());
				break;
			}
		}

		// switching servers logs the user out and notifies listeners of the login change
		finish();
		CustomerManager.instance().logout();
		Intent intent = new Intent("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED");
		// Only receivers that hold AppConstant.BROADCAST_PERMISSION get this broadcast.
		EDJApp.getInstance().sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
	}
}
