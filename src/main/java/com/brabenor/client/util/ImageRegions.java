/*
 * Builds an SWT Region covering the opaque pixels of an image, one 1x1 rectangle per pixel. With
 * per-pixel alpha only the value 255 counts; otherwise the transparency mask decides.
 */
package com.brabenor.client.util;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Region;

public final class ImageRegions {
	public static Region createRegion(ImageData image) {
		int width;
		int height;
		ImageData mask;
		Region region = new Region();
		
		if (image.alphaData != null) {
			for (int y=0; y<image.height; y++) {
				for (int x=0; x<image.width; x++) {
					// An alpha of 254 already leaves the pixel out.
					if (image.getAlpha(x, y) == 255) {
						region.add(x, y, 1, 1);
					}
				}
			}
			return region;
		}
		
		mask = image.getTransparencyMask();
		height = mask.height;
		width = mask.width;
	
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (mask.getPixel(x, y) != 0) {
					region.add(x, y, 1, 1);
				}
			}
		}
		
		return region;
	}
}
