package dallanix;

import app.cf.Channel;

/**
 * <p>
 * Interface of an <code>HostActivity</code> that is called from the
 * <code>HostFragment</code>.
 * </p>
 * 
 */
public interface HostListener extends Channel
{
    // empty
}
