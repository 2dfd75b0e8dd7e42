/*
 * Chooses the API host from a server environment kept in a private shared-preferences file. EDJApp
 * calls loadContextMode at startup to fill the static currentContextMode, which falls back to
 * ONLINE when nothing is stored. saveContextMode writes a new number and reloads it. getApiHostUrl
 * reads the static mode on every call, so a switch applies to the next host lookup without a
 * restart. Instances only hold a Context for reading string resources.
 */
package com.valrelia.client.app;

import android.content.Context;

import com.valrelia.client.app.common.app.IAppConfig;

/**
 * 应用配置：按服务器环境选择接口地址
 */
public class AppConfig implements IAppConfig {

    private static final String CONFIG_CACHE = "app_config_cache";
    private static final String CONTEXT_MODE_KEY = "context_mode";

    /**
     * Each environment carries the integer stored in preferences. value() is what loadContextMode
     * matches against, so the numbers must stay unique, and renumbering them changes what saved
     * choices mean.
     */
    public enum ContextMode {
        TEST(0), ONLINE(1), PRE_ONLINE(2), DEVELOP(3);

        private final int mValue;

        ContextMode(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    /**
     * Process-wide and mutable. It starts at ONLINE and keeps that value until loadContextMode
     * finds a stored number that matches a mode.
     */
    public static ContextMode currentContextMode = ContextMode.ONLINE;

    private Context mContext;

    public AppConfig(Context ctx) {
        mContext = ctx;
    }

    /**
     * 读取保存的服务器环境
     */
    public static void loadContextMode(Context ctx) {
        // A missing key yields ONLINE's value 1, so a fresh install behaves as ONLINE.
        int value = ctx.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE)
                .getInt(CONTEXT_MODE_KEY, ContextMode.ONLINE.value());
        // Linear match on the stored number. A stored 2 selects PRE_ONLINE, while an unknown
        // number such as 7 matches nothing and leaves currentContextMode as it was.
        for (ContextMode mode : ContextMode.values()) {
            if (mode.value() == value) {
                currentContextMode = mode;
            }
        }
    }

    /**
     * 保存服务器环境并立即生效
     */
    public static void saveContextMode(int value) {
        // commit writes synchronously before the reload below reads the same preferences, so the
        // new mode is current at once. An unmatched number is saved but leaves the mode unchanged.
        EDJApp.getInstance().getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE).edit()
                .putInt(CONTEXT_MODE_KEY, value).commit();
        loadContextMode(EDJApp.getInstance());
    }

    @Override
    public String getApiHostUrl() {
        // DEVELOP has no case of its own and falls to the default host string.
        switch (currentContextMode) {
            case TEST:
                return mContext.getString(R.string.api_host_url_test);
            case ONLINE:
                return mContext.getString(R.string.api_host_url_online);
            case PRE_ONLINE:
                return mContext.getString(R.string.api_host_url_prerelease);
            default:
                return mContext.getString(R.string.api_host_url);
        }
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getSecureKey() {
        return null;
    }

    @Override
    public String getAppVersion() {
        return AppInfo.getAppVersion();
    }

    @Override
    public int getHttpTimeout() {
        return 20000;
    }
}
