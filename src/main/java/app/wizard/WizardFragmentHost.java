/*
 * Marker type for a wizard page's listener; pages cast their listener to it, then to
 * WizardActivity.
 */
package app.wizard;

import app.cf.PageListener;

public interface WizardFragmentHost extends PageListener {
}
