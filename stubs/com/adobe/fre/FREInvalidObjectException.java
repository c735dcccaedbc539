// Stand-in for the AIR runtime's Java API (com.adobe.fre): one of the checked exceptions its objects throw.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {

	public FREInvalidObjectException(String message) {
		super(message);
	}
}
