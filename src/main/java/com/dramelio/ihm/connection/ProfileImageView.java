package com.dramelio.ihm.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.dramelio.ihm.CustomButton;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.utils.images.DownloadImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Profile photo of the account screen. It shows the member's current photo; a tap lets the member
 * pick another image, which can then be turned with the rotate button and is sent as JPEG by
 * getByte. The result of the picker comes back through EditAccountFragment.onActivityResult.
 */
public class ProfileImageView extends DownloadImageView {

	/**
	 * Request code of the image picker (support fragments accept only 16 bits).
	 */
	public static final int PICK_IMAGE = 1;

	/**
	 * Longest side of the picked image once decoded; larger images are sampled down.
	 */
	private static final int MAX_SIZE = 1024;

	/**
	 * The picked image as shown, rotations included; null while the member has picked none.
	 */
	private Bitmap bitmap;
	private CustomButton btnRotate;
	private EditAccountFragment fragment;

	public ProfileImageView(Context context) {
		super(context);
		init();
	}

	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
	}

	/**
	 * Started from the fragment, so that its onActivityResult receives the answer.
	 */
	private void pickImage() {
		if (fragment == null)
			return;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, PICK_IMAGE);
	}

	/**
	 * Shows the picked image. Other request codes, a cancel or an unreadable image change
	 * nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;

		Bitmap picked = decode(data.getData());
		if (picked == null)
			return;

		// A download of the old photo still running would replace the picked one.
		if (PicassoLoader.getInstance().getPicassoDownloader() != null)
			PicassoLoader.getInstance().getPicassoDownloader().cancelRequest(this);

		bitmap = picked;
		setImageBitmap(bitmap);
		if (btnRotate != null)
			btnRotate.setVisibility(VISIBLE);
	}

	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sample = 1;
			while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = getContext().getContentResolver().openInputStream(uri);
			Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return decoded;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Turns the picked image clockwise by degrees; without a picked image nothing happens.
	 */
	public void doRotate(int degrees) {
		if (bitmap == null)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		setImageBitmap(bitmap);
	}

	/**
	 * The picked image, as shown, in JPEG; null when the member picked none, so the current photo
	 * is kept. The image is already decoded, so activity is not used.
	 */
	public byte[] getByte(Activity activity) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * The button is hidden until an image is picked, since only a picked image can be turned.
	 */
	public void setBtnRotate(CustomButton btnRotate) {
		this.btnRotate = btnRotate;
		btnRotate.setVisibility(bitmap == null ? GONE : VISIBLE);
	}

	public void setFragment(EditAccountFragment fragment) {
		this.fragment = fragment;
	}
}
