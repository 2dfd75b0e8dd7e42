/*
 * Carries one mutable string, content, set when the event is built.
 */
package com.valrelia.client.app.utils.actions;

public class SelectEvent {

	 public String content;

	public SelectEvent(String content) {
		super();
		this.content = content;
	}
}
