package app.wizard;

import app.page.PageListener;

/**
 * Adds nothing to PageListener; pages cast it to WizardActivity.
 */
public interface WizardFragmentHost extends PageListener {
}
