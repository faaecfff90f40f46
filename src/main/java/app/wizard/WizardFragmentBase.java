package app.wizard;

import app.cf.PageFragment;

/**
 * Pages of the setup wizard share this type; a page marks itself ready once its view is set up.
 */
public class WizardFragmentBase extends PageFragment {
    public boolean ready;
}
