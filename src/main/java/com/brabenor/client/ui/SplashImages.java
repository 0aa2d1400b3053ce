/*
 * Loads the loading-screen images from images/loading once, when the class initialises: 25 frames
 * named "0.png" to "24.png", a background, and 40 preloader frames with five-digit indices, so i=7
 * gives "Preloader_4_00007.png".
 */
package com.brabenor.client.ui;

import com.brabenor.client.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public final class SplashImages {

	public static final List FRAMES = loadFrames();
	
	public static final Image BACKGROUND = loadImage("loading_main.png");
	
	public static final List PROGRESS_FRAMES = loadPreloaderFrames();
	
	private static Image loadImage(String file) {
		return Activator.getImageDescriptor("images/loading/" + file).createImage();
	}
	
	private static List loadFrames() {
		List result = new ArrayList();
		for (int i = 0; i < 25; i++) {
			result.add(loadImage(i + ".png"));
		}
		return result;
	}
	
	private static List loadPreloaderFrames() {
		List result = new ArrayList();
		for (int i = 0; i < 40; i++) {
			result.add(loadImage(String.format("Preloader_4_%05d.png", i)));
		}
		return result;
	}
	
}
