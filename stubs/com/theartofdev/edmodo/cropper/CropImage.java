// A small working replacement for the image-cropper library, which no registry serves: only the
// members UnityPlayerActivity calls. The crop itself is done by CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage
{
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	static final String ASPECT_X = "aspectX", ASPECT_Y = "aspectY", WIDTH = "width", HEIGHT = "height";

	public static ActivityBuilder activity(Uri uri)
	{
		return new ActivityBuilder(uri);
	}

	// The crop activity returns the cropped file's Uri as its result's data.
	public static ActivityResult getActivityResult(Intent data)
	{
		return data == null ? null : new ActivityResult(data.getData());
	}

	public static final class ActivityBuilder
	{
		private final Intent intent;

		ActivityBuilder(Uri source) { intent = new Intent().setData(source); }

		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY)
		{
			intent.putExtra(ASPECT_X, aspectRatioX).putExtra(ASPECT_Y, aspectRatioY);
			return this;
		}

		/**
		 * options is ignored here; the library keeps it and lets it choose how the output is
		 * resized.
		 */
		public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options)
		{
			intent.putExtra(WIDTH, reqWidth).putExtra(HEIGHT, reqHeight);
			return this;
		}

		public void start(Activity activity)
		{
			activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult
	{
		private final Uri uri;

		ActivityResult(Uri uri) { this.uri = uri; }

		public Uri getUri() { return uri; }
	}
}
