/*
 * Builds a modal dialog that holds a swipeable pager of message cards, each with a title, a
 * remotely loaded picture and a row of dot indicators. The constructor inflates the content layout
 * and attaches an empty ViewPager. reqMessage later fetches messages, keeps only those meant to
 * pop up that are neither read nor deleted, rebuilds the pages and dots, and reports hasData or
 * noData to the listener. create() must run before dialogShow() or isShowing(), because both use
 * the builder it sets. Tapping a card sends a mark-read request, and when the card's action is an
 * http link it opens PromotionActivity.
 */
package com.valrelia.client.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.promotion.PromotionActivity;
import com.valrelia.client.app.beans.MessageListBean;
import com.valrelia.client.app.beans.array.MessageList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.ImageLoaderUtil;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.view.niftydialog.NiftyDialogBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageWindowHelper {
	private static final String TAG = "MessageWindowHelper";

	NiftyDialogBuilder dialogBuilder;

	private View view;

	private LinearLayout pagerLayout;
	private ViewPager adViewPager;

	private List<View> pageViews;
	private boolean isContinue = true;
	private ImageView pointImageView;
	private ImageView[] imageViews;

	private AdPageAdapter adapter;

	/**
	 * Moves the pager to the page index carried in msg.what.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.home_ad_normal)
			.showImageOnFail(R.drawable.home_ad_normal)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.home_ad_normal)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE)
			.considerExifParams(true).build();

	List<com.valrelia.client.app.beans.message.Message> mData = new ArrayList<com.valrelia.client.app.beans.message.Message>();
	Context context;
	private BaseManager.DataChangedListener dataChangedListener;
	
	/**
	 * Request code for starting PromotionActivity from a tapped card, so the hosting activity can
	 * recognise the result in onActivityResult.
	 */
	public static final int Message_reqCode = 820;

	/**
	 * Views are inflated here, so the context must be able to inflate layouts. The pager starts
	 * with no adapter until a successful reqMessage supplies one.
	 */
	public MessageWindowHelper(Context context, BaseManager.DataChangedListener dataChangedListener) {
		this.context = context;
		this.dataChangedListener = dataChangedListener;
		initView();
	}

	/**
	 * The custom view is the content whose pager reqMessage fills, so the request may finish
	 * either before or after this call. dismiss is the only other method that checks dialogBuilder
	 * for null.
	 */
	public NiftyDialogBuilder create() {
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		dialogBuilder
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessage("This is a modal Dialog.").withMessageColor("#FFFFFF")
				.withIcon(context.getResources().getDrawable(R.drawable.icon_ad_close))
				.withButton1Text("OK").withButton2Text("Cancel").setCustomView(view, context);
		// Touches outside the dialog do not close it.
		dialogBuilder.isCancelableOnTouchOutside(false);
		return dialogBuilder;
	}

	public void dialogShow() {
		dialogBuilder.show();
	}

	public boolean isShowing() {
		return dialogBuilder.isShowing();
	}

	private void initView() {
		init();
		initViewPager();
	}

	private void init() {
		view = View.inflate(context, R.layout.nifty_message_content, null);
		pagerLayout = (LinearLayout) view.findViewById(R.id.view_pager_content);
	}

	private void initViewPager() {
		adViewPager = new ViewPager(context);
		pagerLayout.addView(adViewPager);
		// adapter is still null here; initPageAdapter replaces it once data arrives.
		adViewPager.setAdapter(adapter);
	};

	/**
	 * Pages must be built before the dots, because initCirclePoint sizes its dot array from
	 * pageViews.
	 */
	private void hasDataRefresh(final List<com.valrelia.client.app.beans.message.Message> data) {
		initPageAdapter(data);
		initCirclePoint();
		adViewPager.setOnPageChangeListener(new AdPageChangeListener());
	}

	// 只为需要弹出且状态不是2、3的消息创建页面
	private void initPageAdapter(final List<com.valrelia.client.app.beans.message.Message> data) {

		// A fresh list on each refresh, so pages from an earlier response go away along with the
		// old adapter.
		pageViews = new ArrayList<View>();
		int size = data.size();

		for (int i = 0; i < size; i++) {
			View v = View.inflate(context, R.layout.item_adview, null);
			final ImageView img_adView = (ImageView) v.findViewById(R.id.img_adView);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			com.valrelia.client.app.beans.message.Message message = data.get(i);
			String title = message.getTitle();
			tv_title.setText(title);
			final String url = message.getPicture();
			Short popu = message.getPopup();
			Short status = message.getStatus();
			// A page is made only when popup is nonzero and the status is neither read nor
			// deleted. For example, a message with popup 1 and read status is skipped, so page
			// positions need not match indices in data.
			if (popu != 0 && !(MessageListBean.MessageStatus_Read == status) && !(MessageListBean.MessageStatus_Delete == status)) {
				// This uses EDJApp.options, not this class's options field. The placeholder shows
				// on start, cancel and failure, and on completion the bitmap replaces it as the
				// background.
				ImageLoaderUtil.getImageLoader().loadImage(url, EDJApp.options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								img_adView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								img_adView.setBackgroundResource(R.drawable.pic_ad_loading);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								img_adView.setBackgroundResource(R.drawable.pic_ad_loading);

							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								img_adView.setBackgroundResource(R.drawable.pic_ad_loading);
							}
						});

				// The click handler reads the message back from this tag.
				v.setTag(message);
				pageViews.add(v);
			}

		}
		adapter = new AdPageAdapter(pageViews);
		adViewPager.setAdapter(adapter);

	}

	private void initCirclePoint() {
		ViewGroup group = (ViewGroup) view.findViewById(R.id.viewGroup);
		// Clearing first keeps a second refresh from adding dots after the old ones.
		group.removeAllViews();
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			pointImageView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins in LayoutParams are in pixels, so dots sit 20 px apart.
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			pointImageView.setLayoutParams(lp);
			imageViews[i] = pointImageView;
			// The first dot starts as dot_normal and the rest as dot_current, which is the same
			// marking onPageSelected gives when index 0 is selected.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.dot_normal);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.dot_current);
			}
			group.addView(imageViews[i]);
		}
		// With zero pages or one page the indicator row is hidden.
		group.setVisibility(pageViews.size() <= 1 ? View.GONE : View.VISIBLE);
	}

	// 填充ViewPager的适配器
	private final class AdPageAdapter extends PagerAdapter {
		private List<View> views = null;

		// 初始化View适配器
		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		// 从container中移除指定位置的视图
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		// 获得View的数量
		@Override
		public int getCount() {
			return views.size();
		}

		// 向container中添加一个视图
		@Override
		public Object instantiateItem(View container, int position) {
			// The same View instances are reused on every call. The view is also the key returned,
			// which isViewFromObject compares by identity.
			final View myView = views.get(position);
			((ViewPager) container).addView(myView, 0);
			myView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					com.valrelia.client.app.beans.message.Message message = (com.valrelia.client.app.beans.message.Message) myView.getTag();
					// The read request goes out on every tap, whatever the action.
					reqReadMessage(message.getId());
					String action = message.getAction();
					// Only non-empty actions starting with "http" open PromotionActivity, and the
					// cast requires the context to be an Activity.
					if (null != action && !"".equals(action) && action.startsWith("http")) {
						Intent intent = new Intent(context, PromotionActivity.class);
						intent.putExtra("title", message.getTitle());
						intent.putExtra("url", action);
						((Activity) context).startActivityForResult(intent, Message_reqCode);
					}

				}
			});
			return myView;
		}

		// 判断对象views和以前向用户提供的对象views是否是一样的。
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// 页面切换时更新小圆点
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Example with three dots and index 1: all three are set to dot_normal, then dots 0
			// and 2 become dot_current, so only dot 1 stays dot_normal.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setBackgroundResource(R.drawable.dot_normal);
				// 不是当前选中的page，其小圆点设置为未选中的状态
				if (index != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_current);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Before create() this does nothing.
	 */
	public void dismiss() {
		if (dialogBuilder != null) {
			isContinue = false;
			dialogBuilder.dismiss();
		}
	}

	/**
	 * The listener hears noData for a null or empty response, for a request error, or when
	 * filtering leaves no pages. It hears hasData with a null argument otherwise.
	 */
	public void reqMessage() {
		ApiObjectRequest<MessageList> apiRequest = RequestFactory.message
				.createQueryMessageListRequest(0, 10, 1, 1);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<MessageList>() {
			@Override
			public void onRequestSuccess(MessageList response) {
				if (response != null && response.messageList.size() > 0) {
					mData.clear();
					mData = response.messageList;
					hasDataRefresh(mData);
					// pageViews counts only the filtered messages, so a non-empty response can
					// still end in noData.
					if (pageViews.size() <= 0) {
						if (dataChangedListener != null) {
							dataChangedListener.noData();
						}
					} else {
						if (dataChangedListener != null) {
							dataChangedListener.hasData(null);
						}
					}
				} else {
					if (dataChangedListener != null) {
						dataChangedListener.noData();
					}
				}

			}

			@Override
			public void onRequestError(EDJError error) {
				if (dataChangedListener != null) {
					dataChangedListener.noData();
				}
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
	
	/**
	 * On success this broadcasts a message-read action restricted by BROADCAST_PERMISSION; both
	 * outcomes are only logged.
	 */
	private void reqReadMessage(long messageId){
		ApiJsonRequest apiRequest = RequestFactory.message.createReadMessageRequest(messageId);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

			@Override
			public void onRequestSuccess(JSONObject response) {
				Intent intent = new Intent();
				intent.setAction("com.valrelia.client.app.messageread");
				context.sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
				Logger.d(""+response);
			}

			@Override
			public void onRequestError(EDJError error) {
				Logger.d(""+error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
