package com.elsadex.xmen.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImageUtil {
	private static String TAG="ImageUtil";
	public static Bitmap picture=null;
	public static final int BUFF_READ=1024;
/**
 * 将Base64算法转换获得的字符串转换成图片的像素
 */
	public static Bitmap IOtoIamge(String IOPortName) {
		// A null input returns null without touching picture.
		if(IOPortName ==null){
			return null;
		}
			try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(IOPortName, Base64.DEFAULT);
			InputStream sbs= new ByteArrayInputStream(bitmapArray);
			picture= BitmapFactory.decodeStream(sbs);
		} catch (Exception e) {
			Log.e(TAG, "Exception:"+e);
			picture=null;
		}

		// picture is a shared static field. After an exception this returns null.
		// Bytes that do not decode give null.
		return picture;
	}
 


}
