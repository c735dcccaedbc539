// Stand-in for the AIR runtime's Java API (com.adobe.fre): one of the checked exceptions its objects throw.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

	public FRETypeMismatchException(String message) {
		super(message);
	}
}
