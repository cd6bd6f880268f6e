package com.landano.worldexplorer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Interface ConnectorInterface.
 */
public interface ConnectorInterface {
	
	/** 
	 * Updates the UI with a list of results.
	 * @param theArrayList the the array list
	 */
	public void updateUI(ArrayList<HashMap<String, String>> theArrayList);
	
	
}
