// Stand-in for the EaseMob chat SDK, which can't be had here: the error it reports.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
