/*
 * Moves focus to a TextView in the activity's view tree, chosen by its exact text or, when no text
 * is given, the first one met. findTextView searches from the root of the decor view, depth-first.
 * call returns an AIR Boolean that is true once a matching view was found and asked to take focus.
 */
package com.rennorex.android.util.function;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class RequestEditTextFocusFunction implements FREFunction {

	private static String TAG = "RequestEditTextFocusFunction";
	
	// depth-first search for a TextView with the given text (or the first one when searchString is null)
	private TextView findTextView(ViewGroup parent, String searchString){

		
	    // A group is searched in full before its later siblings: for children [group[TextView
	    // "A"], TextView "B"] with search "B", "A" is skipped, the group yields null, then "B" is
	    // returned.
	    for(int i=0;i<parent.getChildCount();i++){
	        View child=parent.getChildAt(i);
	        if(child instanceof TextView){
	        	Log.d(TAG, "Found a textview: " + ((TextView)child).getText());
	        	if (searchString == null) return (TextView)child;
	        	if (((TextView)child).getText().toString().equals(searchString)) return (TextView)child;
	        }else if (child instanceof ViewGroup){
	       
	          TextView t = findTextView((ViewGroup)child, searchString);
	          if (t !=null) return t;
	          
	        }
	    }
	    return null;
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		
		boolean requestedFocus = false;
		String searchString = null;
		
		if (args.length != 1) {
			Log.e(TAG, "Invalid number of args");
		} else {
			
		
			try {
				// A failed conversion leaves searchString null, so the first TextView gets focus
				// instead.
				searchString = args[0].getAsString();		
			} catch (FRETypeMismatchException e) {
				Log.d(TAG, "searchString parameter was mismatched");
			} catch (FREInvalidObjectException e) {
				Log.d(TAG, "searchString parameter was invalid object");
			} catch (FREWrongThreadException e) {
				Log.d(TAG, "searchString parameter was invalid thread");
			}
			
		}
		
		View rootView = null;
		
		
		try {


			rootView = context.getActivity().getWindow().getDecorView().getRootView();

			
			// A root that is not a ViewGroup makes the cast throw, and the catch turns that into
			// false.
			TextView textViewToFocus = findTextView((ViewGroup)rootView, searchString);
			
			if (textViewToFocus != null) {
				// The result of requestFocus is ignored, so true means a match was found, not that
				// focus was granted.
				textViewToFocus.requestFocus();
				requestedFocus = true;
				
			}



		} catch (Exception e) {
			Log.d(TAG, "unable to get request EditText focus");
			requestedFocus = false;		
		}	

		try {
			result = FREObject.newObject(requestedFocus);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
		}

		return result;

	}

}
