/*
 * A checked exception that carries only a message.
 */
package com.brabenor.client.exception;

public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}
}
