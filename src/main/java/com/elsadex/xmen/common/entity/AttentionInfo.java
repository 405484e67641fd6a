package com.elsadex.xmen.common.entity;

import java.io.Serializable;

/**
 * AttentionService hands its callers a List of GoodsBean. UserMainActivity casts it to a List of
 * this class and reads only its size, so no member is needed.
 */
public class AttentionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
