// Stand-in for the AIR runtime's Java API (com.adobe.fre): a function the ActionScript side calls by key.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
