package com.melnelor.client.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Asks the device for a picture, for a result: from the camera, which writes it to
 * image/camer/tempavatar.jpg through CameraFileProvider (read back there by the caller), or from
 * the pictures on the device, whose Uri comes back as the result's data.
 */
public class Photo {

	public static void startCamer(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.PICTURE);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void systemPhotoAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Up to maxLength pictures at once.
	 */
	public static void photoAlbum(Activity activity, int requestCode, int maxLength) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxLength > 1);
		activity.startActivityForResult(intent, requestCode);
	}
}
