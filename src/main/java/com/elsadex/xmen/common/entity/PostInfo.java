/*
 * Holds one post or goods record in a mutable bean that implements Serializable. It carries
 * poster, pricing, order, logistics, coupon, image, tag, address and shipping data. Two
 * constructors fill a core set of poster fields, and everything else is set through the setters
 * afterwards. Fields left unset keep Java defaults (0, 0.0 or null), except rightNumber and
 * rightType, which start as "0", and userAccept, which starts as a fresh UserAccept. Lists and
 * nested beans are stored and returned by reference, and listPost lets one record carry others of
 * the same type.
 */
package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Because it is Serializable, every non-null field value written by ObjectOutputStream must itself
 * be serializable, including the nested beans and the elements of each list and of the map, or the
 * write fails with NotSerializableException.
 */
public class PostInfo implements Serializable{

	/**
	 * Keeping this at 1L lets serialized data read back after field edits; changing it makes
	 * earlier serialized instances fail to read with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Separate from posterId; neither constructor sets it, so it stays 0 until setId is called.
	 */
	private int id;
	private int posterId;
	private int customerId;
	private String userName;
	private String headerPath;
	/**
	 * Reached only through setTime and getTime; neither constructor fills it, unlike posterTime.
	 */
	private String time;
	private String posterTime;
	private int posterType;
	private String posterContent;
	//金额
	private String price;
	/**
	 * A double, unlike the String price above, so arithmetic can use it directly while price must
	 * be parsed first; nothing in this class keeps the two in step.
	 */
	private double priceTotal;

	private int fristPid;
	private int posterLength;
	private int shareNumber;
	private int takeSize;
	// 源图片url
	private String sourceImage;
	// 权益总数
	private String rightNumber = "0";
	/**
	 * Like rightNumber above, starts as the text "0" rather than null, so both read "0" on a new
	 * instance until a setter replaces them; passing null to either setter brings back null.
	 */
	private String rightType = "0";
	private int tag;
	// 是否关注
	private int isAttention;
	private int flag;
	private String posterStatus;
	private String posterFrom;
	// 关注，粉丝数，关注数
	private int attentionNumber;
	private int fanNumber;
	/**
	 * Text, while the neighbouring attentionNumber and fanNumber are ints, so code that shows or
	 * adds these must treat the types differently.
	 */
	private String starNumber;
	private int notReadNumber;
	// 购物车数量
	private int goodsNumber;
	private int postOrGood;
	// 购物车ID
	private int carsId;
	// 订单详情ID
	private int detailId;
	// 订单是否删除
	private int isDelete;
	private String delivery;
	// 是否已读关注
	private int noReadAttenion;
	// 是否已下架
	private int isRemove;
	// 是否已售罄
	private int isSellOut;
	// 订单用户买家ID
	private int buyId;
	// 买家头像地址
	private String buyHeaderPath;
	// 买家昵称
	private String buyUserName;
	/**
	 * Kept as text like price and oldPrice; any numeric comparison between them must parse each
	 * value first.
	 */
	private String minPrice;
	private String oldPrice;
	// 优惠券
	private CouponsInfo couponsInfo;
	private int status;
	// 运费
	private double freight;
	/**
	 * A list of this same type, so one PostInfo can nest others; Java serialization writes the
	 * nested objects too, and a list that refers back to this instance is written as a
	 * back-reference rather than looping.
	 */
	private List<PostInfo> listPost;
	private String orderId;
	private int orderPersonId;
	private String account;
	// 订单地址
	private String orderAddress;
	// 订单联系人
	private String orderUserName;
	// 订单电话号码
	private String orderPhone;
	private String note;
	// 物流公司
	private String logisticsCompany;
	// 快递单号
	private String logisticsNumber;
	// 规格名称
	private String speciName;
	// 支付宝账号
	private String alipay;
	// 卖家名称
	private String sellUserName;
	private String address;
	// 订单编号
	private String orderNumber;
	// 是否置顶
	private int isStick;
	private List<ImageTagEntity> listImage;
	// 文章小图标签名
	private String tagContent;
	private int fromWeb;
	private String couponsNumber;
	private String couponsContent;
	private String postTitle;
	// 商品信息
	private String content;
	private int picOrLink;
	private int goodsStatus;
	private int isFocuse;
	private int cursorPoint;
	// 商品列表
	private List<GoodInfo> listGood;
	// 文本大图标签
	private List<TagMessage> listTag;
	// 跳转图片
	private String filePath;
	private String orderCreateTime;
	/**
	 * Declared as HashMap rather than Map, so setMap accepts only a HashMap or subclass; each key
	 * maps to its own list of TagMessage.
	 */
	private HashMap<String, List<TagMessage>> map;
	// 图片列表信息
	private List<ImageInfoBean> listImageInfoBean;
	private ImageInfoBean imageInfoBean;
	// 推荐地址列表
	private List<AddressInfoBean> listGroup;
	// 地址列表
	private List<List<AddressInfoBean>> listChild;
	private List<ShippingInfoBean> listShipping;
	// 运费方式
	private int shipType;
	// 背景图
	private ImageInfoBean headerBigDataDTO;
	// 发货时间
	private String sendTime;
	/**
	 * Created once per instance, so getUserAccept returns a non-null object on any new PostInfo
	 * unless setUserAccept is given null; because it is always present, UserAccept must be
	 * serializable for this class to serialize.
	 */
	private UserAccept userAccept=new UserAccept();
	
