/*
 * Lets the user log in: the combo lists the accounts AccountStore saved, and choosing one fills
 * the password and remember box. Enter in the password field, the login button or the default
 * button calls LoginApi. On success the returned token goes into the Session, the account is saved
 * through AccountStore and the window is disposed; openAndWait runs the event loop until then and
 * reports whether the login succeeded. Every failure keeps the window open and shows a message in
 * the error label.
 */
package com.brabenor.client.ui2;

import com.brabenor.client.api.LoginApi;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.Theme;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The login window: remembered accounts in the user combo, the password, "remember password".
 */
public final class LoginWindow extends Shell {
	/**
	 * Combo items are added in the same order as this list, so chooseAccount uses the combo's
	 * selection index as an index into it.
	 */
	private List accounts = AccountStore.loadAccounts();
	private HintCombo userCombo;
	private PasswordField passwordField;
	private Button rememberButton;
	private Label messageLabel;
	private boolean loggedIn;

	public LoginWindow(Display display) {
		super(display, SWT.DIALOG_TRIM | SWT.MIN);
		setText(Messages.getString("ui.login.title"));
		setImage(Images.APP_ICON);
		setLayout(new GridLayout(1, false));

		userCombo = new HintCombo(this, SWT.NONE);
		userCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (Iterator iterator = accounts.iterator(); iterator.hasNext();) {
			userCombo.add(((Account) iterator.next()).getUsername());
		}
		userCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				chooseAccount();
			}
		});

		passwordField = new PasswordField(this, SWT.NONE);
		passwordField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		passwordField.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				login();
			}
		});

		rememberButton = new Button(this, SWT.CHECK);
		rememberButton.setText(Messages.getString("ui.login.remember"));

		messageLabel = new Label(this, SWT.WRAP);
		messageLabel.setForeground(Theme.ERROR_FOREGROUND);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button loginButton = new Button(this, SWT.PUSH);
		loginButton.setText(Messages.getString("ui.login.button"));
		loginButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		loginButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				login();
			}
		});
		// With this default button, Enter anywhere in the window starts a login.
		setDefaultButton(loginButton);

		setSize(320, 230);
		// The first saved account is preselected and chooseAccount is called directly to fill in
		// its password and remember box.
		if (!accounts.isEmpty()) {
			userCombo.select(0);
			chooseAccount();
		}
	}

	@Override
	protected void checkSubclass() {
	}

	private void chooseAccount() {
		Account account = (Account) accounts.get(userCombo.getSelectionIndex());
		// An account that is not remembered gets an empty field even if it holds a password.
		passwordField.setText(account.isRemembered() ? account.getPassword() : "");
		rememberButton.setSelection(account.isRemembered());
	}

	private void login() {
		String username = userCombo.getText().trim();
		String password = passwordField.getText();
		// The username is trimmed but the password is used exactly as typed, so spaces in a
		// password count.
		if (username.isEmpty() || password.isEmpty()) {
			messageLabel.setText(Messages.getString("ui.login.empty"));
			return;
		}
		Map response = LoginApi.login(username, password);
		// A null response is reported as the server being unreachable.
		if (response == null) {
			messageLabel.setText(Messages.getString("ui.login.unreachable"));
			return;
		}
		// The code is compared as text, so a numeric 200 and the string "200" both pass.
		if (!"200".equals(String.valueOf(response.get("code")))) {
			messageLabel.setText(Messages.getString("ui.login.refused"));
			return;
		}
		Session.getInstance().setToken((String) ((Map) response.get("result")).get("token"));
		// only a remembered password is stored, to be filled in later
		Account account = new Account();
		account.setUsername(username);
		account.setPassword(rememberButton.getSelection() ? password : "");
		account.setRemembered(rememberButton.getSelection());
		AccountStore.updateAccount(accounts, account);
		// The flag is set before dispose so that openAndWait, whose loop ends at disposal, returns
		// true.
		loggedIn = true;
		dispose();
	}

	/**
	 * Shows the window until the user logs in or closes it; true once logged in.
	 */
	public boolean openAndWait() {
		open();
		// Closing the window without logging in also ends this loop, and then false is returned.
		while (!isDisposed()) {
			if (!getDisplay().readAndDispatch()) {
				getDisplay().sleep();
			}
		}
		return loggedIn;
	}
}
