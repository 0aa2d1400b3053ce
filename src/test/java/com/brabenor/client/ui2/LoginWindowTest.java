package com.brabenor.client.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabenor.client.ServerStandIn;
import com.brabenor.client.Ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Login against the server stand-in, and the accounts AccountStore keeps.
 */
class LoginWindowTest {

	@BeforeAll
	static void start() throws Exception {
		ServerStandIn.start();
	}

	@AfterAll
	static void stop() {
		ServerStandIn.stop();
	}

	@BeforeEach
	void noAccounts() {
		new File(System.getProperty("user.home"), ".brabenor/yxz.dat").delete();
	}

	private static Account account(String username, String password, boolean remembered) {
		Account account = new Account();
		account.setUsername(username);
		account.setPassword(password);
		account.setRemembered(remembered);
		return account;
	}

	@Test
	void accountsReadBackNewestFirstAndAnUpdateReplacesTheOldRecord() {
		AccountStore.updateAccount(new ArrayList(), account("alice", "alice-pass", true));
		AccountStore.updateAccount(AccountStore.loadAccounts(), account("bob", "bob-pass", false));
		AccountStore.updateAccount(AccountStore.loadAccounts(), account("alice", "new-pass", false));
		List accounts = AccountStore.loadAccounts();
		assertEquals(2, accounts.size());
		Account alice = (Account) accounts.get(0);
		assertEquals("alice", alice.getUsername());
		assertEquals("new-pass", alice.getPassword());
		assertFalse(alice.isRemembered());
		assertEquals("bob-pass", ((Account) accounts.get(1)).getPassword());
	}

	@Test
	void loginFillsRememberedPasswordsAndSaysWhatIsWrong() {
		AccountStore.updateAccount(new ArrayList(), account("bob", "bob-pass", false));
		AccountStore.updateAccount(AccountStore.loadAccounts(), account("alice", "wrong", true));

		LoginWindow window = new LoginWindow(Display.getDefault());
		HintCombo user = Ui.find(window, HintCombo.class, 0);
		PasswordField password = Ui.find(window, PasswordField.class, 0);
		Button remember = Ui.find(window, Button.class, 0);
		Button login = Ui.find(window, Button.class, 1);
		Label message = Ui.find(window, Label.class, 0);
		assertEquals(List.of("alice", "bob"), List.of(user.getItems()));
		assertEquals("wrong", password.getText());
		assertTrue(remember.getSelection());
		user.select(1);
		user.notifyListeners(SWT.Selection, null);
		assertEquals("", password.getText());
		assertFalse(remember.getSelection());

		login.notifyListeners(SWT.Selection, null);
		assertEquals("Enter your user name and password.", message.getText());
		user.setText("alice");
		password.setText("wrong");
		login.notifyListeners(SWT.Selection, null);
		assertEquals("Wrong user name or password.", message.getText());

		password.setText("alice-pass");
		login.notifyListeners(SWT.Selection, null);
		assertTrue(window.isDisposed());
		assertEquals(36, Session.getInstance().getToken().length());
		List accounts = AccountStore.loadAccounts();
		assertEquals(2, accounts.size());
		Account alice = (Account) accounts.get(0);
		assertEquals("", alice.getPassword());
		assertFalse(alice.isRemembered());
	}
}
