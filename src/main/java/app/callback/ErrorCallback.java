package app.callback;

import app.cf.PageFactory;
import app.cf.PageFragment;
import dallanix.HostFragment;

/**
 * Page factory chosen by kind. Kind 7: the relay server page of the host settings.
 */
public final class ErrorCallback implements PageFactory {

    public final int kind;

    public ErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public PageFragment createPage() {
        switch (kind) {
            case 7:
                return new HostFragment();
            default:
                throw new IllegalStateException("Unknown page kind " + kind);
        }
    }
}
