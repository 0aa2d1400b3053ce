/*
 * Shows a web page in an embedded browser inside a frameless dialog whose title bar is built from
 * labels and image buttons. createDialogArea builds that title bar, wires each piece to one shared
 * drag handler so the window can be moved, and loads the page through a login redirect that
 * carries the session's access token. Double-clicking the icon, title or blank strip, or clicking
 * the skin button, calls applySkin, which saves the window's shape and size and shrinks it to an
 * image-shaped mini skin. Double-clicking the skin calls restoreWindow to undo it.
 */
package com.brabenor.client.devicelist;

import com.brabenor.client.config.AppPaths;
import com.brabenor.client.devicelist.widgets.DragHandler;
import com.brabenor.client.devicelist.widgets.IconButton;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui2.Session;
import com.brabenor.client.util.ImageRegions;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class BrowserDialog extends Dialog implements MouseListener{
	/**
	 * Package-visible so the close listener can stop loading before the dialog is closed.
	 */
	Browser browser;
	/**
	 * Shape and size of the full window, captured by applySkin and put back by restoreWindow;
	 * savedSize stays null until the skin has been applied once.
	 */
	Region savedRegion;
	Point savedSize;
	private DragHandler dragHandler;
	
	public BrowserDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * No trim means no system title bar or border, so the labels built in createDialogArea serve
	 * as the title bar.
	 */
	protected int getShellStyle() {
		return SWT.NO_TRIM;
	}

	protected Point getInitialSize() {
		return new Point(AppPaths.browserWidth, AppPaths.browserHeight);
	}

	protected void createButtonsForButtonBar(Composite parent) {
	
	}

    @Override
    protected Control createDialogArea(Composite parent) {
    	
    	// One drag handler is shared by the shell and the title-bar labels, so pressing on any of
    	// them moves the whole window.
    	this.dragHandler = new DragHandler(parent.getShell());
    	
    	// The dialog listens on the shell for double clicks, which restore the window from the
    	// mini skin; in skin mode the children are hidden, so the shell itself receives those
    	// clicks.
    	parent.getShell().addMouseListener(BrowserDialog.this);
    	parent.getShell().addMouseMoveListener(this.dragHandler);
    	parent.getShell().addMouseListener(this.dragHandler);
    	
    	parent.getShell().setToolTipText(Messages.get("ui.browerdialog.title"));
    	
    	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    	// Places the window from fixed offsets against the screen size; on a 1920 by 1080 screen
    	// it lands at (810, 190).
    	parent.getShell().setLocation((size.width - 300) / 2, (size.height - 700) / 2);
    	
    	Composite canvas = new Composite(parent, SWT.NONE);
    	
    	GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
    	canvas.setLayout(gl);
    	
    	// The title bar gets no layout, so each child below is positioned by absolute setBounds.
    	Composite titleBar = new Composite(canvas, SWT.NONE);
    	
    	
    	Label appIcon = new Label(titleBar, SWT.NONE);
    	appIcon.setImage(Images.appIcon);
    	appIcon.addMouseListener(BrowserDialog.this.dragHandler);
    	appIcon.addMouseMoveListener(BrowserDialog.this.dragHandler);
    	
    	appIcon.setBounds(2, 5, 25, 25);
    	appIcon.addMouseListener(new LogoToggleListener(BrowserDialog.this));
    	
    	final Label title = new Label(titleBar,SWT.NONE);
		title.setText(Messages.get("ui.browerdialog.title"));
		title.addMouseListener(BrowserDialog.this.dragHandler);
    	title.addMouseMoveListener(BrowserDialog.this.dragHandler);
		title.setBounds(30, 12, 110, 25);
		title.addMouseListener(new TitleToggleListener(BrowserDialog.this));
		
		// The blank strip runs from x 115 to where the buttons begin; with a browser width of 800
		// it is 605 wide and ends at 720, just before the skin button at 730 and the close button
		// at 765.
		int skinWidth = AppPaths.browserWidth.intValue() -195;
		Label skinTitle = new Label(titleBar, SWT.NONE);
		skinTitle.addMouseListener(BrowserDialog.this.dragHandler);
    	skinTitle.addMouseMoveListener(BrowserDialog.this.dragHandler);
    	skinTitle.setBounds(115, 0, skinWidth, 25);
		skinTitle.addMouseListener(new ToolbarToggleListener(BrowserDialog.this));
    	
		Label skinButton = new IconButton(titleBar,SWT.NONE, Images.skinButton, Images.skinButtonHover);
		skinButton.setBounds(AppPaths.browserWidth.intValue() - 70, 0, 30, 25);
    	
    	Label closeButton = new IconButton(titleBar,SWT.NONE, Images.closeButton, Images.closeButtonHover);
    	closeButton.setBounds(AppPaths.browserWidth.intValue() - 35, 0, 30, 25);
    	closeButton.addMouseListener(new BrowserCloseListener(BrowserDialog.this));
    	
    	skinButton.addMouseListener(new SkinToggleListener(BrowserDialog.this));
    	
		this.browser = new Browser(canvas, SWT.MOZILLA);
		// The browser takes the full width and all but 30 pixels of the height, the rest left for
		// the title bar; a height of 600 gives 570.
		GridData data = new GridData(AppPaths.browserWidth.intValue(),AppPaths.browserHeight.intValue() - 30);
		this.browser.setLayoutData(data);	

		
		browser.refresh();
		browser.setJavascriptEnabled(true);
		String token = Session.getInstance().getAccessToken(); 
		String url = "http://console.app.example/weixin?accessToken=" + Session.getInstance().getAccessToken() + "&pcFlag=true&_t=" + new Date();
		try {
			// The whole inner address is percent-encoded so its own query string travels as a
			// single url parameter of the outer address.
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// the unencoded url is used
		}
		browser.setUrl("http://www.app.example/rest/front/login/skip?cookieKey=" + token + "&url=" + url);
		// The content lives in canvas; the composite returned is the default area that Dialog
		// creates.
		return super.createDialogArea(parent);
    }
    
    private void setChildrenVisible(boolean visible){
    	// Only the shell's direct children are toggled; nested widgets follow their parent's
    	// visibility.
    	Control[] children = this.getShell().getChildren();
    	int len = children.length;
    	for(int i = 0;i<len;i++){
    		Control c = children[i];
    		c.setVisible(visible);
    	}
    }
    
    private void buildTitleBar(Composite parent){
    	
    	Label appIcon = new Label(parent, SWT.NONE);
    	appIcon.setImage(Images.appIcon);
    	appIcon.addMouseListener(BrowserDialog.this.dragHandler);
    	appIcon.addMouseMoveListener(BrowserDialog.this.dragHandler);
    	
    	appIcon.setBounds(2, 5, 25, 25);
    	appIcon.addMouseListener(new LogoToggleListener(BrowserDialog.this));
    	
    	final Label title = new Label(parent,SWT.NONE);
		title.setText(Messages.get("ui.browerdialog.title"));
		title.addMouseListener(BrowserDialog.this.dragHandler);
    	title.addMouseMoveListener(BrowserDialog.this.dragHandler);
		title.setBounds(30, 12, 110, 25);
		title.addMouseListener(new TitleToggleListener(BrowserDialog.this));
		
		int skinWidth = AppPaths.browserWidth.intValue() -195;
		Label skinTitle = new Label(parent, SWT.NONE);
		skinTitle.addMouseListener(BrowserDialog.this.dragHandler);
    	skinTitle.addMouseMoveListener(BrowserDialog.this.dragHandler);
    	skinTitle.setBounds(115, 0, skinWidth, 25);
		skinTitle.addMouseListener(new ToolbarToggleListener(BrowserDialog.this));
    	
		Label skinButton = new IconButton(parent,SWT.NONE, Images.skinButton, Images.skinButtonHover);
		skinButton.setBounds(AppPaths.browserWidth.intValue() - 70, 0, 30, 25);
    	
    	Label closeButton = new IconButton(parent,SWT.NONE, Images.closeButton, Images.closeButtonHover);
    	closeButton.setBounds(AppPaths.browserWidth.intValue() - 35, 0, 30, 25);
    	closeButton.addMouseListener(new BrowserCloseListener(BrowserDialog.this));
    	
    	skinButton.addMouseListener(new SkinToggleListener(BrowserDialog.this));

    }
    
    
    void applySkin(){
    	// The current region and size are saved before being replaced, since restoreWindow reads
    	// them back.
    	this.savedRegion = this.getShell().getRegion();
    	this.savedSize = this.getShell().getSize();
    	ImageData data = Images.miniSkin.getImageData();
		// The shell is cut to a shape derived from the skin image, sized to that image, then moved
		// 100 pixels in from the right edge and 100 down from the top.
		getShell().setRegion(ImageRegions.createRegion(data));
		getShell().setSize(data.width, data.height);
		getShell().setBackgroundImage(Images.miniSkin);
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (int) (dimension.getWidth() - 100);
		int y = 100;
		getShell().setLocation(x, y);
		// Hiding the children leaves only the skin background showing and lets the shell receive
		// the double click that restores it.
		setChildrenVisible(false);
		MainFrame.instance.setSkinMode(true);
    }

	public void mouseDoubleClick(MouseEvent e) {
		this.restoreWindow();
	}
	
	public void mouseDown(MouseEvent e) {}
	public void mouseUp(MouseEvent e) {}
	
	public void restoreWindow(){
		// nothing to restore before the skin was first applied
		if (this.savedSize == null) {
			return;
		}
		// The skin region is disposed only after the saved region is set back, and not when it is
		// the very same object, so the shell never holds a disposed region.
		Region skinRegion = getShell().getRegion();
		getShell().setRegion(this.savedRegion);
		if (skinRegion != null && skinRegion != this.savedRegion) {
			skinRegion.dispose();
		}
        getShell().setSize(this.savedSize);
        // Restored to a fixed position, not to where the window stood before the skin was applied.
        getShell().setLocation(300, 0);
        setChildrenVisible(true);
        MainFrame.instance.setSkinMode(false);
	}
	
	/**
	 * Returning null gives the dialog no button bar beneath the browser.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}
}