	/**
	 * Copies thirteen poster fields straight from the arguments; id, time, posterFrom and every
	 * order, logistics and list field stay at their defaults.
	 */
	public PostInfo(int posterId, int customerId, String userName, String headerPath, String posterTime,
			int posterType, String posterContent, String price, int fristPid, int posterLength, int shareNumber,
			int takeSize, String sourceImage) {
		super();
		this.posterId = posterId;
		this.customerId = customerId;
		this.userName = userName;
		this.headerPath = headerPath;
		this.posterTime = posterTime;
		this.posterType = posterType;
		this.posterContent = posterContent;
		this.price = price;
		this.fristPid = fristPid;
		this.posterLength = posterLength;
		this.shareNumber = shareNumber;
		this.takeSize = takeSize;
		this.sourceImage = sourceImage;
	}

	/**
	 * Copies ten fields, including posterFrom, but leaves posterTime at null and posterType,
	 * shareNumber and takeSize at 0, so code that reads those after this constructor must set them
	 * first.
	 */
	public PostInfo(int posterId, int customerId, String userName, String headerPath, String posterContent,
			String price, int fristPid, int posterLength, String sourceImage, String posterFrom) {
		super();
		this.posterId = posterId;
		this.customerId = customerId;
		this.userName = userName;
		this.headerPath = headerPath;
		this.posterContent = posterContent;
		this.price = price;
		this.fristPid = fristPid;
		this.posterLength = posterLength;
		this.sourceImage = sourceImage;
		this.posterFrom = posterFrom;
	}

	/**
	 * For code that fills the bean only through setters; Java deserialization does not call it,
	 * since it runs only the no-argument constructor of the nearest non-serializable superclass,
	 * here Object.
	 */
	public PostInfo() {
		super();
	}

	/**
	 * Returns the stored object itself, not a copy, so changes made through it show up in this
	 * PostInfo.
	 */
	public UserAccept getUserAccept() {
		return userAccept;
	}

	public void setUserAccept(UserAccept userAccept) {
		this.userAccept = userAccept;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}

	public String getSourceImage() {
		return sourceImage;
	}

	public void setSourceImage(String sourceImage) {
		this.sourceImage = sourceImage;
	}

	/**
	 * Backed by the contentInfo field declared just below, which starts as null.
	 */
	public List<ContentInfo> getContentInfo() {
		return contentInfo;
	}

	public void setContentInfo(List<ContentInfo> contentInfo) {
		this.contentInfo = contentInfo;
	}

	/**
	 * Declared among the methods rather than with the other fields; its placement changes neither
	 * its behavior nor its default of null.
	 */
	private List<ContentInfo> contentInfo;
	
	public int getTakeSize() {
		return takeSize;
	}

	public void setTakeSize(int takeSize) {
		this.takeSize = takeSize;
	}

	/**
	 * Returns "0" on a fresh instance because of the field initializer, not null.
	 */
	public String getRightNumber() {
		return rightNumber;
	}

	public void setRightNumber(String rightNumber) {
		this.rightNumber = rightNumber;
	}

	public String getRightType() {
		return rightType;
	}

	public void setRightType(String rightType) {
		this.rightType = rightType;
	}

	public int getPosterId() {
		return posterId;
	}

