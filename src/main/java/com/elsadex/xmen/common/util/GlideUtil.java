/*
 * Declares one static loader taking an image address, Context and ImageView; as written, calling
 * it has no effect.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 通用的图片加载接口
 */
public class GlideUtil {
    public static void loadImageLocalOrNetwork(String imgUrl,Context context,ImageView imageView)  {
    }
}
