// Stand-in for the AIR runtime's Java API (com.adobe.fre): one of the checked exceptions its objects throw.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {

	public FREWrongThreadException(String message) {
		super(message);
	}
}
