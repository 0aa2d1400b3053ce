/*
 * A modal splash window without borders, shaped to its background image, with an animated canvas,
 * a close button and a status line. The constructor builds a pixel region from the image, centres
 * the window on screen and repaints the background on every paint. The canvas keeps its own frame
 * loop going by scheduling a redraw after each paint. open() blocks in the event loop until the
 * window is disposed, which close() brings about asynchronously. setStatus also posts its change
 * to the UI thread.
 */
package com.brabenor.client.devicelist;

import com.brabenor.client.device.widgets.ImageButton;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.SplashImages;
import com.brabenor.client.ui.Theme;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * splash screen.
 * 
 */
public final class SplashScreen extends Shell {

    private Display display;
    private Canvas canvas;
    private ImageButton closeButton;
    /**
     * Index of the next frame in SplashImages.FRAMES; the canvas paint wraps it to 0 past the last
     * frame.
     */
    private int frameIndex = 0;
    private Label statusLabel;

    /**
     * Constructor.
     */
    public SplashScreen() {
        super(SWT.APPLICATION_MODAL | SWT.NO_TRIM | SWT.TOOL);
        display = Display.getDefault();

        this.setAlpha(255);
        this.setSize(500, 500);

        ImageData imageData = SplashImages.BACKGROUND.getImageData();
        Region region = new Region();
        // When the image has per-pixel alpha, only fully opaque pixels join the region. Otherwise
        // the transparency mask decides, keeping any pixel that is not 0. Each pixel is added as
        // its own 1x1 rectangle, so the work grows with width times height.
        if (imageData.alphaData != null) {
            for (int y = 0; y < imageData.height; y++) {
                for (int x = 0; x < imageData.width; x++) {
                    if (imageData.getAlpha(x, y) == 255) {
                        region.add(x, y, 1, 1);
                    }
                }
            }
        } else {
            ImageData maskData = imageData.getTransparencyMask();
            for (int y = 0; y < maskData.height; y++) {
                for (int x = 0; x < maskData.width; x++) {
                    if (maskData.getPixel(x, y) != 0) {
                        region.add(x, y, 1, 1);
                    }
                }
            }
        }

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

        // Centred using AWT's screen size: a 600x400 image on a 1920x1080 screen sits at 660,340.
        this.setLocation((d.width - imageData.width) / 2, (d.height - imageData.height) / 2);

        this.addPaintListener(new PaintListener() {
            private SplashScreen splash;

            @Override
            public void paintControl(final PaintEvent event) {
                // Repainted on every paint of the shell, inside the region set just below.
                event.gc.drawImage(SplashImages.BACKGROUND, imageData.x, imageData.y);
            }
        });

        this.setRegion(region);

        // The final size equals the background image, so the region's pixel coordinates match the
        // window's.
        this.setSize(imageData.width, imageData.height);

        canvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
        // The canvas is sized to the first frame; frames of other sizes are centred in it.
        canvas.setBounds(0, 0, ((Image) SplashImages.FRAMES.get(0)).getImageData().width,
                ((Image) SplashImages.FRAMES.get(0)).getImageData().height);
        canvas.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(final PaintEvent e) {

                // Wraps to the first frame; each paint advances frameIndex and asks for the next one.
                if (frameIndex >= SplashImages.FRAMES.size()) {
                    frameIndex = 0;
                }

                Image bar = (Image) SplashImages.FRAMES.get(frameIndex++);
                // Each paint schedules the next redraw 40 ms later, about 25 frames a second, and
                // the loop ends once the canvas is disposed. The timer is set before drawing, so a
                // failed draw below does not stop the animation.
                display.timerExec(40, new Runnable() {
                    @Override
                    public final void run() {
                        if (!canvas.isDisposed()) {
                            canvas.redraw();
                        }
                    }
                });
                try {
                    // Centring example: on a 200-pixel-wide canvas, a 120-pixel frame is drawn at
                    // x 40. A frame larger than the canvas gets a negative offset.
                    e.gc.drawImage(bar, 0, 0, bar.getBounds().width, bar.getBounds().height,
                            (canvas.getBounds().width - bar.getBounds().width) / 2,
                            (canvas.getBounds().height - bar.getBounds().height) / 2, bar.getBounds().width, bar.getBounds().height);
                } catch (Exception ex) {
                    // ignore.
                }

            }
        });

        closeButton = new ImageButton(canvas, SWT.TRANSPARENT, Images.CLOSE, Images.CLOSE_HOVER, Images.CLOSE_PRESSED);
        closeButton.setBounds(20, 20, Images.CLOSE.getImageData().width, Images.CLOSE.getImageData().height);
        closeButton.setVisible(true);
        closeButton.addMouseListener(new MouseAdapter() {
            public void mouseUp(final MouseEvent e) {
                // Routes through the overridden close, which disposes the window later rather than
                // at once.
                close(); // close splash screen.
            }
        });

        statusLabel = new Label(canvas, SWT.CENTER);
        statusLabel.setBounds(50, 120, 150, 20);

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    @Override
    public void open() {
        super.open();
        layout();

        while (!isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }

    @Override
    public void close() {

        // Disposal is posted to the UI thread. Once it runs, the loop in open() sees isDisposed
        // and returns.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                dispose();
            }
        });

    }

    /**
     * set status.
     * 
     * @param status status
     */
    public void setStatus(final String status) {
        // Posted with asyncExec so that work outside the UI thread can report status; the text
        // changes on a later UI cycle.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                statusLabel.setForeground(Theme.STATUS_FOREGROUND);
                statusLabel.setText(status);
            }
        });
    }

}
