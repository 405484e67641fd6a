package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

public class ImageInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int width;
	private int height;
	private int size;
	private int imageStatus;
	private int tag;
	private String bucket;
	private String mimeType;
	private String uuid;
	private String path;
	private List<TagMessage> labelDTOs;
	private List<TagMessage> listTag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getImageStatus() {
		return imageStatus;
	}

	public void setImageStatus(int imageStatus) {
		this.imageStatus = imageStatus;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<TagMessage> getLabelDTOs() {
		return labelDTOs;
	}

	public List<TagMessage> getListTag() {
		return listTag;
	}

	public void setListTag(List<TagMessage> listTag) {
		this.listTag = listTag;
	}

}