	public void setPosterId(int posterId) {
		this.posterId = posterId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeaderPath() {
		return headerPath;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public String getPosterTime() {
		return posterTime;
	}

	public void setPosterTime(String posterTime) {
		this.posterTime = posterTime;
	}

	public int getPosterType() {
		return posterType;
	}

	public void setPosterType(int posterType) {
		this.posterType = posterType;
	}

	public String getPosterContent() {
		return posterContent;
	}

	public void setPosterContent(String posterContent) {
		this.posterContent = posterContent;
	}

	/**
	 * Returns the text as stored with no format enforced; parsing it with Double.parseDouble is up
	 * to the caller and throws NumberFormatException on text that is not a number.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getFristPid() {
		return fristPid;
	}

	public void setFristPid(int fristPid) {
		this.fristPid = fristPid;
	}

	public int getPosterLength() {
		return posterLength;
	}

	public void setPosterLength(int posterLength) {
		this.posterLength = posterLength;
	}

	public int getShareNumber() {
		return shareNumber;
	}

	public void setShareNumber(int shareNumber) {
		this.shareNumber = shareNumber;
	}

	public String getPosterStatus() {
		return posterStatus;
	}

	public void setPosterStatus(String posterStatus) {
		this.posterStatus = posterStatus;
	}

	public String getOrderUserName() {
		return orderUserName;
	}

	public void setOrderUserName(String orderUserName) {
		this.orderUserName = orderUserName;
	}

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderPersonId() {
		return orderPersonId;
	}

	public void setOrderPersonId(int orderPersonId) {
		this.orderPersonId = orderPersonId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPosterFrom() {
		return posterFrom;
	}

	public void setPosterFrom(String posterFrom) {
		this.posterFrom = posterFrom;
	}

	public int getAttentionNumber() {
		return attentionNumber;
	}

	public void setAttentionNumber(int attentionNumber) {
		this.attentionNumber = attentionNumber;
	}

	public int getFanNumber() {
		return fanNumber;
	}

	public void setFanNumber(int fanNumber) {
		this.fanNumber = fanNumber;
	}

	public String getStarNumber() {
		return starNumber;
	}

	public void setStarNumber(String starNumber) {
		this.starNumber = starNumber;
	}

	public int getNotReadNumber() {
		return notReadNumber;
	}

	public void setNotReadNumber(int notReadNumber) {
		this.notReadNumber = notReadNumber;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getTagContent() {
		return tagContent;
	}

	public void setTagContent(String tagContent) {
		this.tagContent = tagContent;
	}

	public int getNoReadAttenion() {
		return noReadAttenion;
	}

	public void setNoReadAttenion(int noReadAttenion) {
		this.noReadAttenion = noReadAttenion;
	}

	public int getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(int goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public int getCarsId() {
		return carsId;
	}

	public void setCarsId(int carsId) {
		this.carsId = carsId;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	/**
	 * Returns 0.0 unless setFreight was called, since the field has no initializer and neither
	 * constructor sets it.
	 */
	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	/**
	 * Returns null until setListPost is called, so callers that iterate it must check for null
	 * first.
	 */
	public List<PostInfo> getListPost() {
		return listPost;
	}

	public void setListPost(List<PostInfo> listPost) {
		this.listPost = listPost;
	}

	/**
	 * Backed by listAddress, which is declared further down among the shipping accessors; null
	 * until set.
	 */
	public List<ManagerAddressItem> getListAddress() {
		return listAddress;
	}

	public void setListAddress(List<ManagerAddressItem> listAddress) {
		this.listAddress = listAddress;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getGoodsStatus() {
		return goodsStatus;
	}

	public void setGoodsStatus(int goodsStatus) {
		this.goodsStatus = goodsStatus;
	}

	/**
	 * Reads 0.0 on any new instance; neither constructor sets it even though both take a price.
	 */
	public double getPriceTotal() {
		return priceTotal;
	}

	public void setPriceTotal(double priceTotal) {
		this.priceTotal = priceTotal;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getLogisticsCompany() {
		return logisticsCompany;
	}

	public void setLogisticsCompany(String logisticsCompany) {
		this.logisticsCompany = logisticsCompany;
	}

	public String getLogisticsNumber() {
		return logisticsNumber;
	}

	public void setLogisticsNumber(String logisticsNumber) {
		this.logisticsNumber = logisticsNumber;
	}

	public int getPostOrGood() {
		return postOrGood;
	}

	public void setPostOrGood(int postOrGood) {
		this.postOrGood = postOrGood;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getCouponsNumber() {
		return couponsNumber;
	}

	public void setCouponsNumber(String couponsNumber) {
		this.couponsNumber = couponsNumber;
	}

	public String getCouponsContent() {
		return couponsContent;
	}

	public void setCouponsContent(String couponsContent) {
		this.couponsContent = couponsContent;
	}

	public int getFromWeb() {
		return fromWeb;
	}

	public void setFromWeb(int fromWeb) {
		this.fromWeb = fromWeb;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public List<ImageTagEntity> getListImage() {
		return listImage;
	}

	public void setListImage(List<ImageTagEntity> listImage) {
		this.listImage = listImage;
	}

	public List<TagMessage> getListTag() {
		return listTag;
	}

	public void setListTag(List<TagMessage> listTag) {
		this.listTag = listTag;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getSellUserName() {
		return sellUserName;
	}

	public void setSellUserName(String sellUserName) {
		this.sellUserName = sellUserName;
	}

	/**
	 * Returns the stored HashMap itself; looking up a key that is absent yields null from get, not
	 * an empty list.
	 */
	public HashMap<String, List<TagMessage>> getMap() {
		return map;
	}

	public void setMap(HashMap<String, List<TagMessage>> map) {
		this.map = map;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPicOrLink() {
		return picOrLink;
	}

	public void setPicOrLink(int picOrLink) {
		this.picOrLink = picOrLink;
	}

	public int getIsFocuse() {
		return isFocuse;
	}

	public void setIsFocuse(int isFocuse) {
		this.isFocuse = isFocuse;
	}

	public int getCursorPoint() {
		return cursorPoint;
	}

	public void setCursorPoint(int cursorPoint) {
		this.cursorPoint = cursorPoint;
	}

	public int getIsRemove() {
		return isRemove;
	}

	public void setIsRemove(int isRemove) {
		this.isRemove = isRemove;
	}

	public int getIsSellOut() {
		return isSellOut;
	}

	public void setIsSellOut(int isSellOut) {
		this.isSellOut = isSellOut;
	}

	/**
	 * Null until setListGood is called; the list is kept by reference, not copied.
	 */
	public List<GoodInfo> getListGood() {
		return listGood;
	}

	public void setListGood(List<GoodInfo> listGood) {
		this.listGood = listGood;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getSpeciName() {
		return speciName;
	}

	public void setSpeciName(String speciName) {
		this.speciName = speciName;
	}

	public int getDetailId() {
		return detailId;
	}

	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}

	public int getBuyId() {
		return buyId;
	}

	public void setBuyId(int buyId) {
		this.buyId = buyId;
	}

	public String getBuyHeaderPath() {
		return buyHeaderPath;
	}

	public void setBuyHeaderPath(String buyHeaderPath) {
		this.buyHeaderPath = buyHeaderPath;
	}

	public String getBuyUserName() {
		return buyUserName;
	}

	public void setBuyUserName(String buyUserName) {
		this.buyUserName = buyUserName;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	/**
	 * Null until set; serialization skips a null value, but a non-null CouponsInfo must be
	 * serializable.
	 */
	public CouponsInfo getCouponsInfo() {
		return couponsInfo;
	}

	public void setCouponsInfo(CouponsInfo couponsInfo) {
		this.couponsInfo = couponsInfo;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public int getIsStick() {
		return isStick;
	}

	public void setIsStick(int isStick) {
		this.isStick = isStick;
	}

	public List<ImageInfoBean> getListImageInfoBean() {
		return listImageInfoBean;
	}

	public void setListImageInfoBean(List<ImageInfoBean> listImageInfoBean) {
		this.listImageInfoBean = listImageInfoBean;
	}

	public ImageInfoBean getImageInfoBean() {
		return imageInfoBean;
	}

	public void setImageInfoBean(ImageInfoBean imageInfoBean) {
		this.imageInfoBean = imageInfoBean;
	}

	public List<AddressInfoBean> getListGroup() {
		return listGroup;
	}

	public void setListGroup(List<AddressInfoBean> listGroup) {
		this.listGroup = listGroup;
	}

	/**
	 * Neither the outer list nor its inner lists are copied, so edits to any of them through the
	 * returned reference change this object's data.
	 */
	public List<List<AddressInfoBean>> getListChild() {
		return listChild;
	}

	public void setListChild(List<List<AddressInfoBean>> listChild) {
		this.listChild = listChild;
	}

	/**
	 * Placed here among the methods; like the other list fields, it starts as null.
	 */
	private List<ManagerAddressItem> listAddress;

	public int getShipType() {
		return shipType;
	}

	public void setShipType(int shipType) {
		this.shipType = shipType;
	}

	public List<ShippingInfoBean> getListShipping() {
		return listShipping;
	}

	public void setListShipping(List<ShippingInfoBean> listShipping) {
		this.listShipping = listShipping;
	}

	/**
	 * Same type as imageInfoBean but a separate field; setting one leaves the other unchanged.
	 */
	public ImageInfoBean getHeaderBigDataDTO() {
		return headerBigDataDTO;
	}

	public void setHeaderBigDataDTO(ImageInfoBean headerBigDataDTO) {
		this.headerBigDataDTO = headerBigDataDTO;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * Writes time, which is distinct from posterTime, sendTime and orderCreateTime; each of those
	 * has its own setter.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Returns 0 on instances built by either constructor, since neither of them sets id.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
