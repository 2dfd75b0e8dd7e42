package com.valrelia.client.app.utils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载回调，按需重写
 */
public abstract class ImageLoaderUtilListener extends SimpleImageLoadingListener {
}
