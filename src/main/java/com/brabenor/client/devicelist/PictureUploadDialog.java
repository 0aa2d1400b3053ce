/*
 * Lets the user pick a picture file, previews it, and uploads it as the user's avatar. chooseImage
 * opens a file dialog, remembers the path and shows the image both plainly and through a masked
 * preview canvas. The save label uploads the remembered path; on success the main frame's picture
 * view shows the new image and the dialog closes, otherwise an error label appears. Images loaded
 * from files are disposed when replaced or when the dialog closes, while the shared default
 * picture is left alone.
 */
package com.brabenor.client.devicelist;

import com.brabenor.client.api.UserProfileApi;
import com.brabenor.client.device.widgets.ImageButton;
import com.brabenor.client.device.widgets.ImageCanvas;
import com.brabenor.client.devicelist.widgets.DragHandler;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Fonts;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.Theme;
import com.brabenor.client.util.ImageRegions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class PictureUploadDialog extends Dialog {
	/**
	 * Path of the last chosen file; it is what the save action uploads.
	 */
	private String imagePath = "";
	private Label previewLabel;
	private DragHandler dragHandler;
	private ImageCanvas previewCanvas;

	public PictureUploadDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Dragging anywhere on the background canvas moves the borderless dialog.
		this.dragHandler = new DragHandler(this.getShell());
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		Composite canvas = new Composite(parent, SWT.DOUBLE_BUFFERED);
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// No layout: every child is placed by absolute bounds inside the 385 by 320 window.
		canvas.setLayout(null);
		canvas.setBackgroundImage(Images.pictureDialogBackground);
		canvas.addMouseListener(this.dragHandler);
		canvas.addMouseMoveListener(this.dragHandler);

	
		final Label title = new Label(canvas,SWT.TRANSPARENT);
		title.setText(Messages.get("ui.mainframe.icon.title"));
		title.setBounds(45, 12, 110, 30);
		title.setFont(Fonts.titleFont);
		title.setForeground(Theme.textColor);
	
		ImageButton closeButton = new ImageButton(canvas, SWT.TRANSPARENT | SWT.DOUBLE_BUFFERED, Images.dialogClose, Images.dialogCloseHover, Images.dialogCloseHover);
		closeButton.setBounds(350, 5, 30, 30);
		closeButton.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				PictureUploadDialog.this.close();
			}
		});
	
		Label uploadLabel = new Label(canvas,SWT.CENTER);
		uploadLabel.setImage(Images.textButtonBackground);
		uploadLabel.setText(Messages.get("portal.setting.dialog.upload"));
		uploadLabel.setBounds(45, 60, 50, 30);
		uploadLabel.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				PictureUploadDialog.this.chooseImage();
			}
		});

		Label uploadDescLabel = new Label(canvas,SWT.TRANSPARENT);
		uploadDescLabel.setBounds(45+95, 60, 220, 30);
		uploadDescLabel.setText(Messages.get("portal.setting.dialog.desc"));

		this.previewLabel = new Label(canvas, SWT.NONE);
		// The preview label is sized to the default picture and keeps that size for any image
		// chosen later.
		this.previewLabel.setBounds(45,100, Images.defaultPicture.getImageData().width , Images.defaultPicture.getImageData().height);
		previewLabel.setImage(Images.defaultPicture);
		
		Label preview = new Label(canvas,SWT.TRANSPARENT);
		preview.setBounds(45 + 225, 100, 50, 30);
		preview.setText(Messages.get("portal.setting.dialog.pre"));
		
		ImageData data = Images.previewMask.getImageData();
		this.previewCanvas = new ImageCanvas(canvas, Images.previewFrame);
		this.previewCanvas.setBounds(250, 40+100, data.width ,data.height);
		// The preview canvas is clipped to the shape of the mask image.
		previewCanvas.setRegion(ImageRegions.createRegion(data));
		
		final Label errorLabel = new Label(canvas, SWT.NONE);
		errorLabel.setText(Messages.get("portal.setting.dialog.error"));
		errorLabel.setVisible(false);
		errorLabel.setForeground(Theme.errorColor);
		errorLabel.setBounds(240, 190+90, 100, 30);
		
		Label saveLabel = new Label(canvas,SWT.CENTER);
		saveLabel.setImage(Images.textButtonBackground);
		saveLabel.setText(Messages.get("portal.setting.dialog.save"));
		saveLabel.setBounds(270, 170+90, 50, 30);
		saveLabel.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				// The error is hidden before each attempt so it reflects only the latest result.
				errorLabel.setVisible(false);
				boolean result = UserProfileApi.uploadAvatar(PictureUploadDialog.this.imagePath);
				if(result){
					// A separate Image is loaded from the same path for the main frame, since the
					// preview image is disposed when this dialog closes.
					MainFrame.instance.getPictureView().setPicture(new Image(null, PictureUploadDialog.this.imagePath));
					MainFrame.instance.getPictureView().redraw();
					PictureUploadDialog.this.close();
				}else{
					errorLabel.setVisible(true);
				}
			}
		});
		return super.createDialogArea(parent);
	}

	private void chooseImage(){
		FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
		fd.setFilterExtensions(new String[] { "*.png;*.jpeg;*.jpg;*.bmp;*.gif"});
		String path = fd.open();

		// null when the file dialog was cancelled: the chosen image stays
		if(path != null){
			this.imagePath = path;
			// The old preview is kept so it can be released after the new one is in place, so the
			// label never shows a disposed image.
			Image oldPreview = previewLabel.getImage();
			this.previewLabel.setImage(new Image(Display.getDefault(), this.imagePath));
			this.previewCanvas.setPicture(previewLabel.getImage());
			this.previewCanvas.redraw();
			// The shared default picture is never disposed; only images loaded from files are.
			if (oldPreview != Images.defaultPicture) {
				oldPreview.dispose();
			}
		}
	}

	protected Point getInitialSize() {
		return new Point(385, 320);
	}

	/**
	 * Transparent and trimless, so the background image supplies the whole look of the window.
	 */
	protected int getShellStyle() {
		return SWT.TRANSPARENT | SWT.NO_TRIM;
	}

	@Override
	public boolean close() {
		// The image is read before super.close disposes the widgets, since the label cannot be
		// queried afterwards.
		Image preview = previewLabel.getImage();
		boolean closed = super.close();
		if (preview != Images.defaultPicture) {
			preview.dispose();
		}
		return closed;
	}
}
