/*
 * Abstract callback reporting either a failure or a successful result.
 */
package app.scan3;

import app.common.MultiPurposeHolder;

public abstract class ScanCallback
{
    public abstract void onFailure(Throwable error);
    public abstract void onSuccess(MultiPurposeHolder result);

}
