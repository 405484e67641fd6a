package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import org.json.JSONObject;

import android.widget.EditText;

public class ViewEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int tag;
	private String value;
	private EditText editText;
	private JSONObject jsonObject;
	private PostInfo postInfo;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public PostInfo getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(PostInfo postInfo) {
		this.postInfo = postInfo;
	}

}
