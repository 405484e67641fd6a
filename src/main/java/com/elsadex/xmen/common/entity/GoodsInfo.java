package com.elsadex.xmen.common.entity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, but the TextView, ImageView and EditText fields are not. With any of them set,
 * Java serialization throws NotSerializableException.
 */
public class GoodsInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** id */
	private int id;

	/** 商品规格 */
	private String GoodsStyle;

	/** 商品价格 */
	private String GoodsPrice;

	/** 商品数量 */
	private String GoodsNumber;

	/**
	 * Widget references for this entry. They must be null before the object is serialized.
	 */
	private TextView textRoom;

	private ImageView imageView;

	private EditText editSpeci;

	private EditText editPrice;

	private EditText editNumber;

	private EditText editIncreaseCount;

	private List<AddressInfoBean> list;

	/**
	 * Style, price and number are held as strings, with no parsing here.
	 */
	public String getGoodsPrice()
	{
		return GoodsPrice;
	}

	public void setGoodsPrice(String goodsPrice)
	{
		GoodsPrice = goodsPrice;
	}

	public String getGoodsNumber()
	{
		return GoodsNumber;
	}

	public void setGoodsNumber(String goodsNumber)
	{
		GoodsNumber = goodsNumber;
	}

	public String getGoodsStyle()
	{
		return GoodsStyle;
	}

	public void setGoodsStyle(String goodsStyle)
	{
		GoodsStyle = goodsStyle;
	}

	public EditText getEditSpeci()
	{
		return editSpeci;
	}

	public void setEditSpeci(EditText editSpeci)
	{
		this.editSpeci = editSpeci;
	}

	public EditText getEditPrice()
	{
		return editPrice;
	}

	public void setEditPrice(EditText editPrice)
	{
		this.editPrice = editPrice;
	}

	public EditText getEditNumber()
	{
		return editNumber;
	}

	public void setEditNumber(EditText editNumber)
	{
		this.editNumber = editNumber;
	}

	public TextView getTextRoom()
	{
		return textRoom;
	}

	public void setTextRoom(TextView textRoom)
	{
		this.textRoom = textRoom;
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	public void setImageView(ImageView imageView)
	{
		this.imageView = imageView;
	}

	public List<AddressInfoBean> getList()
	{
		return list;
	}

	public void setList(List<AddressInfoBean> list)
	{
		this.list = list;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public EditText getEditIncreaseCount()
	{
		return editIncreaseCount;
	}

	public void setEditIncreaseCount(EditText editIncreaseCount)
	{
		this.editIncreaseCount = editIncreaseCount;
	}
}
