package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class ImageTagEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
