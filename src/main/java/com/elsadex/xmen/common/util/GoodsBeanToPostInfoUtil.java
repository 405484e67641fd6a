/*
 * Converts server-side goods records into the post model used for display, one record at a time or
 * a whole list. goodsToPostInfo copies each field, turning null or literal "null" ids, freight and
 * share counts into "0" before parsing them to numbers. It flattens the label list into a single
 * tag string and rewrites each image's raw label records into tag objects through getListTag.
 * listGoodsToListPost simply applies goodsToPostInfo to every element.
 */
package com.elsadex.xmen.common.util;

import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 返回的GoodsBeans的类
 * 
 */
public class GoodsBeanToPostInfoUtil {

	/** 根据GoodsBeans返回PostInfo类 */
	public static PostInfo goodsToPostInfo(GoodsBean info) {

		// A PostInfo is returned even when info is null, so callers get an empty object instead of
		// null.
		PostInfo post = new PostInfo();

		if (info != null) {
			String id = info.getId();
			String customerId = info.getOwnerId();

			/** 名字 */
			String name = info.getUsername();
			/** 头像路径 */
			String headerPath = info.getHeaderPath();
			/** 主贴内容 */
			String posterContent = info.getContent();

			/** 价格范围 */
			String priceRange = info.getPriceRange();

			/** 来源图片（分享贴使用） */
			String sourceImageUrl = info.getSourceImage();
			/** 运费 */
			String freight = info.getFreight();
			/** 配送 */
			String delivery = info.getDelivery();
			/** 心悦老贴或者外来帖 */
			String fromType = info.getFromType();

			/** 帖子或者今日好货（有无标签） */
			int postOrGood = info.getType();

			/** 贴子标题 */
			String posterTitle = info.getTitle();

			/** 转发数 */
			String shareNumber = info.getShareNumber();

			/** 默认数 */
			float defaultNumber = info.getPoint();

			/** 发帖时间 */
			String postTime = info.getDateTime();

			/** 置顶贴 */
			int isTop = info.getIsStick();
			/** 名字 */
			String nameLong = info.getUserName();
			/** 标签集合 */
			List<String> listLable = info.getLabelList();
			/** 图片集合 */
			List<ImageInfoBean> listImage = info.getBigDataDTOs();
			int shipType = info.getShipType();

			// A missing id, or the text "null", becomes "0" so parseInt below succeeds; any other
			// non-numeric text still makes parseInt throw NumberFormatException out of this
			// method.
			if (id == null || id.equals(null) || id.equals("null")) {
				id = "0";
			}
			if (customerId == null || customerId.equals(null)
					|| customerId.equals("null")) {
				customerId = "0";
			}
			post.setPosterId(Integer.parseInt(id));
			post.setCustomerId(Integer.parseInt(customerId));
			post.setUserName(nameLong);
			post.setHeaderPath(headerPath);
			post.setPosterContent(posterContent);
			post.setPrice(priceRange);
			post.setSourceImage(sourceImageUrl);
			if (freight == null || freight.equals(null)
					|| freight.equals("null")) {
				freight = "0";
			}
			post.setFreight(Double.parseDouble(freight));
			post.setDelivery(delivery);
			post.setPosterFrom(fromType);
			post.setPostOrGood(postOrGood);
			post.setPostTitle(posterTitle);
			post.setShipType(shipType);
			if (shareNumber == null || shareNumber.equals(null)
					|| shareNumber.equals("null")) {
				shareNumber = "0";
			}
			post.setShareNumber(Integer.parseInt(shareNumber));

			post.setPosterTime(postTime);

			// The float point value becomes text by concatenation, so 4.5f gives "4.5" and 3f
			// gives "3.0".
			post.setStarNumber(defaultNumber + "");
			post.setIsStick(isTop);

			// Tag is a flag: 0 when there are no labels, 1 otherwise, and tag content is only set
			// in the second case.
			if (listLable == null || listLable.size() == 0) {
				post.setTag(0);
			} else {
				post.setTag(1);
				StringBuffer sb = new StringBuffer();
				int length = listLable.size();
				for (int i = 0; i < length; i++) {
					// Every label is followed by two spaces, so ["a", "b"] becomes "a  b  " with a
					// trailing gap.
					sb.append(listLable.get(i) + "  ");
				}
				post.setTagContent(sb.toString());
			}

			post.setListImageInfoBean(listImage);
			// Each image's raw label records are replaced with TagMessage objects built by
			// getListTag; images are updated in place on the list handed to the post above.
			if (listImage != null) {
				int lengthLabel = listImage.size();
				for (int j = 0; j < lengthLabel; j++) {
					List<TagMessage> listTag = listImage.get(j).getLabelDTOs();
					listImage.get(j).setListTag(getListTag(listTag));
				}
			}

		}
		return post;
	}

	/** 获得从服务器加载的tag */
	private static List<TagMessage> getListTag(List<TagMessage> listTag) {
		// Always returns a new list, empty when the input is null, so setListTag never receives
		// null.
		List<TagMessage> list = new ArrayList<TagMessage>();
		if (listTag != null) {
			int length = listTag.size();
			for (int i = 0; i < length; i++) {
				TagMessage tag = new TagMessage();
				String content = listTag.get(i).getLabelContent();
				// The source record's width and height fields are read as the tag's x and y
				// position.
				String x = listTag.get(i).getWidth();
				String y = listTag.get(i).getHeight();
				tag.setContent(content);
				tag.setX(x);
				tag.setY(y);
				list.add(tag);
			}
		}
		return list;
	}

	/** 将List中的GoodsBeans. */
	public static List<PostInfo> listGoodsToListPost(List<GoodsBean> list) {
		// Output keeps input order and size; a null element yields an empty PostInfo rather than
		// being skipped, and a null list yields an empty list.
		List<PostInfo> listPost = new ArrayList<PostInfo>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				listPost.add(goodsToPostInfo(list.get(i)));
			}
		}
		return listPost;
	}

}
