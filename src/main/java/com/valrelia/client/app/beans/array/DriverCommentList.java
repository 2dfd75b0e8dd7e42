/*
 * Holds a count and DriverComment entries in couponList, which starts empty, not null.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.comment.DriverComment;

import java.util.ArrayList;
import java.util.List;

public class DriverCommentList {
	// 评论总数
	public int total;
	// 评论列表
	public List<DriverComment> couponList = new ArrayList<DriverComment>();
}
