package com.valrelia.client.app.utils.croper;

/**
 * 裁剪参数
 */
public class CropParams {
}
