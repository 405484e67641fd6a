package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描运单号: takes a photo with the camera and reads the barcode in it. The number goes back as
 * "result" with RESULT_OK; without a readable barcode the screen ends with RESULT_CANCELED.
 */
public class ScanBarCodeActivity extends MyActivity {

	private static final String TAG = "ScanBarCodeActivity";

	private static final int TAKE_PICTURE = 1;

	//解码图片的最大边长
	private static final int MAX_SIZE = 2048;

	private String photoPath;

	//当前显示的界面, 屏幕旋转后解码结果交给新建的界面
	private static ScanBarCodeActivity sCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCurrent = this;
		// The camera may outlive this screen; the file name is kept across a restart.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		if (photoPath == null) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"scan_" + System.currentTimeMillis() + ".jpg");
			photoPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			try {
				startActivityForResult(intent, TAKE_PICTURE);
			} catch (Exception e) {
				Log.e(TAG, "Exception camera: " + e);
				fail();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onDestroy() {
		if (sCurrent == this) {
			sCurrent = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PICTURE) {
			return;
		}
		if (resultCode != RESULT_OK) {
			new File(photoPath).delete();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		final String path = photoPath;
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String code = decode(params[0]);
				new File(params[0]).delete();
				return code;
			}

			@Override
			protected void onPostExecute(String code) {
				ScanBarCodeActivity target = sCurrent;
				if (target == null || !path.equals(target.photoPath)) {
					return;
				}
				if (code == null) {
					target.fail();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", code);
					intent.putExtras(bundle);
					target.setResult(RESULT_OK, intent);
					target.finish();
				}
			}
		}.execute(photoPath);
	}

	private void fail() {
		Toast.makeText(this, "未识别到条形码", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Reads the barcode in the photo at path, or returns null.
	 */
	static String decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// The barcode is read the way the photo was held.
		int degree = BitmapUtils.readPictureDegree(path);
		if (degree != 0) {
			bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			reader.reset();
		}
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			Log.e(TAG, "no barcode: " + e);
			return null;
		} finally {
			reader.reset();
		}
	}
}
