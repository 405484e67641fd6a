package com.elsadex.xmen.common.entity;

import java.util.List;

public class ImageBucket {
	  /**
	   * count starts at 0 and is not derived from imageList, so both must be updated together.
	   */
	  public int count = 0;
	  public String bucketName;
	  public List<ImageItem> imageList;
}
