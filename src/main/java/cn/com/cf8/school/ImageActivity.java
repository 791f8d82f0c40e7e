/*
 * Shows one picture in a pinch-zoom view, loaded from the classpath resource path passed as the
 * "file" extra; a single tap closes the screen, and onDestroy frees the bitmap.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.com.cf8.scan.ImageViewTouch;

import java.io.InputStream;

public class ImageActivity extends Activity {

	String filePath;
	protected Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ImageViewTouch imageView = (ImageViewTouch) this.findViewById(R.id.imamge_pic);

		Bundle b = getIntent().getExtras();

		if (b != null) {
			filePath = b.getString("file");
			
		}
		// The path is resolved against the classpath, and a leading "/" makes it absolute rather
		// than relative to this class's package.
		InputStream is = this.getClass().getResourceAsStream(filePath);
		if (filePath.equals("/assets/rmHtml/images/j1.jpg")) {
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds=false;
			// This one image is decoded at half its width and half its height, a quarter of the
			// pixels, so 2000x1500 becomes 1000x750; every other path is decoded at full size.
			opts.inSampleSize=2;
			bitmap  = BitmapFactory.decodeStream(is, null, opts);
		} else {
			bitmap = BitmapFactory.decodeStream(is);
		}
		imageView.setImageBitmap(bitmap);
		imageView.setSingleTapListener(new ImageViewTouch.SingleTapListener() {

			@Override
			public void onSingleTap() {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the pixel memory at once; the null check covers a failed decode, where
		// decodeStream returns null.
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
