package com.elsadex.xmen.common.entity;

public class Message {
	private int icon;
	private String message;
	private String set;

	/**
	 * No setters exist, so fields are fixed at construction. This form leaves icon 0 and both
	 * strings null.
	 */
	public Message() {
	}

	public Message(int icon, String msg) {
		this.icon = icon;
		this.message = msg;
	}

	public Message(int icon, String msg, String set) {
		this.icon = icon;
		this.message = msg;
		this.set = set;
	}

	public int getIcon() {
		return icon;
	}

	public String getMessage() {
		return message;
	}

	public String getSet() {
		return set;
	}
}
