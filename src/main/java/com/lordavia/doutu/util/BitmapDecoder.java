/*
 * Decodes an image file scaled down by a power of two while keeping it at least the requested
 * size. It first reads only the bounds and then decodes with the computed sample size.
 */
package com.lordavia.doutu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubles the sample size while halving once more still meets both limits. For
			// example, 4000x3000 with a 500x500 request checks 2000x1500, then 1000x750, then
			// stops at 375, so the result is 4.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}

		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmap(String filename,int width,int height){

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode returns no bitmap but fills outWidth and outHeight.
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options, width, height);
		// RGB_565 uses two bytes per pixel and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeFile(filename, options);
	}
}
