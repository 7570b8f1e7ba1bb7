// Part of a small working replacement for the image-cropper library, which no registry serves.
// It crops without showing anything: the largest centred region of the set aspect ratio, scaled
// down to fit the requested size, written as a JPEG to the app's cache and returned by its Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try (InputStream in = getContentResolver().openInputStream(intent.getData()))
		{
			Bitmap source = BitmapFactory.decodeStream(in);
			int ax = intent.getIntExtra(CropImage.ASPECT_X, source.getWidth());
			int ay = intent.getIntExtra(CropImage.ASPECT_Y, source.getHeight());
			int w = source.getWidth(), h = source.getHeight();
			if ((long) w * ay > (long) h * ax)
				w = (int) ((long) h * ax / ay);
			else
				h = (int) ((long) w * ay / ax);
			Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
			float scale = Math.min(1f, Math.min(intent.getIntExtra(CropImage.WIDTH, w) / (float) w,
					intent.getIntExtra(CropImage.HEIGHT, h) / (float) h));
			if (scale < 1f)
				crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
			File file = File.createTempFile("cropped", ".jpg", getCacheDir());
			try (OutputStream out = new FileOutputStream(file))
			{
				crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		}
		catch (IOException e)
		{
			// No result is set, so the caller sees RESULT_CANCELED; the library returns its own
			// error code instead.
			Log.e("CropImageActivity", "crop failed", e);
		}
		finish();
	}
}
