/*
 * Loads every interface image once, when the class is first used, from the images folder at the
 * class-path root. Some constants are second names for the same Image object, such as appIcon and
 * APP_ICON, or popupBackground and POPUP_BACKGROUND. The images form groups by how the widgets use
 * them: normal, hover and pressed triples, and image-and-hover pairs.
 */
package com.brabenor.client.ui;

import com.brabenor.client.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * The images of the user interface, from the bundle's images folder.
 */
public final class Images {
	public static final Image APP_ICON = load("app_icon.png");
	public static final Image appIcon = APP_ICON;
	public static final Image POPUP_BACKGROUND = load("popup_background.png");
	public static final Image popupBackground = POPUP_BACKGROUND;

	/**
	 * Normal, hover and pressed images, which match the three that an ImageButton takes.
	 */
	public static final Image CLOSE = load("close.png");
	public static final Image CLOSE_HOVER = load("close_hover.png");
	public static final Image CLOSE_PRESSED = load("close_pressed.png");

	public static final Image DEVICE_ONLINE = load("device_online.png");
	public static final Image DEVICE_OFFLINE = load("device_offline.png");
	public static final Image SETTING = load("setting.png");
	public static final Image CONTROL = load("control.png");
	public static final Image CONTROL_ACTIVE = load("control_active.png");
	public static final Image DELETE = load("delete.png");
	public static final Image PROGRESS_BAR = load("progress_bar.png");

	/**
	 * Active and inactive images for the online and offline choices.
	 */
	public static final Image onlineActive = load("online_active.png");
	public static final Image onlineInactive = load("online_inactive.png");
	public static final Image offlineActive = load("offline_active.png");
	public static final Image offlineInactive = load("offline_inactive.png");

	/**
	 * Image and hover pairs, which match what an IconButton takes.
	 */
	public static final Image skinButton = load("skin_button.png");
	public static final Image skinButtonHover = load("skin_button_hover.png");
	public static final Image closeButton = load("close_button.png");
	public static final Image closeButtonHover = load("close_button_hover.png");
	public static final Image miniSkin = load("mini_skin.png");

	public static final Image pictureDialogBackground = load("picture_dialog_background.png");
	public static final Image dialogClose = load("dialog_close.png");
	public static final Image dialogCloseHover = load("dialog_close_hover.png");
	public static final Image textButtonBackground = load("text_button_background.png");
	/**
	 * MainFrame uses defaultPicture when no avatar is saved and gives previewFrame to its picture
	 * canvas.
	 */
	public static final Image defaultPicture = load("default_picture.png");
	public static final Image previewFrame = load("preview_frame.png");
	public static final Image previewMask = load("preview_mask.png");

	/**
	 * The path is relative to the images folder; getImageDescriptor adds the leading slash, so it
	 * resolves from the class-path root. Each call creates a new Image.
	 */
	private static Image load(String file) {
		return Activator.getImageDescriptor("images/" + file).createImage();
	}
}
