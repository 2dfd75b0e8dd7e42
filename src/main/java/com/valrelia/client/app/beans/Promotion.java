/*
 * Plain promotion record with text, picture and content URLs, and int status and target.
 */
package com.valrelia.client.app.beans;

public class Promotion {
	public String id;
	public String name;
	public String description;
	public String pictureUrl;
	public int status;
	public int target;
	public String contentUrl;
	public String deadTime;
}
