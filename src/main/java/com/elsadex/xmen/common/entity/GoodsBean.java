package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String ownerId;
	private String username;
	private String userName;
	private String headerPath;
	private String content;
	private String title;
	private String priceRange;
	private String minPrice;
	private String sourceImage;
	private String freight;
	private String delivery;
	private String fromType;
	private String shareNumber;
	private String dateTime;
	private String introduce;
	private String labelContent;
	private String encodeLabel;
	private int type;
	private int isTop;
	private int isStick;
	private int isOnline;
	private int isFriend;
	private int isFans;
	private int shipType;
	private int totalStock;
	private int totalCount;
	private int hasMore;
	private float point;
	private float starNumber;
	private List<String> labelList;
	private List<ImageInfoBean> bigDataDTOs;
	private ImageInfoBean headerBigDataDTO;
	private ImageInfoBean accountBackgroundDTO;
	private List<RecommendInfoBean> listRecommend;
	private List<TagMessageBean> listTag;

	public String getId() {
		return id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getUsername() {
		return username;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeaderPath() {
		return headerPath;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public String getSourceImage() {
		return sourceImage;
	}

	public String getFreight() {
		return freight;
	}

	public String getDelivery() {
		return delivery;
	}

	public String getFromType() {
		return fromType;
	}

	public String getShareNumber() {
		return shareNumber;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getLabelContent() {
		return labelContent;
	}

	public String getEncodeLabel() {
		return encodeLabel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getIsStick() {
		return isStick;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getIsFans() {
		return isFans;
	}

	public int getShipType() {
		return shipType;
	}

	public int getTotalStock() {
		return totalStock;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getHasMore() {
		return hasMore;
	}

	public void setHasMore(int hasMore) {
		this.hasMore = hasMore;
	}

	public float getPoint() {
		return point;
	}

	public float getStarNumber() {
		return starNumber;
	}

	public List<String> getLabelList() {
		return labelList;
	}

	public List<ImageInfoBean> getBigDataDTOs() {
		return bigDataDTOs;
	}

	public ImageInfoBean getHeaderBigDataDTO() {
		return headerBigDataDTO;
	}

	public ImageInfoBean getAccountBackgroundDTO() {
		return accountBackgroundDTO;
	}

	public List<RecommendInfoBean> getListRecommend() {
		return listRecommend;
	}

	public void setListRecommend(List<RecommendInfoBean> listRecommend) {
		this.listRecommend = listRecommend;
	}

	public List<TagMessageBean> getListTag() {
		return listTag;
	}

	public void setListTag(List<TagMessageBean> listTag) {
		this.listTag = listTag;
	}

}
