/*
 * Builds the rows of a post editor from a shared list of PostInfo items, showing each as an
 * editable text block, a link card or an image, chosen by getPicOrLink. getView inflates or reuses
 * one of three layouts per row and binds fresh listeners to it on every call. The touch, click and
 * text listeners write cursor position, text and focus flags back into the shared list. The delete
 * buttons and the delete key remove items from that list and call notifyDataSetChanged so every
 * row is bound again. A type of 1 makes text read-only and hides the delete buttons.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;

import java.util.List;

/**
 * Adapter whose list is changed in place by its own listeners, so the caller's list reference sees
 * every edit and removal.
 */
public class PostEditAdapter extends BaseAdapter {
	private static final String TAG = "PostEditAdapter";
	private Context context;
	private List<PostInfo> list;
	private LayoutInflater inflater;
	/**
	 * Layout params shared by every image row: width imageSize, centred horizontally, with a top
	 * margin in pixels.
	 */
	private FrameLayout.LayoutParams params;
	/**
	 * Usable image width in pixels, the screen width minus the left margin counted on both sides.
	 */
	private int imageSize;
	/**
	 * Display mode from the constructor; 1 disables typing and hides the delete buttons, any other
	 * value allows editing.
	 */
	private int type;
	/**
	 * Height cap for image rows, 1.5 times imageSize.
	 */
	private int maxHeight;
	/**
	 * Square thumbnail size in pixels for the link card image.
	 */
	private int imageLinkSize;

	/**
	 * View type ids; each must stay below the count of 3 returned by getViewTypeCount.
	 */
	private final static int TYPE_0 = 0;
	private final static int TYPE_1 = 1;
	private final static int TYPE_2 = 2;

	/**
	 * Margins in dp; the constructor turns them into pixels using the screen density.
	 */
	private final static int MARGIN_LEFT = 18;
	private final static int MARGIN_TOP = 8;

