/*
 * Shows a message and a progress animation in a borderless, semi-transparent popup shaped from its
 * background image. open() builds the popup hidden, then runs the event loop until the popup is
 * disposed. Other code shows it with showWindow, which moves it onto the owner shell and starts
 * the animation, and hides it with dismiss, which stops the animation first. A user click hides it
 * only after the animation has stopped.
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

/**
 * tool tip.
 * 
 */
public final class HintPopup extends Shell {

    private Display display;
    private ProgressAnimation animation;
    private Shell owner;
    private CLabel messageLabel;
    /**
     * open holds this for its whole event loop, so a second open call waits until this window is
     * disposed.
     */
    private Object lock = new Object();

    /**
     * constructor.
     * 
     * @param parent parent
     */
    public HintPopup(final Shell parent) {
        super(parent, SWT.NO_TRIM | SWT.RESIZE);
        this.owner = parent;

        this.setBackgroundMode(SWT.INHERIT_FORCE);
        setImage(Images.APP_ICON);
        setText(Messages.getString("ui.mainframe.icon.title"));

        display = Display.getDefault();

        ImageData imageData = Images.POPUP_BACKGROUND.getImageData();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centred using AWT's screen size: a 400x400 image on a 1920x1080 screen lands at 760,340.
        // setVisible(true) later moves it to the owner.
        this.setLocation((d.width - imageData.width) / 2, (d.height - imageData.height) / 2);
        // The window is limited to the region ImageRegions derives from the background image data.
        this.setRegion(ImageRegions.createRegion(imageData));
        this.setSize(imageData.width, imageData.height);
        // Alpha 200 out of 255 lets what is behind the popup show through slightly.
        this.setAlpha(200);

        animation = new ProgressAnimation(this);
        ImageData progressData = ((Image) SplashImages.PROGRESS_FRAMES.get(0)).getImageData();
        // The animation box is sized to the first progress frame.
        animation.setBounds(100, 300, progressData.width, progressData.height);

        messageLabel = new CLabel(this, SWT.MULTI | SWT.WRAP | SWT.CENTER);
        messageLabel.setBounds(20, 220, imageData.width - 40, 80);
        messageLabel.setBackground(new Color(null, 153, 153, 153, 20));
        messageLabel.setForeground(Theme.ERROR_FOREGROUND);
        messageLabel.setFont(Fonts.MESSAGE);

        Rectangle rect = messageLabel.getBounds();
        Point r = new Point(rect.width, rect.height);
        int arc = 3;
        Region region = new Region();
        // The region is the label's rectangle with each corner cut diagonally by arc pixels. For a
        // 360x80 label the points run 0,3 to 3,0 to 357,0 to 360,3 to 360,77 to 357,80 to 3,80 to
        // 0,77 and back to 0,3.
        region.add(new int[] { 0, 0 + arc, 0 + arc, 0, r.x - arc, 0, r.x, 0 + arc, r.x, r.y - arc, r.x - arc, r.y, 0 + arc, r.y, 0,
                r.y - arc, 0, 0 + arc, });
        messageLabel.setRegion(region);
        // The regions of the window and the label are released with the window.
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent e) {
                getRegion().dispose();
                region.dispose();
            }
        });

        MouseAdapter hideListener = new MouseAdapter() {
            public void mouseUp(final MouseEvent e) {
                // Clicks are ignored while the animation runs, so the user cannot hide the popup
                // mid-task.
                if (!animation.isRunning()) {
                    setVisible(false);
                }
            }
        };

        this.addMouseListener(hideListener);
        messageLabel.addMouseListener(hideListener);
        animation.addMouseListener(hideListener);

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Each showing moves the top-left corner to the owner's location, replacing the
            // screen-centred position set in the constructor.
            this.setLocation(owner.getLocation().x, owner.getLocation().y);
            animation.start();
        }
        super.setVisible(visible);
    }

    /**
     * show this window.
     */
    public void showWindow() {
        HintPopup.this.setVisible(true);
    }

    /**
     * stop animation.
     */
    public void stopAnimation() {
        animation.stop();
    }

    /**
     * dismiss dialog.
     */
    public void dismiss() {
        animation.stop();
        HintPopup.this.setVisible(false);
    }

    /**
     * set message.
     * 
     * @param message message
     */
    public void setMessage(final String message) {
        messageLabel.setText(message);
    }

    @Override
    public void open() {
        synchronized (lock) {
            super.open();
            layout();

            // Hidden right after opening; it appears only through setVisible(true) or showWindow.
            HintPopup.this.setVisible(false);

            // Blocks the caller, dispatching events or sleeping, until the popup is disposed.
            while (!isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }

            }
        }
    }

}
