// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves:
// the runtime creates an extension's FREExtension by its class name, then asks it for a context.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
