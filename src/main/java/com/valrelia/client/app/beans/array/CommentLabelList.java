/*
 * Holds a count and a CommentLabel list, which starts empty rather than null.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.comment.CommentLabel;

import java.util.ArrayList;
import java.util.List;

public class CommentLabelList {
	// 标签总数
	public int total;
	// 标签列表
	public List<CommentLabel> labelList = new ArrayList<CommentLabel>();
}