	/**
	 * When context is null, inflater and the sizes stay unset, and getView then returns null for
	 * every row.
	 */
	public PostEditAdapter(Context context, List<PostInfo> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		if (context != null) {
			inflater = LayoutInflater.from(context);
			final float scale = context.getResources().getDisplayMetrics().density;
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final int screeWidth = wm.getDefaultDisplay().getWidth();
			// Example: a 1080 px wide screen at density 3 gives a margin of (int)(54.5) = 54, so
			// imageSize = 1080 - 108 = 972, maxHeight = 1458 and imageLinkSize = (int)(240.5) =
			// 240.
			imageSize = screeWidth - (int) (MARGIN_LEFT * scale + 0.5) * 2;
			params = new FrameLayout.LayoutParams(imageSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			maxHeight = (int) (imageSize * 1.5);// 默认设置大小为宽度的1.5倍
			imageLinkSize = (int) (80 * scale + 0.5);
		}
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged themselves, as the
	 * listeners below do.
	 */
	public void setData(List<PostInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps picOrLink 1 to a link row and 2 to an image row; 0, any other value or a null list
	 * gives a text row.
	 */
	public int getItemViewType(int position) {
		if (list != null) {
			final PostInfo postInfo = list.get(position);
			final int PicOrLink = postInfo.getPicOrLink();
			switch (PicOrLink) {
			case 1:
				return TYPE_1;
			case 2:
				return TYPE_2;
			}
		}

		return TYPE_0;
	}

	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Returns null when the list is null or empty or the inflater was never created.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (list != null && inflater != null && list.size() != 0) {
			final int TYPE = getItemViewType(position);
			if (TYPE == TYPE_0) {// 文本
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.release_post_edit, null);
					viewHolder.editContent = (EditText) convertView.findViewById(R.id.release_post_edit_content);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// The tag is set before setText so that the previous row's watcher, still attached
				// while setText fires, sees a different position and does not write this text into
				// its old item.
				viewHolder.editContent.setTag(position);
				final PostInfo postInfo = list.get(position);
				final String value = postInfo.getPosterContent();
				final int isFocuse = postInfo.getIsFocuse();
				final int startPoint = postInfo.getCursorPoint();
				viewHolder.editContent.setText(value);
				viewHolder.editContent.setSelected(true);
				// Focus is cleared first so a recycled EditText drops focus left from its previous
				// row; only an item flagged with isFocuse 1 takes focus back, with its cursor at
				// the stored point.
				viewHolder.editContent.clearFocus();
				if (isFocuse == 1) {
					viewHolder.editContent.setHint("");
					viewHolder.editContent.requestFocus();
					viewHolder.editContent.setSelection(startPoint);
					list.get(position).setCursorPoint(startPoint);
				}

				// Empty rows after the first lose their hint, so only the first text block shows a
				// placeholder.
				if (position != 0) {
					if (value == null || value.length() == 0) {
						viewHolder.editContent.setHint("");
					}
				}
				// Read-only mode: a null key listener blocks typing while the text stays
				// selectable for copying.
				if (type == 1) {
					viewHolder.editContent.setKeyListener(null);
					viewHolder.editContent.setLongClickable(true);
					viewHolder.editContent.setTextIsSelectable(true);
				}

				// 点击文本
				final OnClickCrotrol mClickCrotrol = new OnClickCrotrol(viewHolder.editContent, position);
				viewHolder.editContent.setOnClickListener(mClickCrotrol);
				// The old watcher is detached before a new one is added; otherwise a reused
				// EditText would gather one watcher per bind.
				if (viewHolder.textWatcher != null) {
					viewHolder.editContent.removeTextChangedListener(viewHolder.textWatcher);
				}
				final OnTextChange onTextChange = new OnTextChange(position, viewHolder.editContent);
				viewHolder.editContent.addTextChangedListener(onTextChange);
				viewHolder.textWatcher = onTextChange;
				final OnEditTouchListener onEditTouchListener = new OnEditTouchListener(position, viewHolder.editContent);
				viewHolder.editContent.setOnTouchListener(onEditTouchListener);
				final OnKeyListener onKeyListener = new OnKeyListener();
				viewHolder.editContent.setOnKeyListener(onKeyListener);
			} else if (TYPE == TYPE_1) {// 链接
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.detail_post_link, null);
					viewHolder.imageLink = (ImageView) convertView.findViewById(R.id.detail_post_image_link);
					viewHolder.textTitle = (TextView) convertView.findViewById(R.id.detail_post_title);
					viewHolder.textContent = (TextView) convertView.findViewById(R.id.detail_post_image_text);
					viewHolder.relativeGoods = (RelativeLayout) convertView.findViewById(R.id.detail_post_relative);
					viewHolder.textPrice = (TextView) convertView.findViewById(R.id.detail_post_price);
					viewHolder.linearDelete = (LinearLayout) convertView.findViewById(R.id.release_image_delete_link);
					viewHolder.relativeLink = (RelativeLayout) convertView.findViewById(R.id.detail_post_link_linear);
					viewHolder.imageSellOut = (ImageView) convertView.findViewById(R.id.adapter_post_image_sell_out);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// 设置链接
				final PostInfo postInfo = list.get(position);
				final String content = StringToListUtil.getString(postInfo.getPosterContent());
				viewHolder.textContent.setText(content);

				// 商品是否售出
				final int isSellOut = postInfo.getIsSellOut();
				// The sold-out badge shows only for posterType 0 with isSellOut 1; it is hidden in
				// every other case so a reused row loses a badge from its earlier item.
				if (postInfo.getPosterType() == 0) {
					if (isSellOut == 1) {
						viewHolder.imageSellOut.setVisibility(View.VISIBLE);
					} else {
						viewHolder.imageSellOut.setVisibility(View.GONE);
					}
				} else {
					viewHolder.imageSellOut.setVisibility(View.GONE);
				}

				// 加载图片
				final List<ImageInfoBean> listImage = postInfo.getListImageInfoBean();
				// Only the first image is loaded, at the square thumbnail size; with no images the
				// drawable is cleared so a reused row shows no stale picture.
				if (listImage != null && listImage.size() > 0) {
					ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), viewHolder.imageLink, context, imageLinkSize, imageLinkSize);
				} else {
					viewHolder.imageLink.setImageDrawable(null);
				}

				// 访问类型
				final int postOrGood = postInfo.getPostOrGood();
				// postOrGood 0 shows the price block and hides the title; any other value shows
				// the title instead.
				if (postOrGood == 0) {
					viewHolder.textTitle.setVisibility(View.GONE);
					viewHolder.relativeGoods.setVisibility(View.VISIBLE);
					String price = postInfo.getMinPrice();
					// Empty-like and zero price strings such as "null", "(null)" and "0.00" are
					// all shown as "0".
					if (price == null || price.equals(null) || price.equals("null") || price.equals("(null)") || price.equals("0") || price.equals("0.0")
							|| price.equals("0.00")) {
						price = "0";
					}
					viewHolder.textPrice.setText(price);
				} else {
					viewHolder.textTitle.setVisibility(View.VISIBLE);
					viewHolder.relativeGoods.setVisibility(View.GONE);
					final String title = postInfo.getPostTitle();
					viewHolder.textTitle.setText(title);
				}

				// 是否显示删除按钮
				if (type == 1) {
					viewHolder.linearDelete.setVisibility(View.GONE);
				} else {
					viewHolder.linearDelete.setVisibility(View.VISIBLE);
					// The delete listener keeps only the row position, which is renewed on each
					// bind after the list changes.
					final OnClickCrotrol mClickCrotrol = new OnClickCrotrol(position);
					viewHolder.linearDelete.setOnClickListener(mClickCrotrol);
				}
				viewHolder.relativeLink.setVisibility(View.VISIBLE);
				// 链接
				final OnClickCrotrol mClickCrotrol = new OnClickCrotrol(postInfo);
				viewHolder.relativeLink.setOnClickListener(mClickCrotrol);
			} else if (TYPE == TYPE_2) {// 图片
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.release_post_image, null);
					viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.release_image);
					viewHolder.linearDeletePic = (LinearLayout) convertView.findViewById(R.id.release_image_delete);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				// The same params object is set on every image view, so changing it affects all
				// image rows.
				viewHolder.imageIcon.setLayoutParams(params);
				viewHolder.imageIcon.setMaxWidth(imageSize);
				viewHolder.imageIcon.setMaxHeight(maxHeight);

				// 处理图片
				final PostInfo postInfo = list.get(position);
				final int status = postInfo.getStatus();
				// With status 1 and known dimensions the size is scaled. Example, imageSize 972: a
				// 2000x3000 image gives h = 2000/972 = 2, so the height becomes 1500, capped to
				// 1458. A 1500x900 image gives h = 1, so the height stays 900; integer division
				// scales only widths at least twice imageSize. The width is always set to
				// imageSize.
				if (status == 1) {
					final ImageInfoBean imageInfoBean = postInfo.getImageInfoBean();
					if (imageInfoBean != null) {
						int width = imageInfoBean.getWidth();
						int heigth = imageInfoBean.getHeight();

						final int h = width / imageSize;
						if (h > 1) {
							width = imageSize;
							heigth = heigth / h;
							if (heigth >= maxHeight) {
								heigth = maxHeight;
							}
						} else {
							width = imageSize;
							if (heigth >= maxHeight) {
								heigth = maxHeight;
							}
						}
						final String imagePath = postInfo.getFilePath();
						ImageLoaderHelper.setImageWithImagePath(imagePath, viewHolder.imageIcon, context, width, heigth);
					} else {
						// With status 1 but no ImageInfoBean, the file path is passed to the
						// big-data-id loader instead.
						final String imagePath = postInfo.getFilePath();
						ImageLoaderHelper.setImageWithBigDataId(imagePath, viewHolder.imageIcon, context);
					}
				} else {
					final String imagePath = postInfo.getFilePath();
					ImageLoaderHelper.setImageWithImagePath(imagePath, viewHolder.imageIcon, context);
				}

				if (type == 1) {
					viewHolder.linearDeletePic.setVisibility(View.GONE);
				} else {
					viewHolder.linearDeletePic.setVisibility(View.VISIBLE);
					final OnClickCrotrol mClickCrotrol = new OnClickCrotrol(position);
					viewHolder.linearDeletePic.setOnClickListener(mClickCrotrol);
				}
			}
		} else {
			return null;
		}

		return convertView;
	}

	/**
	 * 获取获得焦点的项
	 */
	private int getSelectItem() {
		int position = -1;
		if (list != null) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				final PostInfo postInfo = list.get(i);
				final int PicOrLink = postInfo.getPicOrLink();
				if (PicOrLink == 0) {
					final int isFocuse = postInfo.getIsFocuse();
					if (isFocuse == 1) {
						position = i;
						break;
					}
				}
			}
		}

		return position;
	}

	/**
	 * 设置获取焦点项
	 */
	private void setFocuse(int position) {
		// Marks one item as focused and clears all others; a position of -1 passes the check and
		// clears every flag.
		if (list != null && list.size() > position) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				if (i == position) {
					list.get(i).setIsFocuse(1);
				} else {
					list.get(i).setIsFocuse(0);
				}
			}
		}
	}

	/**
	 * On finger up, focuses the field, records its cursor and marks the row as focused; it returns
	 * false so the EditText still handles the touch itself.
	 */
	private final class OnEditTouchListener implements View.OnTouchListener {
		private int position;
		private EditText editText;
		public OnEditTouchListener(int position,  EditText editText) {
			this.position = position;
			this.editText = editText;
		}

		public boolean onTouch(View view, MotionEvent event) {
			if (event != null && editText != null) {
				final int key = event.getAction();
				switch (key) {
				case MotionEvent.ACTION_UP:
					editText.requestFocus();
					final int startPosition = editText.getSelectionStart();
					list.get(position).setCursorPoint(startPosition);
					setFocuse(position);
					break;
				}
			}
			return false;
		}
	}

	// 监控文本改变
	private final class OnTextChange implements TextWatcher {
		private int position;
		private EditText editText;

		public OnTextChange(int position, EditText editText) {
			this.position = position;
			this.editText = editText;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// A watcher writes back only while the view's tag still equals the position it was
			// created for.
			final int positions = (Integer) editText.getTag();
			if (positions == position) {
				final int startPoint = editText.getSelectionStart();  
				// Saves both the cursor and the full text into the item, keeping the model in step
				// with each edit.
				if (list != null && list.size() > position && s != null) {
					 list.get(position).setCursorPoint(startPoint);
					 list.get(position).setPosterContent(s.toString());
				}
				Log.i(TAG, "startPoint afterTextChanged " + startPoint + " position = " + position + " s = " + s.toString() + " viewHolder.editContent = " + editText);
			}
		}
	}

	// 点击控制
	private final class OnClickCrotrol implements View.OnClickListener {
		private int position;
		private PostInfo postInfo;
		private EditText editText;

		public OnClickCrotrol(PostInfo postInfo) {
			this.postInfo = postInfo;
		}

		public OnClickCrotrol(int position) {
			this.position = position;
		}

		public OnClickCrotrol(EditText editText, int position) {
			this.editText = editText;
			this.position = position;
		}

		public void onClick(View view) {
			if (view != null) {
				final int key = view.getId();
				switch (key) {
				// 删除点击
				case R.id.release_image_delete_link:
				case R.id.release_image_delete:
					// Removes the row at its position when bound, then rebinds all rows so the
					// following rows get their new positions.
					if (list != null && list.size() > position) {
						list.remove(position);
						setData(list);
						notifyDataSetChanged();
					}
					break;
				// 链接点击
				case R.id.detail_post_link_linear:
					if (postInfo != null && context != null) {
						final int isDelete = postInfo.getIsDelete();
						// A deleted item shows a toast, a removed item shows another, and
						// otherwise postOrGood picks the screen: 0 opens DetailActivity, 2 opens
						// DetailPostActivity, and any other value opens nothing. The local type
						// hides the adapter field.
						if (isDelete != 0) {
							Toast.makeText(context, context.getResources().getString(R.string.delete_alerady), Toast.LENGTH_SHORT).show();
						} else {
							final int isRemove = postInfo.getIsRemove();
							if (isRemove == 1) {
								Toast.makeText(context, context.getResources().getString(R.string.goods_is_remove), Toast.LENGTH_SHORT).show();
							} else {
								Intent intentDetail = null;
								final int type = postInfo.getPostOrGood();
								if (type == 0) {
									intentDetail = new Intent(context, DetailActivity.class);
								} else if (type == 2) {
									intentDetail = new Intent(context, DetailPostActivity.class);
								}

								if (intentDetail != null) {
									final Bundle bundleDetail = new Bundle();
									// The whole PostInfo goes to the detail screen as a
									// Serializable extra under the key "list".
									bundleDetail.putSerializable("list", postInfo);
									intentDetail.putExtras(bundleDetail);
									context.startActivity(intentDetail);
								}
							}
						}
					}
					break;
				// 文本控制
				case R.id.release_post_edit_content:
					if (editText != null) {
						// The click is acted on only while the view's tag still matches the
						// position the listener was made for.
						final int positions = Integer.parseInt(editText.getTag().toString());
					 
						if (positions == position) {
							editText.requestFocus();
							final int startPoint = editText.getSelectionStart();
	
							Log.i(TAG, "startPoint onClick " + startPoint + " position = " + position);
	
							if (list != null && list.size() > position) {
								list.get(position).setCursorPoint(startPoint);
							}
							setFocuse(position);
						}
					}
					break;
				}
			}
		}
	}

	// 硬件按键
	private final class OnKeyListener implements android.view.View.OnKeyListener {

		/**
		 * A delete key press with the cursor at the start of the focused text item joins it with
		 * the item before it.
		 */
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.i(TAG, "onKey 1111");
					if (v != null) {
						if (v instanceof EditText) {
							final EditText editText = (EditText) v;
							final int cursorPosition = editText.getSelectionStart();
							if (cursorPosition == 0) {
								// The row is taken from the model's focus flag, not from the view
								// that got the key.
								final int position = getSelectItem();
								final int removePosition = position - 1;
								if (removePosition >= 0 && list != null && list.size() > removePosition) {
									final PostInfo postInfo = list.get(removePosition);
									final int picOrLink = postInfo.getPicOrLink();
									// When the previous item is text, the current text is appended
									// to it and the current item is removed. Example: "ab" then
									// "cd" becomes "abcd", focused with the cursor at 2, the join
									// point.
									if (picOrLink == 0) {
										if (position >= 0 && list != null && list.size() > position) {
											final String value = editText.getText().toString();
											final String currentValue = postInfo.getPosterContent() == null ? "" : postInfo.getPosterContent();
											list.get(removePosition).setPosterContent(currentValue + value);
											list.remove(position);
											final int picOr = list.get(removePosition).getPicOrLink();
											if (picOr == 0) {
												list.get(removePosition).setCursorPoint(currentValue.length());
												list.get(removePosition).setIsFocuse(1);
											}
											setData(list);
											notifyDataSetChanged();
										}
									} else {
										// When the previous item is a link or image, that item is
										// removed and the current text item moves up one place,
										// keeping its focus flag.
										list.remove(removePosition);
										setData(list);
										notifyDataSetChanged();
									}
								}
							}
						}
					}
				}
			}

			// Returning false lets the EditText still process the key, as a normal delete when the
			// cursor is not at the start.
			return false;
		}
	}
	
	/**
	 * Holds the views of all three layouts; only those of its row's type are filled. textWatcher
	 * keeps the attached watcher so the next bind can detach it.
	 */
	private static final class ViewHolder {
		private EditText editContent;
		private ImageView imageIcon;
		private LinearLayout linearDeletePic;
		private ImageView imageLink;
		private TextView textTitle;
		private TextView textContent;
		private RelativeLayout relativeGoods;
		private TextView textPrice;
		private LinearLayout linearDelete;
		private RelativeLayout relativeLink;
		private ImageView imageSellOut;
		private OnTextChange textWatcher;
	}
}
