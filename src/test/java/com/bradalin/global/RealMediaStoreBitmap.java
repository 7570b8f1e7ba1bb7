package com.bradalin.global;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Robolectric's own shadow answers MediaStore.Images.Media.getBitmap with a blank 100x100 bitmap
 * whatever the Uri; this one, set in robolectric.properties, lets Android's real method decode it.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStoreBitmap
{
	@Implementation protected static Bitmap getBitmap(ContentResolver resolver, Uri uri)
	{
		// @Direct reaches the framework's own getBitmap and skips every shadow, this one included;
		// without it the call would re-enter this method and never end.
		return reflector(MediaReflector.class).getBitmap(resolver, uri);
	}

	@ForType(MediaStore.Images.Media.class)
	interface MediaReflector
	{
		@Static @Direct Bitmap getBitmap(ContentResolver resolver, Uri uri);
	}
}
