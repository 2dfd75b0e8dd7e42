/*
 * Serializable version record: is_force is 0 or 1, up_status runs 0–3 and starts at 0, and desc
 * holds the text lines.
 */
package com.valrelia.client.app.beans;

import java.io.Serializable;
import java.util.List;

public class PromoteVersionInfo implements Serializable {
	public String forbiddenVersion;

	public String latestVersion;
	
	public int is_force;//0.非强制 1.强制
	
	public int up_status = 0;//0.默认无更新 1.更新中 2.完成 3.下载失败
	
	public List<String> desc;
	
	public String packageUrl;
}
