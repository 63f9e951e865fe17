/*
 * Shows the text passed in the "content" intent extra together with its QR code, drawn as a 300 by
 * 300 black-on-white bitmap. If ZXing cannot encode the text, a long toast shows the error and the
 * image view stays empty. The exit button only finishes the activity.
 */
package com.cyvebex.RemoteWaterMeter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ImageActivity extends Activity {
	public static final String TAG = "ImageActivity";
	private static final int QR_SIZE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		String content = getIntent().getStringExtra("content");
		TextView tvcontent = (TextView) findViewById(R.id.tv_content);
		ImageView ivqrimage = (ImageView) findViewById(R.id.iv_qr_image);
		Button btnexit = (Button) findViewById(R.id.btn_exit);

		tvcontent.setText(content);
		try {
			ivqrimage.setImageBitmap(createQRImage(content));
		} catch (WriterException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		btnexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Draws the QR code of content, black on white.
	 */
	private Bitmap createQRImage(String content) throws WriterException {
		// The matrix is QR_SIZE square, and get(x, y) is true for a dark module.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// The pixels are stored row by row, so x = 5, y = 2 lands at index 2 * 300 + 5 =
				// 605.
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		// The stride is QR_SIZE because each row of the bitmap takes exactly QR_SIZE ints of the
		// array.
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}
}
