/*
 * Shows a local image chosen for sending. When the top right button is tapped, it returns the
 * image's path and the state of the "original" checkbox. GIFs are handed to Glide at their own
 * pixel size. Other images are decoded with a power-of-two sample size, scaled to fit the screen,
 * rotated by their Exif orientation and labelled with the file size. A missing file or a directory
 * closes the screen.
 */
package cn.galvivo.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageView;
	private String imagePath;
	private CheckBox originalCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		imagePath = getIntent().getStringExtra("path");
		originalCheckBox = (CheckBox) findViewById(R.id.isOri);
		imageView = (ImageView) findViewById(R.id.image);
		findViewById(R.id.topBarRightBtn).setOnClickListener(this);
		loadImage();
	}

	/**
	 * 加载图片，并进行适当设置
	 */
	private void loadImage() {
		// An empty path leaves the view blank instead of finishing.
		if (imagePath.equals("")) return;
		File mFile = new File(this.imagePath);
		System.out.println("---------------------------"+mFile.exists()+"-----------"+mFile.length());
		if (!(mFile.exists()) || mFile.isDirectory()) {
			finish();
		} else {
			if (imagePath.endsWith(".gif")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode reads the GIF's width and height so that Glide loads it at
				// that size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				Glide.with(MyApplication.getAppContext()).load(imagePath).diskCacheStrategy(DiskCacheStrategy.DATA).override(options.outWidth,options.outHeight).into(imageView);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 得到文件的宽高
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);

				int outWidth = options.outWidth;
				int outHeight = options.outHeight;

				int page_width = 0;
				int imgHeight = 0;
				// An image wider than it is tall fills the screen width; all others, squares
				// included, fill the screen height, and the other side keeps the aspect ratio. For
				// 4000x3000 on a 1080-wide screen, page_width is 1080 and imgHeight is 810.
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
					// The sample size doubles while both halved sides still exceed the target. For
					// 4000x3000 into 1080x810 the loop stops at i = 2, because 1500 / 2 = 750 is
					// not above 810.
					while ((halfHeight / i) > imgHeight && (halfWidth / i) > page_width) {
						i *= 2;
					}
				}

				Matrix mtx;
				try {
					options.inSampleSize = i;
					options.inJustDecodeBounds = false;
					// These factors map the sampled size onto the target; in the example above,
					// 1080 / 2000 and 810 / 1500 are both 0.54.
					float rotWidth = (float) page_width / (outWidth / i);
					float rotHeight = (float) imgHeight / (outHeight / i);
					mtx = new Matrix();
					mtx.postScale(rotWidth, rotHeight);
					Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);
					ExifInterface exifInterface = new ExifInterface(imagePath);
					int ori = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
					// Only 90, 180 and 270 degrees are applied. Other orientation values are shown
					// unrotated. Scaling is applied before rotation.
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
					if (bmp != null) {
						imageView.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true));
						// Only a file shorter than one byte gives "0B", and then the label shows
						// no size.
						if (formatFileSize(mFile.length()).equals("0B")) {
							originalCheckBox.setText(getString(R.string.chat_image_preview_ori));
						} else {
							originalCheckBox.setText(getString(R.string.chat_image_preview_ori)+"("+formatFileSize(mFile.length())+ ")");
						}
					}
				} catch (IOException e) {
					ToastUtil.showToast(this, MyApplication.getStringById(R.string.chat_image_preview_load_err));
				}
			}
		}
	}

	private String formatFileSize(long length) {
		StringBuilder builder = new StringBuilder();
		// Integer division rounds down, so 1536 bytes gives "1K" and 3000000 gives "2M".
		if (length < (1 << 10)) {
			builder.append(length).append("B");
		} else if (length < (1 << 20)) {
			builder.append(length / (1 << 10)).append("K");
		} else {
			builder.append(length / (1 << 10) / (1 << 10)).append("M");
		}
		return builder.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topBarRightBtn) {
			Intent intent = new Intent();
			intent.putExtra("path", imagePath);
			// The caller gets the path and whether the original box was checked, with RESULT_OK.
			intent.putExtra("isOri", originalCheckBox.isChecked());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
