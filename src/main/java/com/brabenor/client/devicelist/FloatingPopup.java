/*
 * Shows a semi-transparent, image-shaped popup with a message label and a progress animation over
 * its parent window. The constructor shapes the window to the popup background image and builds
 * both children. Showing the popup moves it onto the parent's position and starts the animation,
 * while hide stops the animation before hiding. A click anywhere on the popup hides it only once
 * the animation has stopped, and open runs the event loop until the popup is disposed.
 */
package com.brabenor.client.devicelist;

import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Fonts;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.SplashImages;
import com.brabenor.client.ui.Theme;
import com.brabenor.client.util.ImageRegions;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class FloatingPopup  extends Shell {
	private Shell parent;
	private Display display;
	private CLabel textLabel;
	private ProgressAnimation carousel;
	private Object lock = new Object();
	
	public FloatingPopup(final Shell parent) {
		super(parent, SWT.RESIZE | SWT.NO_TRIM);
		this.parent = parent;
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		this.setImage(Images.appIcon);
		this.setText(Messages.get("ui.mainframe.icon.title"));
		
		this.display = Display.getDefault();
		ImageData data = Images.popupBackground.getImageData();
    	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    	
    	int localX = (size.width - data.width) / 2;
    	int localY = (size.height - data.height) / 2;

		// Centered on screen here, though each later show moves it to the parent's top-left
		// corner.
		this.setLocation(localX,localY);
		
		this.setRegion(ImageRegions.createRegion(data));
		this.setSize(data.width, data.height);
		// An alpha of 200 out of 255 keeps the popup partly see-through.
		this.setAlpha(200);
		
		this.carousel = new ProgressAnimation(this);
		ImageData carouselImageData = ((Image) SplashImages.PROGRESS_FRAMES.get(0)).getImageData();
		// The animation area is sized to its first frame.
		this.carousel.setBounds(100, 300, carouselImageData.width, carouselImageData.height);
		
		this.textLabel = new CLabel(this, SWT.CENTER | SWT.WRAP | SWT.MULTI);
		
		this.textLabel.setBounds(20, 220, data.width - 40, 80);
		this.textLabel.setBackground(new Color(null, 153,153,153, 20));
		this.textLabel.setForeground(Theme.textColor);
		this.textLabel.setFont(Fonts.messageFont);
	
		// clip the label to a rectangle with cut corners
		Rectangle rect = this.textLabel.getBounds();
		Point labelSize = new Point(rect.width, rect.height);
		int arc = 3;
        // With the label 80 high, width w and a 3-pixel cut, the top-left corner runs from (0,3)
        // to (3,0) and the bottom-right from (w,77) to (w-3,80).
        int[] polygon = new int[] { 0, arc, arc, 0, labelSize.x - arc, 0, labelSize.x, arc,
                labelSize.x, labelSize.y - arc, labelSize.x - arc, labelSize.y, arc, labelSize.y,
                0,  labelSize.y - arc, 0, arc};
        Region region = new Region();
        region.add(polygon);
        
        this.textLabel.setRegion(region);
        // the regions of the window and the label are released with the window
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Both regions are native resources, so they are disposed here together with the
                // window.
                FloatingPopup.this.getRegion().dispose();
                region.dispose();
            }
        });
	
		MouseAdapter hideListener = new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {
				// While the animation runs, clicks are ignored, so the popup cannot be dismissed
				// mid-progress.
				if(!FloatingPopup.this.carousel.isRunning()){
					FloatingPopup.this.setVisible(false);
				}
			}
		};
		
		this.addMouseListener(hideListener);
		this.textLabel.addMouseListener(hideListener);
		this.carousel.addMouseListener(hideListener);
	}
	
	@Override
	public void setVisible(boolean visible) {
		if(visible){
			// Every show moves the popup to the parent's current location and restarts the
			// animation.
			this.setLocation(parent.getLocation().x, parent.getLocation().y);
			this.carousel.start();
		}
		super.setVisible(visible);
	}

	/**
	 * Left empty so SWT allows Shell to be subclassed; the default check throws for subclasses
	 * outside SWT.
	 */
	protected void checkSubclass() {
		
	}
	
	public void show(){
		this.setVisible(true);
	}
	
	public void pauseCarousel(){
		this.carousel.stop();
	}
	
	public void hide(){
		this.pauseCarousel();
		this.setVisible(false);
	}
	public void setMessage(final String text){
		this.textLabel.setText(text);
	}
	
	@Override
	public void open() {
		// The popup is opened and hidden at once, then this call blocks dispatching events until
		// the popup is disposed; the lock keeps a second caller from entering the loop at the same
		// time.
		synchronized (this.lock) {
			super.open();
			layout();
			this.setVisible(false);
			while (!isDisposed()) {
				if (!this.display.readAndDispatch()) {
					this.display.sleep();
				}
			}
		}
	}
}
