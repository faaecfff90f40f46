package validation;

/**
 * The licence of a demo package: there is none. Validation always reports it missing, so the demo
 * limits stay in force.
 */
public final class DemoLicense implements License {

    @Override
    public void dispose() {
    }

    @Override
    public boolean validate(LicenseCallback callback) {
        if (callback != null) {
            callback.onValidationDone(this, "Demo version", null);
        }
        return true;
    }

    @Override
    public void setKey(String key) {
    }

    @Override
    public long getValidUntil() {
        return -1L;
    }

    @Override
    public int getType() {
        return 0;
    }
}
