package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.util.AndroidTagUtil;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.SaveBitmap;
import com.elsadex.xmen.model.XMenModel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁切图片: shows the picture at the "url" extra and keeps its centred square.
 * With "status" RESULT_OK (the avatar screens, started for a result) the square is saved, uploaded
 * and handed back as "imagePath" (the local file) and "imageInfoBean" (the upload). Otherwise (the
 * publish screens) it goes on through SaveBitmap to ImageTagActivity.
 * "key" is 0 for an avatar and is passed on as the upload's tag.
 */
public class CropImageActivity extends MyActivity {

	private static final String TAG = "CropImageActivity";

	//头像的最大边长
	private static final int MAX_SIZE = 640;

	private ImageView imageView;

	private Bitmap bitmap;

	private int key;

	private int status;

	private String imagePath;

	private boolean isLoading = false;

	//token失效后重新获取的次数
	private int tokenCheck = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		imageView = (ImageView) findViewById(R.id.crop_image_view);
		findViewById(R.id.crop_image_cancel).setOnClickListener(new OnClickCrotrol());
		findViewById(R.id.crop_image_ok).setOnClickListener(new OnClickCrotrol());

		Bundle bundle = getIntent().getExtras();
		Uri uri = null;
		if (bundle != null) {
			uri = bundle.getParcelable("url");
			key = bundle.getInt("key");
			status = bundle.getInt("status");
		}
		if (uri != null) {
			// The screens pass file Uris or bare paths; a content Uri is turned into its file.
			String path = "content".equals(uri.getScheme()) ? BitmapUtils.uri2filePath(uri, this) : uri.getPath();
			bitmap = BitmapUtils.revitionImageSize(path);
		}
		if (bitmap == null) {
			Toast.makeText(this, "图片不可用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);
	}

	private final class OnClickCrotrol implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.crop_image_cancel:
					finish();
					break;
				case R.id.crop_image_ok:
					if (!isLoading) {
						crop();
					}
					break;
				default:
					break;
			}
		}
	}

	private void crop() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		if (status != Activity.RESULT_OK) {
			SaveBitmap.getInstance().setBitmap(square);
			startActivity(new Intent(this, ImageTagActivity.class));
			finish();
			return;
		}
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		imagePath = saveImage(square);
		if (imagePath == null) {
			Toast.makeText(this, "图片不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		isLoading = true;
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		String token = LoginInfoManage.getInstance().getToken(this);
		upLoadImage(token, AndroidTagUtil.getUUID());
	}

	/**
	 * 保存图片并且返回图片所在地址, or null when it cannot be written.
	 */
	private String saveImage(Bitmap square) {
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "Exception saveImage: " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "Exception saveImage close: " + e);
				}
			}
		}
	}

	private void upLoadImage(String token, String uuId) {
		XMenModel.getInstance().getPublishService().uploadImage(imagePath, token, uuId, key, new CallbackListener() {
			@Override
			public void onError(String text) {
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(CropImageActivity.this, text, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object object) {
				ImageInfoBean infoBean = (ImageInfoBean) object;
				// 200 is done; 401 gets a new token and tries once more.
				if (infoBean != null && infoBean.getImageStatus() == 200) {
					ProgressDialogManager.getInstance().stopProgressDialog();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("imagePath", imagePath);
					bundle.putSerializable("imageInfoBean", infoBean);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else if (infoBean != null && infoBean.getImageStatus() == 401 && tokenCheck < 1) {
					tokenCheck++;
					getUploadToken();
				} else {
					onError("上传失败");
				}
			}
		});
	}

	/**
	 * Stores the new token for later requests and repeats the upload with it.
	 */
	private void getUploadToken() {
		XMenModel.getInstance().getPublishService().uploadImageToken(new CallbackListener() {
			@Override
			public void onError(String text) {
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(CropImageActivity.this, text, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object object) {
				String token = (String) object;
				LoginInfoManage.getInstance().saveToken(token, CropImageActivity.this);
				upLoadImage(token, AndroidTagUtil.getUUID());
			}
		});
	}
}
