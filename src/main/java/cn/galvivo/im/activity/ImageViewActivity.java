/*
 * Shows a cached image full screen and closes when the screen is tapped. Half a second after
 * creation, a runnable on the main-thread Handler resolves the file name through
 * FileUtil.getCacheFilePath. It then decodes the file at a reduced power-of-two sample size and
 * rotates it by its Exif orientation. onDestroy removes that runnable if it has not run yet.
 */
package cn.galvivo.im.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.util.ToastUtil;

import java.io.IOException;

/**
 * 图片浏览
 */
public class ImageViewActivity extends BaseActivity {
	private Bitmap bitmap;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_view);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		handler = new Handler();
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewActivity.this.finish();
			}
		});
		final String filename = getIntent().getStringExtra("filename");
		final ImageView imageView = (ImageView) findViewById(R.id.image);
		// The decode runs on the main thread after a 500 ms delay, not in the background.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bitmap = loadScaledBitmap(FileUtil.getCacheFilePath(filename));
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, 500);
	}
	
	private Bitmap loadScaledBitmap(String filename) { 
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 得到文件的宽高
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		int page_width = 0;
		int imgHeight = 0;
		// The target size is worked out as in the preview screen: landscape images fit the screen
		// width, all others fit the screen height, and the aspect ratio is kept.
		if (outWidth > outHeight) {
			page_width = getWindowManager().getDefaultDisplay().getWidth();
			imgHeight = page_width * outHeight / outWidth;
		} else {
			imgHeight = getWindowManager().getDefaultDisplay().getHeight();
			page_width = imgHeight * outWidth / outHeight;
		}
		int i = 1;
		if (outHeight > imgHeight || outWidth > page_width) {
			int halfHeight = outHeight / 2;
			int halfWidth = outWidth / 2;
			// The sample size doubles while both halved sides exceed the target; 4000x3000 into
			// 1080x810 ends at 2.
			while ((halfHeight / i) > imgHeight && (halfWidth / i) > page_width) {
				i *= 2;
			}
		}
		Bitmap result = null;
		Matrix mtx;

		try {
			options.inSampleSize = i;
			options.inJustDecodeBounds = false;
			// Unlike the preview, this matrix holds only a rotation, so the bitmap keeps its
			// sampled size.
			mtx = new Matrix();
			Bitmap bmp = BitmapFactory.decodeFile(filename, options);
			// A failed decode shows a file-not-found toast and returns null, so no image is set.
			if (bmp == null) {
				ToastUtil.showToast(this, MyApplication.getStringById(R.string.file_not_exist));
			} else {
				ExifInterface exifInterface = new ExifInterface(filename);
				int ori = exifInterface.getAttributeInt("Orientation",
						ExifInterface.ORIENTATION_NORMAL);
				// Only 90, 180 and 270 degrees are applied. Other orientation values are left
				// unrotated.
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					mtx.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					mtx.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					mtx.postRotate(270);
					break;
				}
				result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), mtx, true);
			} 
		} catch (IOException e) {
		}

		// The result is also null when reading the Exif data throws an IOException.
		return result;
	}

	@Override
	protected void onDestroy() {
		// Only the references are cleared and the delayed runnable is removed. The bitmap is not
		// recycled.
		super.onDestroy();
		if (bitmap != null) {
			bitmap = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}
