package com.valrelia.client.app.activity;

import com.valrelia.client.app.activity.promotion.PromotionActivity;

/**
 * H5页面：显示 Bundle 里的 url，标题为 title（PromotionActivity 就读这两个键）
 */
public class WebViewActivity extends PromotionActivity {
}
