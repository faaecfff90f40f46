package app.scan2;

import app.pages.Page;
import scanresponse.ResponseView;

public interface StateProvider extends Page {

	/**
	 * Gives access to the response view that holds this page's current state.
	 */
	ResponseView getState();

	
}
