/*
 * A Channel that also exposes its current ResponseView state.
 */
package app.scan2;

import app.cf.Channel;
import scanresponse.ResponseView;

public interface StateProvider extends Channel {

	ResponseView getState();

	
}
