package com.elsadex.xmen.common.util;

import java.util.ArrayList;
import java.util.List;

import com.elsadex.xmen.common.entity.PostInfo;

/**
 * 删除或拉黑后重新生成帖子列表
 */
public class GetJsonArrayUtil {
	private static GetJsonArrayUtil instance;

	private GetJsonArrayUtil() {
	}

	public static synchronized GetJsonArrayUtil getInstance() {
		if (instance == null) {
			instance = new GetJsonArrayUtil();
		}
		return instance;
	}

	/**
	 * Returns a new list, never null. Type 0 leaves out the post at index newAdd; type 1 leaves out
	 * every post whose customerId is newAdd. The list passed in is not changed.
	 */
	public List<PostInfo> getJsonListPost(int newAdd, List<PostInfo> list, int type) {
		List<PostInfo> result = new ArrayList<PostInfo>();
		if (list == null) {
			return result;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			PostInfo postInfo = list.get(i);
			if (type == 0 && i == newAdd) {
				continue;
			}
			if (type == 1 && postInfo != null && postInfo.getCustomerId() == newAdd) {
				continue;
			}
			result.add(postInfo);
		}
		return result;
	}
}
