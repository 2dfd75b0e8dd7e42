/*
 * Loads the hello-jni native library when the class is first initialized, then exposes signkey as
 * a static native call returning a String.
 */
package com.valrelia.client.app.model;

public class NativeClass {
	static {
		System.loadLibrary("hello-jni");
	}
	 
	//如果要用Native方法，则需要写一个定义本地方法的文件
	public native static String signkey();
}
