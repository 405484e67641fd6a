/*
 * Shows a list of GoodsBean items as rows of a ListView-style adapter, each with the owner name,
 * text, rating, price, a sold-out marker, clickable tags and up to three pictures. The constructor
 * measures the screen once and builds every picture size and LayoutParams set, and getView then
 * picks one set by picture count for each row. Rows are recycled through a ViewHolder, so getView
 * first resets the shared views before filling them. Clicking a row opens DetailActivity, clicking
 * a tag opens SearchActivity, and the removal text, when setIsOwnPager leaves it on, hands the
 * item to DialogUtil together with this adapter.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.GoodsBeanToPostInfoUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.SearchActivity;

import java.util.List;

public class ShelvesGoodsAdapter extends BaseAdapter {

	/**
	 * Both margins are in dp: the constructor multiplies them by the screen density, with +0.5 for
	 * rounding, before most uses.
	 */
	private static int MARGIN_TOP = 10;
	private static int MARGIN_LEFT = 18;
	/**
	 * The caller's list reference is kept as is, so changes made to it by the caller show on the
	 * next redraw.
	 */
	private List<GoodsBean> list;
	private Context context;
	private LayoutInflater inflater;
	// 根据屏幕宽度计算的图片尺寸
	private int widthLarge; 
	private int widthSmall;
	private int widthOne;
	private int widthTwo;
	private LinearLayout.LayoutParams paramsFrameOne;
	private FrameLayout.LayoutParams paramsImageOne;
	private LinearLayout.LayoutParams paramsFrameTwo;
	private FrameLayout.LayoutParams paramsImageTwo;	
	private LinearLayout.LayoutParams paramsLinearTwo;
	private LinearLayout.LayoutParams paramsImageSmallTwo;
	private LinearLayout.LayoutParams paramsFrameThree;
	private FrameLayout.LayoutParams paramsImageThree;
	private LinearLayout.LayoutParams paramsLInearThree;
	private LinearLayout.LayoutParams paramsImageSmallOne;
	private LinearLayout.LayoutParams paramsImageSmallThree;
	/**
	 * Starts at 0, so unless setIsOwnPager is called every row shows the removal text with a click
	 * listener.
	 */
	private int isOwnPager = 0;

	public ShelvesGoodsAdapter(Context context, List<GoodsBean> list) {
		this.context = context;
		this.list = list;
		// With a null context the inflater and every size stay unset, and getView then returns
		// null for every row.
		if (context != null) {
			inflater = LayoutInflater.from(context);
			// 获取屏幕大小，适应高清屏
			final float scale = context.getResources().getDisplayMetrics().density;
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int screeWidth = wm.getDefaultDisplay().getWidth();			
			// Example at 1080 px wide and density 3: 72*3+0.5 truncates to 216, so
			// (2160-40-216)/3+10 = 634+10 = 644 px for the big left picture of a three-picture
			// row.
			widthLarge = (2*screeWidth-40-(int) (72 * scale + 0.5f))/3 + 10;
			// Same example: (1080-20-108)/3 = 317 px for each small picture stacked to the right
			// of the big one.
			widthSmall = (screeWidth - 20-(int) (36 * scale + 0.5f))/3;
			// Same example: 2*(54+0.5) = 109, so one picture takes 971 px, the full width less the
			// two side margins.
			widthOne  = screeWidth - (int) (2 * (18 * scale + 0.5));					
			// Same example: (1080-10-108)/2 = 481 px for each of the two equal pictures.
			widthTwo = (screeWidth-10-(int) (36 * scale + 0.5f))/2;					

			/** 图片参数设置 **/
			// ONE
			paramsFrameOne = new LinearLayout.LayoutParams(widthOne, widthOne);
			// With density 3 this is (int)30.5 = 30 px, and the left and right margins are
			// (int)54.5 = 54 px.
			paramsFrameOne.topMargin  = (int) (MARGIN_TOP * scale + 0.5);
			paramsFrameOne.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsFrameOne.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsImageOne = new FrameLayout.LayoutParams(widthOne, widthOne);
			// TWO
			paramsFrameTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
			paramsFrameTwo.topMargin  = (int) (MARGIN_TOP * scale + 0.5);
			paramsFrameTwo.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsFrameTwo.rightMargin = MARGIN_TOP;
			paramsImageTwo = new FrameLayout.LayoutParams(widthTwo, widthTwo);
			
			paramsLinearTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
			paramsLinearTwo.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			paramsLinearTwo.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsImageSmallTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
			// THREE
			paramsFrameThree = new LinearLayout.LayoutParams(widthLarge, widthLarge);
			paramsFrameThree.topMargin  = (int) (MARGIN_TOP * scale + 0.5);
			paramsFrameThree.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsFrameThree.rightMargin = MARGIN_TOP;
			paramsImageThree = new FrameLayout.LayoutParams(widthLarge, widthLarge);
			
			paramsLInearThree = new LinearLayout.LayoutParams(widthSmall, widthLarge);
			paramsLInearThree.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsLInearThree.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			paramsImageSmallOne = new LinearLayout.LayoutParams(widthSmall, widthSmall);		
			paramsImageSmallThree = new LinearLayout.LayoutParams(widthSmall, widthSmall);
			paramsImageSmallThree.topMargin = MARGIN_TOP;
		}
	}

	/**
	 * Replaces the list without notifying observers, so the rows change only after
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<GoodsBean> list) {
		this.list = list;
		
	}
	
	/**
	 * 设置下架按钮的显示状态
	 * @param flag:0,显示下架按钮，1,隐藏下架按钮
	 */
	public void setIsOwnPager(int flag) {
		isOwnPager = flag;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only a null list is checked; a position past the end still throws from list.get.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an item that moves within the
		// list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returning null here and for a null inflater relies on getCount being 0 in the first
		// case; in the second the list view gets no row view.
		if (list == null) {
			return null;
		}
		
		ViewHolder viewHolder;
		if (inflater == null) {
			return null;
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The holder is built once per new row view and stored as the tag, so recycled views
			// skip all the findViewById calls.
			convertView = inflater.inflate(R.layout.adapter_main, null);

			viewHolder.linearMain = (LinearLayout) convertView.findViewById(R.id.main);
			// 商品图片
			viewHolder.frameFristImage = (FrameLayout) convertView
					.findViewById(R.id.mian_frame);
			viewHolder.imageFrist = (ImageView) convertView
					.findViewById(R.id.firstImage);
			viewHolder.linearSecondImage = (LinearLayout) convertView
					.findViewById(R.id.smallLayout);
			viewHolder.imageSecond = (ImageView) convertView
					.findViewById(R.id.small_one);
			viewHolder.imageThree = (ImageView) convertView
					.findViewById(R.id.small_two);
			// 商品内容
			viewHolder.textGoodsContent = (TextView) convertView
					.findViewById(R.id.main_content);
			viewHolder.linearTag = (LinearLayout) convertView
					.findViewById(R.id.main_tag);
			viewHolder.textTagContent = (TextView) convertView
					.findViewById(R.id.detail_tag_content);
			
			viewHolder.textName = (TextView) convertView
					.findViewById(R.id.main_name);
			
			viewHolder.ratingBarGoods = (RatingBar) convertView
					.findViewById(R.id.adapter_main_rating_bar);
			
			viewHolder.linearPointGoods=(LinearLayout) convertView
			.findViewById(R.id.main_image);
			// 已经售罄的Image
			viewHolder.imageSellOut = (ImageView) convertView.findViewById(R.id.adapter_main_image_sell_out);
			viewHolder.textFromGoods = (TextView) convertView
					.findViewById(R.id.main_from);
			viewHolder.textPrice = (TextView) convertView
					.findViewById(R.id.main_price);
			viewHolder.textAdded = (TextView) convertView
					.findViewById(R.id.main_shelves_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GoodsBean goodsBean = list.get(position);
		String username = goodsBean.getUserName();
		String contentGoods = goodsBean.getContent();
		float point = goodsBean.getPoint();
		String price = goodsBean.getMinPrice();
		int totalStock = goodsBean.getTotalStock();
		List<String> listTag = goodsBean.getLabelList();
		List<ImageInfoBean> listImage = goodsBean.getBigDataDTOs();// 图片
				
		
		/** 商品状态 **/
		// 各控件的默认显示状态
		viewHolder.linearPointGoods.setVisibility(View.GONE);
		viewHolder.textAdded.setVisibility(View.VISIBLE);
		viewHolder.textFromGoods.setVisibility(View.GONE);

		/** 1. 用户名 **/
		viewHolder.textName.setText(username);

		/** 2.商品内容 **/
		viewHolder.textGoodsContent.setText(contentGoods);

		
		/** 3.评价星数 **/
		viewHolder.ratingBarGoods.setRating(point);

		
		/** 4.价格 **/
		viewHolder.textPrice.setText(price);
		// 判断是否已经售罄
		if (totalStock > 0) {
			viewHolder.imageSellOut.setVisibility(View.GONE);
		} else {
			viewHolder.imageSellOut.setVisibility(View.VISIBLE);
		}
		
		/** 5.标签 **/
		if (listTag != null && listTag.size() != 0) {
			viewHolder.linearTag.setVisibility(View.VISIBLE);
			StringBuffer tagContentSB = new StringBuffer();
			int len = listTag.size();
			for (int i = 0; i < len; i++) {
				// Two spaces both separate the tags on screen and act as the delimiter that the
				// split below relies on.
				tagContentSB.append(listTag.get(i)+"  ");
			}		
			if(tagContentSB.toString()!=null){
				SpannableStringBuilder tagContentBuilder = new SpannableStringBuilder(tagContentSB.toString());
				// Tags were joined with two spaces, so splitting on two spaces gives them back.
				// Each span is placed at the first occurrence of its tag's text after the previous tag.
				String [] stagGoodsTag=tagContentSB.toString().split("  ");
				/** 对Tag标签添加点击 **/
				if(stagGoodsTag != null ){
					// Searching from the end of the previous match keeps a repeated tag from
					// landing on its first copy; for tags "a" and "b" the text is "a  b  ", giving
					// spans 0-1 and 3-4.
					int start = 0;
					for(int i=0;i<stagGoodsTag.length;i++){
						String tagGoods=stagGoodsTag[i];
						int index = tagContentSB.toString().indexOf(tagGoods, start);
						tagContentBuilder.setSpan(new OnTextClick(tagGoods), index,
								index + tagGoods.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = index + tagGoods.length();
					}
				}				
			// LinkMovementMethod makes the ClickableSpans react to touches; the text is set not
			// focusable so the row itself can still take clicks.
			viewHolder.textTagContent.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.textTagContent.setFocusable(false);
			viewHolder.textTagContent.setText(tagContentBuilder);
			}				
		} else {
			viewHolder.linearTag.setVisibility(View.GONE);
		}
		
		/** 6.图片设置 **/
		if (listImage != null && listImage.size() != 0) {
			viewHolder.frameFristImage.setVisibility(View.VISIBLE);
			viewHolder.linearSecondImage.setVisibility(View.VISIBLE);
			int getImageCount = listImage.size();
			// One picture fills the width, two sit side by side, and three or more show a big one
			// with two small ones beside it; pictures past the third are not shown.
			switch (getImageCount) {
			case 1:
				viewHolder.linearSecondImage.setVisibility(View.GONE);
				viewHolder.frameFristImage.setLayoutParams(paramsFrameOne);
				viewHolder.imageFrist.setLayoutParams(paramsImageOne);					
				ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(),
						viewHolder.imageFrist, context,widthOne,widthOne);
				break;
			case 2:
				viewHolder.linearSecondImage.setVisibility(View.VISIBLE);
				// The third picture is hidden here because a recycled view may still show it from
				// a three-picture row.
				viewHolder.imageThree.setVisibility(View.GONE);
				viewHolder.frameFristImage.setLayoutParams(paramsFrameTwo);
				viewHolder.imageFrist.setLayoutParams(paramsImageTwo);
				viewHolder.linearSecondImage.setLayoutParams(paramsLinearTwo);
				viewHolder.imageSecond.setLayoutParams(paramsImageSmallTwo);
				ImageLoaderHelper.setImageWithImagePath(listImage.get(0)
						.getPath(), viewHolder.imageFrist, context,widthTwo,widthTwo);
				ImageLoaderHelper.setImageWithImagePath(listImage.get(1)
						.getPath(), viewHolder.imageSecond, context,widthTwo,widthTwo);
				break;

			default:
				viewHolder.linearSecondImage.setVisibility(View.VISIBLE);
				// Made visible again because a recycled view may have hidden it in the two-picture
				// case.
				viewHolder.imageThree.setVisibility(View.VISIBLE);
				viewHolder.imageFrist.setLayoutParams(paramsImageThree);
				viewHolder.frameFristImage.setLayoutParams(paramsFrameThree);
				viewHolder.imageSecond.setLayoutParams(paramsImageSmallOne);
				viewHolder.imageThree.setLayoutParams(paramsImageSmallThree);
				viewHolder.linearSecondImage.setLayoutParams(paramsLInearThree);
				ImageLoaderHelper.setImageWithImagePath(listImage.get(0)
						.getPath(), viewHolder.imageFrist, context,widthLarge,widthLarge);
				ImageLoaderHelper.setImageWithImagePath(listImage.get(1)
						.getPath(), viewHolder.imageSecond, context,widthSmall,widthSmall);
				ImageLoaderHelper.setImageWithImagePath(listImage.get(2)
						.getPath(), viewHolder.imageThree, context,widthSmall,widthSmall);
				break;
			}
		} else {
			viewHolder.frameFristImage.setVisibility(View.GONE);
			viewHolder.linearSecondImage.setVisibility(View.GONE);
		}
		
		// A value other than 0 or 1 leaves the removal text visible and keeps whatever listener
		// the recycled view already had.
		switch (isOwnPager) {
		case 0:
			viewHolder.textAdded.setVisibility(View.VISIBLE);
			viewHolder.textAdded.setOnClickListener(new OnClickCrotrol(position));
			break;
		case 1:
			viewHolder.textAdded.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		/**监听事件**/
		viewHolder.linearMain.setOnClickListener(new OnClickCrotrol(position));
		
		return convertView;
	}

	private static final class ViewHolder {
		private LinearLayout linearMain;
		// 商品图片
		private FrameLayout frameFristImage;
		private ImageView imageFrist;
		private LinearLayout linearSecondImage;
		private ImageView imageSecond;
		private ImageView imageThree;
		// 商品内容
		private TextView textGoodsContent;
		private LinearLayout linearTag;
		private TextView textTagContent;

		private TextView textName;
		private RatingBar ratingBarGoods;
		private LinearLayout linearPointGoods;
		private ImageView imageSellOut;
		private TextView textFromGoods;
		private TextView textPrice;
		private TextView textAdded;
	}	

	/**
	 * 点击事件的监听Adapter内部类
	 */
	private final class OnClickCrotrol implements View.OnClickListener {
		private int position;

		public OnClickCrotrol(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (view != null) {
				int key = view.getId();
				switch (key) {
				// 进入商品详情界面
				case R.id.main:
					if (list == null || context == null) {
						return;
					}
					// The size check covers the list having shrunk since the row was bound.
					if (list.size() > position) {
						// The item is turned into a PostInfo and passed as a Serializable under
						// the key "list" for DetailActivity.
						PostInfo dressInfo = GoodsBeanToPostInfoUtil.goodsToPostInfo(list.get(position));
						Intent intentDetail = new Intent(context, DetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", dressInfo);
						intentDetail.putExtras(bundle);
						context.startActivity(intentDetail);
					}					
					break;
				// 下架商品
				case R.id.main_shelves_text:
					if (list == null || context == null) {
						return;
					}
					if (list.size() > position) {
						// The dialog gets the list, the context and this adapter; the owner id and
						// item id are passed as strings.
						DialogUtil dialogUtils = new DialogUtil(list, context,
								ShelvesGoodsAdapter.this);
						String userId = list.get(position).getOwnerId() + "";
						String commentId = list.get(position).getId() + "";
						dialogUtils.removeGoods(userId, commentId + "", 1);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	// 点击标签进入搜索内容，类型为content
	private final class OnTextClick extends ClickableSpan {
		private String value;

		public OnTextClick(String value) {
			this.value = value;
		}

		@Override
		public void onClick(View widget) {
			/** 点击进入标签搜索内容 **/
			Intent intentSearch = new Intent(context, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("value", value);
			// The type "content" is sent along with the tag text, the two extras SearchActivity is
			// handed.
			bundle.putString("type", "content");
			intentSearch.putExtras(bundle);
			context.startActivity(intentSearch);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.price_color));
			ds.setUnderlineText(false);
		}
	}
}
