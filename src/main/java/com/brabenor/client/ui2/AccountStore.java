/*
 * Keeps saved login accounts in one file under the application directory, as fixed 500-byte
 * records. loadAccounts reads every record and returns the accounts newest-first. updateAccount
 * appends one record for a new username. When the username is already in the given list, it
 * deletes the file and writes the whole list back with the updated account last. appendAccount is
 * the only writer and lays each record out the way loadAccounts reads it.
 */
package com.brabenor.client.ui2;

import com.brabenor.client.util.AppDirectory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 账号存储方案
 */
public final class AccountStore {

	private static String storePath = new StringBuilder(
			String.valueOf(AppDirectory.getPath())).append("/yxz.dat").toString();

	// 每条纪录500字节：标志位、用户名长度、密码长度，
	// 用户名写在3~249的奇数位，密码写在250~499的偶数位，其余为随机填充
	public static List loadAccounts() {
		BufferedInputStream in;
		byte[] record;
		List accounts = new ArrayList();
		// Any failure, including a missing file, is swallowed, so the method returns whatever was
		// read, possibly an empty list.
		try {
			in = new BufferedInputStream(new FileInputStream(storePath));
			
			record = new byte[500];

			while (in.read(record) != -1) {
				Account account;
				(account = new Account()).setRemembered(record[0] == 1);
				int usernameLength = record[1];
				int passwordLength = record[2];
				byte usernameBytes[] = new byte[usernameLength];
				int offset = 0;
				// For the username abc the bytes sit at offsets 3, 5 and 7, and the loop stops
				// once usernameLength bytes are taken.
				for (int i = 3; i < 250 && offset < usernameLength; i++) {
					if (i % 2 != 0) {
						usernameBytes[offset++] = record[i];
					}
				}
				byte passwordBytes[] = new byte[passwordLength];
				offset = 0;
				for (int i = 250; i < 500 && offset < passwordLength; i++) {
					if (i % 2 == 0) {
						passwordBytes[offset++] = record[i];
					}
				}
				// Decoded with the platform default charset, matching getBytes in appendAccount.
				String username = new String(usernameBytes);
				String password = new String(passwordBytes);
				account.setUsername(username);
				account.setPassword(password);
				accounts.add(account);
			}
			try {
				in.close();
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		// Records are appended in order, so reversing puts the most recently appended account
		// first.
		Collections.reverse(accounts);
		return accounts;
	}

	/**
	 * Accounts are matched by username only, and just the first match is removed from the list.
	 */
	public static void updateAccount(List accounts,
			Account currentAccount) {
		Iterator iter = accounts.iterator();
		boolean found = false;
		while (iter.hasNext()) {
			Account account;
			if ((account = (Account) iter.next()).getUsername().equals(
					currentAccount.getUsername())) {
				iter.remove();
				found = true;
				break;
			}
		}
		if (found) {
			// The file is rebuilt from the list alone, so the list must hold every account to
			// keep, and accounts missing from it are lost.
			deleteStoreFile();
			accounts.add(currentAccount);
			for (Iterator iterator = accounts.iterator(); iterator.hasNext();) {
				appendAccount((Account) iterator.next());
			}
		} else {
			// A new username is appended to the file but is not added to the list.
			appendAccount(currentAccount);
		}
	}

	private static void deleteStoreFile() {
		new File(storePath).delete();
	}

	// 向存储文件末尾追加一条纪录
	private static void appendAccount(Account account) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(new File(
					storePath), true));
			Random random = new Random();
			if (account.isRemembered()) {
				bos.write(1);
			} else {
				bos.write(0);
			}
			byte usernameBytes[] = account.getUsername().getBytes();
			byte passwordBytes[] = account.getPassword().getBytes();
			bos.write(usernameBytes.length);
			bos.write(passwordBytes.length);
			for (int i = 0; i < usernameBytes.length; i++) {
				byte b = usernameBytes[i];
				bos.write(b);
				int add = random.nextInt(255);
				bos.write(add);
			}

			// Pads the username area to 247 bytes after the 3 header bytes, so the password starts
			// at offset 250. For example, a 3-byte username takes 6 bytes and gets 241 filler
			// bytes. The layout holds only for usernames up to 123 bytes and passwords up to 125
			// bytes.
			for (int i = 0; i < 247 - (usernameBytes.length << 1); i++) {
				bos.write(random.nextInt(255));
			}

			for (int i = 0; i < passwordBytes.length; i++) {
				byte b = passwordBytes[i];
				bos.write(b);
				int add = random.nextInt(255);
				bos.write(add);
			}
			// Pads the password area to 250 bytes, so the record ends at 500.
			for (int i = 0; i < 250 - (passwordBytes.length << 1); i++) {
				bos.write(random.nextInt(255));
			}
			try {
				bos.flush();
				bos.close();
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}
}
