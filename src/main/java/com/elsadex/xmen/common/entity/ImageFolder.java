package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ImageFolder implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dir;
	private String firstImagePath;
	private String name;
	private int count;
	private HashMap<String, List<PostInfo>> map;

	public String getDir() {
		return dir;
	}

	/** The folder's path; its name is the path's last part. */
	public void setDir(String dir) {
		this.dir = dir;
		this.name = dir == null ? null : dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public HashMap<String, List<PostInfo>> getMap() {
		return map;
	}

	public void setMap(HashMap<String, List<PostInfo>> map) {
		this.map = map;
	}

}
