/*
 * Marker callback type for the wizard, used as PairPresenter's listener type parameter.
 */
package app.wizard;

import history.ActivityCallback;

public interface WizardListener extends ActivityCallback {
}
