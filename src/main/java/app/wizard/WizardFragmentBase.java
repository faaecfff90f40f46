package app.wizard;

import app.cf.PageFragment;

/**
 * Adds nothing to PageFragment; pages share this type.
 */
public class WizardFragmentBase extends PageFragment {
}
