/*
 * Holds one comment's name, content, headUrl and time as public strings, with no logic.
 */
package com.valrelia.client.app.beans;

/***
 * 评论的基本信息
 * 
 *
 */
public class CommentInfo {

	public String name;
	
	public String content;
	
	public String headUrl;
	
	public String time;
	

}
