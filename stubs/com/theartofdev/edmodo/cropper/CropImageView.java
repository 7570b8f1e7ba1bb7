// Part of a small working replacement for the image-cropper library, which no registry serves:
// only the member that UnityPlayerActivity uses.
package com.theartofdev.edmodo.cropper;

/**
 * Only RESIZE_FIT exists here; the library has more.
 */
public class CropImageView
{
	// RESIZE_FIT scales the crop down, keeping its aspect ratio, until it fits the requested size.
	public enum RequestSizeOptions { RESIZE_FIT }
}
