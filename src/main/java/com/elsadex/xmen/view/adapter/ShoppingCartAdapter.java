/*
 * Backs a shopping-cart list in which rows with flag 1 act as per-seller header rows and other
 * rows are goods entries, each row carrying a 0/1 selection status. getView binds one of two
 * layouts by row type and attaches an OnClickCrotrol to each clickable view. Its onClick opens
 * another activity, toggles selection through updateStatus or updateStatusContent, or sends a
 * quantity change or delete through modifyShoppingCar. After a selection change, a quantity change
 * or a delete, the selected count and total price are recomputed from the shared list and pushed
 * to the shopping fragment when the context is ShowPublishInfoActivity.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
	/**
	 * Set while a delete request is pending and cleared by both callbacks; while it is true,
	 * further delete taps are ignored.
	 */
	private boolean isDelete=false;
	/**
	 * Set while a quantity change is pending and cleared by both callbacks; while it is true, add
	 * and minus taps are ignored.
	 */
	private boolean isModify=false;
	/**
	 * Thumbnail edge in pixels, 60dp scaled by screen density; stays 0 when the constructor gets a
	 * null context.
	 */
	private int imageSize;
	private LayoutInflater inflater;
	private static final int TYPE_1 = 0;
	private static final int TYPE_2=1;
	private List<PostInfo> list;
	private Context context;
	/**
	 * Row count cached by setData; getView compares positions against it to find the last goods
	 * row of each group, so it has to be refreshed through setData whenever the list changes size.
	 */
	private int length;
	/**
	 * Localized prefix shown before the specification name on goods rows.
	 */
	private String goodSpeci;

	public ShoppingCartAdapter(List<PostInfo> list,Context context){
		setData(list);
		this.context = context;
		if(context!=null){
			inflater = LayoutInflater.from(context);
			goodSpeci = context.getResources().getString(R.string.goods_specis);

			//获取图片尺寸
			float deristy = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel: with density 1.5,
			// 60*1.5+0.5 = 90.5 becomes 90.
			imageSize = (int) (60 * deristy + 0.5);
		}
	}

	/**
	 * Replaces the backing list without notifying, so callers follow it with notifyDataSetChanged;
	 * a null list leaves length at its previous value while getCount returns 0.
	 */
	public void setData(List<PostInfo> list){
		this.list = list;
		if(list!=null){
			length = list.size();
		}
	}

	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows with flag 1 are headers (TYPE_1); any other flag, a null list or an out-of-range
		// position falls back to the goods type TYPE_2.
		if(list!=null && list.size()>position){
			int flag = list.get(position).getFlag();
			if(flag==1){
				return TYPE_1;
			}else{
				return TYPE_2;
			}
		}else{
			return TYPE_2;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, so ListView only hands back a
		// convertView inflated from the same layout and the ViewHolder cast and its filled fields
		// stay valid.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Returns null when the list or inflater is missing; the inflater exists only when the
		// constructor received a non-null context.
		if(list!=null&&inflater!=null){
			int itemViewType = getItemViewType(position);
			// 0 is TYPE_1, the header layout with the seller name and the group check icon.
			if(itemViewType==0){
				ViewHolder holderPerson = null;
				if(convertView==null){
					holderPerson = new ViewHolder();
					convertView = inflater.inflate(R.layout.adapter_shopping_cart_name, null);
					holderPerson.imageSelect = (ImageView) convertView.findViewById(R.id.adapter_shopping_cart_image);
					holderPerson.textName = (TextView) convertView.findViewById(R.id.adapter_shopping_cart_name);
					holderPerson.linearImageSelect = (LinearLayout) convertView.findViewById(R.id.adapter_shopping_cart_linear);
					holderPerson.linearMain = (LinearLayout) convertView.findViewById(R.id.adapter_shopping_cart_linearss);
					convertView.setTag(holderPerson);
				}else{
					holderPerson = (ViewHolder) convertView.getTag();
				}
				String userName = list.get(position).getUserName();
				int status = list.get(position).getStatus();
				
				holderPerson.textName.setText(userName);
				
				//图标显示
				if(status == 0){
					holderPerson.imageSelect.setBackgroundResource(R.drawable.fragment_shopping_image_unfocuse);
				}else{
					holderPerson.imageSelect.setBackgroundResource(R.drawable.fragment_shopping_image_focused);
				}
				
				//操作图标
				holderPerson.linearImageSelect.setOnClickListener(new OnClickCrotrol(position, holderPerson));
				
				//操作主页
				holderPerson.linearMain.setOnClickListener(new OnClickCrotrol(position, holderPerson));
				
				//返回用户View
				view = convertView;
			}else{
				ViewHolder holderContent = null;
				if(convertView==null){
					holderContent = new ViewHolder();
					convertView = inflater.inflate(R.layout.adapter_shopping_cart_content, null);
					holderContent.linearImageSelectContent = (LinearLayout) convertView.findViewById(R.id.adapter_shopping_cart_linears);
					holderContent.imageSelectContent = (ImageView) convertView.findViewById(R.id.adapter_shopping_cart_images);
					holderContent.imagePublish = (ImageView) convertView.findViewById(R.id.adapter_shopping_cart_image_publish);
					holderContent.textContent = (TextView) convertView.findViewById(R.id.adapter_shopping_cart_content);
					holderContent.textPrice = (TextView) convertView.findViewById(R.id.adapter_shopping_cart_price);
					holderContent.linearDelete = (LinearLayout) convertView.findViewById(R.id.adapter_shopping_cart_delete);
					holderContent.viewVisible = convertView.findViewById(R.id.adapter_shopping_cart_visible_view);
					holderContent.linearHideView = (LinearLayout) convertView.findViewById(R.id.adapter_shopping_cart_hide_view);
					holderContent.textAddNumber = (TextView) convertView.findViewById(R.id.adater_shopping_cart_add);
					holderContent.textMinusNumber = (TextView) convertView.findViewById(R.id.adater_shopping_cart_minus);
					holderContent.textGoodsNumber = (TextView) convertView.findViewById(R.id.adater_shopping_cart_number);
					holderContent.relativeMain = (RelativeLayout) convertView.findViewById(R.id.adapter_shoppoing_cart_rela);
					holderContent.textSpeci = (TextView) convertView.findViewById(R.id.adapter_shopping_cart_speci);
					convertView.setTag(holderContent);
				}else{
					holderContent = (ViewHolder) convertView.getTag();
				}
				//获取信息
				String content = list.get(position).getPosterContent();
				String price = list.get(position).getPrice();
				int selected = list.get(position).getStatus();
				int goodsNumber = list.get(position).getGoodsNumber();
				String speci = list.get(position).getSpeciName();
				
				//获取是否需要显示下部分的灰色view
				boolean isShow = false;
				// The block in linearHideView replaces viewVisible when this goods row ends its
				// group, meaning the next row is a header or there is no next row; e.g. rows [H,
				// G, G, H, G] show it at positions 2 and 4 but not 1.
				if(position+1<length){
					int lastFlag = list.get(position+1).getFlag();
					if(lastFlag==1){
						isShow = true;
					}
				}else{
					isShow = true;
				}
				
				//获取图片
				List<ImageInfoBean> listImage = list.get(position).getListImageInfoBean();
				// Cleared first so a recycled view does not keep the previous row's picture when
				// this row has no images; only the first image is loaded.
				holderContent.imagePublish.setImageDrawable(null);
				if(listImage!=null){
					int length = listImage.size();
					if(length>0){
						String path = listImage.get(0).getPath();
						ImageLoaderHelper.setImageWithImagePath(path, holderContent.imagePublish,context,imageSize,imageSize);
					}
				}
				
				//填充数据
				holderContent.textContent.setText(content);
				holderContent.textPrice.setText(price);
				
				//设置是否需要显示
				if(isShow){
					holderContent.viewVisible.setVisibility(View.GONE);
					holderContent.linearHideView.setVisibility(View.VISIBLE);
				}else{
					holderContent.viewVisible.setVisibility(View.VISIBLE);
					holderContent.linearHideView.setVisibility(View.GONE);
				}
				
				//设置图标状态
				if(selected == 0){
					holderContent.imageSelectContent.setBackgroundResource(R.drawable.fragment_shopping_image_unfocuse);
				}else{
					holderContent.imageSelectContent.setBackgroundResource(R.drawable.fragment_shopping_image_focused);
				}
				
				//设置获取商品的数量
				holderContent.textGoodsNumber.setText(""+goodsNumber);
				// The specification line is hidden when the name is missing or is the literal text
				// "null".
				if(speci==null||speci.equals(null)||speci.equals("null")){
					holderContent.textSpeci.setVisibility(View.GONE);
				}else{
					holderContent.textSpeci.setVisibility(View.VISIBLE);
					holderContent.textSpeci.setText(goodSpeci+" "+speci);
					
				}
				
				//设置事件
				holderContent.linearImageSelectContent.setOnClickListener(new OnClickCrotrol(position, holderContent));
				holderContent.linearDelete.setOnClickListener(new OnClickCrotrol(position, holderContent));
				holderContent.textAddNumber.setOnClickListener(new OnClickCrotrol(position, holderContent));
				holderContent.textMinusNumber.setOnClickListener(new OnClickCrotrol(position, holderContent));
				holderContent.relativeMain.setOnClickListener(new OnClickCrotrol(position, holderContent));
				view = convertView;
			}
		}
		return view;
	}
	
	/**
	 * One holder class serves both layouts: header views fill only imageSelect, textName,
	 * linearImageSelect and linearMain, goods views fill the rest, and each row type reads only
	 * its own fields.
	 */
	private static final class ViewHolder{
		private ImageView imageSelect;
		private TextView textName;
		private LinearLayout linearImageSelect;
		private ImageView imageSelectContent;
		private ImageView imagePublish;
		private TextView textContent;
		private TextView textPrice;
		private LinearLayout linearImageSelectContent;
		private LinearLayout linearDelete;
		private View viewVisible;
		private LinearLayout linearHideView;
		private TextView textAddNumber;
		private TextView textMinusNumber;
		private TextView textGoodsNumber;
		private LinearLayout linearMain;
		private RelativeLayout relativeMain;
		private TextView textSpeci;
	}
	
	/**
	 * Click handler for one row; position and holder are captured at bind time, and onClick
	 * dispatches on the clicked view's id.
	 */
	private final class OnClickCrotrol implements View.OnClickListener{
		private int position;
		private ViewHolder viewHolder;
		
		public OnClickCrotrol(int position,ViewHolder viewHolder){
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View view) {
			if(view!=null){
				int viewId = view.getId();
				switch (viewId) {
				case R.id.adapter_shopping_cart_linear:
					updateStatus(position, viewHolder);
					// updateStatus only changes status values in the list, so a refresh is needed
					// for the icons to follow.
					ShoppingCartAdapter.this.notifyDataSetChanged();
					break;
				case R.id.adapter_shopping_cart_linearss:
					if(list!=null&&list.size()>position){
						Intent intent = new Intent(context, PersonalHomepagerActivity.class);
						Bundle bundle = new Bundle();
						// The whole row is passed under the key "list", which requires PostInfo to
						// be Serializable.
						bundle.putSerializable("list", list.get(position));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					break;
				case R.id.adapter_shopping_cart_linears:
					updateStatusContent(position);
					ShoppingCartAdapter.this.notifyDataSetChanged();
					break;
				case R.id.adapter_shoppoing_cart_rela:				//跳转详情
					if(list!=null&&list.size()>position){
						Intent intent = new Intent(context, DetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", list.get(position));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					break;
				case R.id.adapter_shopping_cart_delete:
					// type 1 with count 0 requests deletion of this cart row; the list changes
					// only when the success callback runs removeList.
					if(list!=null&&list.size()>position&&!isDelete){
						isDelete = true;
						int carId = list.get(position).getCarsId();
						int type = 1;
						int count = 0;
						modifyShoppingCar(carId, type, count, position);
					}
					break;
				case R.id.adater_shopping_cart_add:
					if(list!=null&&list.size()>position&&!isModify){
						isModify = true;
						int carId = list.get(position).getCarsId();
						int type = 0;
						// The new quantity is one more than the row's current number; the row
						// itself is updated only when the success callback arrives.
						int count = list.get(position).getGoodsNumber()+1;
						modifyShoppingCar(carId, type, count, position);
					}
					break;
				case R.id.adater_shopping_cart_minus:
					if(list!=null&&list.size()>position){
						int goodNumber = list.get(position).getGoodsNumber();
						// A decrement is sent only when the number is above 1, so this button
						// cannot bring a quantity below 1; removal goes through delete.
						if(goodNumber>1&&!isModify){
							isModify = true;
							int carId = list.get(position).getCarsId();
							int type = 0;
							int count = goodNumber-1;
							modifyShoppingCar(carId, type, count, position);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		
	}

	/**
	 * 更新对应的商品信息---全选信息
	 * @param position
	 * @param viewHolder
	 */
	private void updateStatus(int position,ViewHolder viewHolder){
		// Header toggle that does nothing when the header is the last row. It scans forward to the
		// next header and gives every row from this header up to it the flipped status; e.g. rows
		// [H0, G1, G2, H3] with H0 at status 0 set rows 0 to 2 to 1.
		if(viewHolder!=null&&list!=null){
			int length = list.size();
			if(position+1!=length){
				int statusName = list.get(position).getStatus();
				if(statusName==0){
					viewHolder.linearImageSelect.setTag("1");
					int i=0;
					for(i=position+1; i<length; i++){
						int flags = list.get(i).getFlag();
						if(flags==1){
							break;
						}
					}
					for(int j=position; j<i; j++){
						list.get(j).setStatus(1);
					}
				}else{
					viewHolder.linearImageSelect.setTag("0");
					int i=0;
					for(i=position+1; i<length; i++){
						int flags = list.get(i).getFlag();
						if(flags==1){
							break;
						}
					}
					for(int j=position; j<i; j++){
						list.get(j).setStatus(0);
					}
				}
				//获取价格总价,商品数量
				int count = 0;
				double prices = 0.0;
				int temp = 0;
				for(int i=0; i<length; i++){
					int status = list.get(i).getStatus();
					int flags = list.get(i).getFlag();
					if(status==1){
						temp++;
					}
					if(status==1&&flags==0){
						count++;
						String price = list.get(i).getPrice();
						// A null price counts as 0; any other text goes to Double.parseDouble,
						// which throws NumberFormatException if it is not a number.
						if(price==null||price.equals(null)){
							price = "0";
						}
						double pric = Double.parseDouble(price);
						int number = list.get(i).getGoodsNumber();
						prices = prices+pric*number;
					}
				}
				
				//显示
				if(context instanceof ShowPublishInfoActivity){
					if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
						((ShowPublishInfoActivity)context).shoppingFragment.updatePriceAndCount(prices,count);
					}
				}
				
				//判断是否全选
				if(temp==length){
					if(context instanceof ShowPublishInfoActivity){
						if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
							((ShowPublishInfoActivity)context).shoppingFragment.updateSelect(0);
						}
					}
				}else{
					if(context instanceof ShowPublishInfoActivity){
						if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
							((ShowPublishInfoActivity)context).shoppingFragment.updateSelect(1);
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * 更新对应的商品信息--关于商品选择
	 * @param position
	 */
	private void updateStatusContent(int position){
		//获取用户标识id
		int userId = list.get(position).getCustomerId();
		// Goods toggle keyed by customer id. Selecting marks the first header with that id
		// selected once none of that customer's goods rows is still at status 0. Deselecting
		// resets any header with that id above this row, so the header stops showing the group as
		// fully selected.
		int status = list.get(position).getStatus();
		int length = list.size();
		
		if(status==0){
			list.get(position).setStatus(1);
			
			//判断是否需要改变头布局的样式
			List<PostInfo> postInfo = new ArrayList<PostInfo>();
			//获取含有USERID的ITEM
			for(int i=0; i<length; i++){
				int id = list.get(i).getCustomerId();
				if(id==userId){
					postInfo.add(list.get(i));
				}
			}
			//遍历ITEM
			int lengthSon = postInfo.size();
			int i = 0;
			for(i=0; i<lengthSon; i++){
				int flag = postInfo.get(i).getFlag();
				int st = postInfo.get(i).getStatus();
				if(st==0&&flag==0){
					break;
				}
			}
			// i equals lengthSon only when the loop found no unselected flag-0 row for this
			// customer.
			if(i==lengthSon){
				for(int j=0; j<length; j++){
					int flag = list.get(j).getFlag();
					int id = list.get(j).getCustomerId();
					if(flag==1&&id==userId){
						list.get(j).setStatus(1);
						break;
					}
				}
			}
		}else{
			list.get(position).setStatus(0);
			// Only rows before position are checked for a matching header.
			for(int i=0; i<position; i++){
				int id = list.get(i).getCustomerId();
				int flag = list.get(i).getFlag();
				if(userId==id&&flag==1){
					list.get(i).setStatus(0);
				}
			}
		}
		
		//获取价格总价
		int count = 0;
		double prices = 0.0;
		int temp = 0;
		// Same totals and select-all rule as in updateStatus, now over the updated statuses.
		for(int i=0; i<length; i++){
			int status1 = list.get(i).getStatus();
			int flags = list.get(i).getFlag();
			if(status1==1){
				temp++;
			}
			if(status1==1&&flags==0){
				count++;
				String price = list.get(i).getPrice();
				if(price==null||price.equals(null)){
					price = "0";
				}
				double pric = Double.parseDouble(price);
				int number = list.get(i).getGoodsNumber();
				prices = prices+pric*number;
			}
		}
		
		//显示
		if(context instanceof ShowPublishInfoActivity){
			if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
				((ShowPublishInfoActivity)context).shoppingFragment.updatePriceAndCount(prices,count);
			}
		}
		
		//判断是否全选
		if(temp==length){
			if(context instanceof ShowPublishInfoActivity){
				if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
					((ShowPublishInfoActivity)context).shoppingFragment.updateSelect(0);
				}
			}
		}else{
			if(context instanceof ShowPublishInfoActivity){
				if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
					((ShowPublishInfoActivity)context).shoppingFragment.updateSelect(1);
				}
			}
		}
	}
	
	/**
	 * 去除一行
	 * @param position
	 */
	private void removeList(int position){
		//获取userId
		int userId = list.get(position).getCustomerId();
		
		//判断是否含有两个以上的商品
		int length = list.size();
		// temp counts this customer's rows, header included. Above 2 means other goods remain, so
		// only this row goes (header plus two goods gives 3); otherwise the header and this last
		// goods row are dropped together.
		int temp = 0;
		for(int i=0; i<length; i++){
			int id = list.get(i).getCustomerId();
			if(id==userId){
				temp++;
			}
		}
		
		if(temp>2){
			list.remove(position);
			setData(list);
			ShoppingCartAdapter.this.notifyDataSetChanged();
		}else{
			List<PostInfo> listPost = new ArrayList<PostInfo>();
			for(int i=0; i<length; i++){
				int id = list.get(i).getCustomerId();
				if(id!=userId){
					listPost.add(list.get(i));
				}
			}
			// The adapter now holds a new list object instead of the one it was given.
			list = listPost;
			setData(list);
			ShoppingCartAdapter.this.notifyDataSetChanged();
		}
		
		//判断购物车的数量
		int lengthProduct = list.size();
		// Remaining goods rows (flag 0) are stored in LoginInfoManage as the cart count, in text
		// form.
		int number = 0;
		for(int i=0; i<lengthProduct; i++){
			int flag = list.get(i).getFlag();
			if(flag==0){
				number++;
			}
		}
		LoginInfoManage.getInstance().setCount(""+number);
		// An empty cart makes the fragment restyle through updateStyle; otherwise totals are
		// recomputed and the fragment queries the cart goods again.
		if(lengthProduct==0){			//修改样式
			if(context instanceof ShowPublishInfoActivity){
				if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
					((ShowPublishInfoActivity)context).shoppingFragment.updateStyle();
				}
			}
		}else{
			changeStyle();
			if(context instanceof ShowPublishInfoActivity){
				if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
					((ShowPublishInfoActivity)context).shoppingFragment.queryCartGoods();
				}
			}
		}
	}
	
	/**
	 * 修改购物车信息
	 * @param carId
	 * @param type
	 * @param count
	 */
	private void modifyShoppingCar(final int carId,final int type,final int count,final int position){
		// type 0 sets the quantity to count on the row with this carId; type 1 deletes. position is
		// captured when the request is sent and used for a delete when the callback arrives.
		XMenModel.getInstance().getCommentService().modifyCar(carId, type, count, new CallbackListener() {
			
			@Override
			public void onError(String errorCode) {
				// Clears the pending flag for this request's type so the action can be retried,
				// then shows the error code in a toast.
				switch (type) {
				case 0:
					isModify = false;
					break;
				case 1:
					isDelete = false;
					break;
				default:
					break;
				}
				
				Toast.makeText(context, errorCode, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object obj) {
				switch (type) {
				case 0:
					isModify = false;
					// The row is found by carId rather than position, and only the first match
					// gets the new count.
					for(PostInfo info : list){
						if(info.getCarsId()==carId){
							info.setGoodsNumber(count);
							break;
						}
					}
					setData(list);
					ShoppingCartAdapter.this.notifyDataSetChanged();
					changeStyle();
					break;
				case 1:
					isDelete = false;
					removeList(position);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 更改样式
	 */
	private void changeStyle(){
		// Recomputes the selected count and total price the same way as the selection methods,
		// without the select-all update; used after quantity changes and deletions.
		int length =list.size();
		int count = 0;
		double prices = 0.0;
		for(int i=0; i<length; i++){
			int status = list.get(i).getStatus();
			int flags = list.get(i).getFlag();
			if(status==1&&flags==0){
				count++;
				String price = list.get(i).getPrice();
				if(price==null||price.equals(null)){
					price = "0";
				}
				double pric = Double.parseDouble(price);
				int number = list.get(i).getGoodsNumber();
				prices = prices+pric*number;
			}
		}
		if(context instanceof ShowPublishInfoActivity){
			if(((ShowPublishInfoActivity)context).shoppingFragment!=null){
				((ShowPublishInfoActivity)context).shoppingFragment.updatePriceAndCount(prices,count);
			}
		}
	}
}
