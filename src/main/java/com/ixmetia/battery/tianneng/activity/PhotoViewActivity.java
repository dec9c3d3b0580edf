/*
 * Shows one picture in a zoomable image view, fetched from the URL passed in the intent. onCreate
 * shows a progress dialog and calls getImage. Its worker thread downloads and decodes the picture
 * into the bitmap field, then posts message 1. The handler then shows the bitmap or a placeholder,
 * attaches PhotoViewAttacher and closes the dialog. The bitmap field is the only state passed from
 * the worker to the handler, and the handler reads it only after the message arrives.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity {

	private ImageView img;
	private PhotoViewAttacher attacher;
	private Bitmap bitmap;
	private String imgUrl;
	private String imagesrc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		img = (ImageView) findViewById(R.id.photoviewimg);
		Intent intent = this.getIntent();
		imgUrl = intent.getStringExtra("photoimgurl");
		imagesrc = intent.getStringExtra("imagesrc");
		// Dismissed in the handler, which runs after the download, whether it worked or not.
		DialogUtil.showProgressDialog(PhotoViewActivity.this);
		getImage();
	}
 
	private void getImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("PhotoViewActivity", imgUrl);
					URL url = new URL(imgUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					// decodeStream returns null when the data cannot be decoded as an image. That
					// leaves bitmap null, and the handler shows the placeholder.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent after the try/catch, so the handler runs even when the URL is malformed or
				// the connection fails.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// With an empty imagesrc, or when the download failed, the placeholder is shown.
				if (!ConstantUtil.isEmpty(imagesrc) && bitmap != null) {
					img.setImageBitmap(bitmap);
				} else {
					img.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
				}
				// The attacher is built after the drawable is set, and update() makes it pick up
				// that image for pinch and zoom.
				attacher = new PhotoViewAttacher(img);
				attacher.update();
				DialogUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
