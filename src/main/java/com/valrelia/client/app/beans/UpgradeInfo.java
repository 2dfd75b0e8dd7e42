/*
 * Plain upgrade record: a new version, a download URL and two boolean flags.
 */
package com.valrelia.client.app.beans;

public class UpgradeInfo {

	public String newVersion;
	public String downloadUrl;
	public boolean isForced;
	public boolean upgrade;
}
