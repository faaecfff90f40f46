package dallanix;

import common.PageHost;

/**
 * <p>
 * Interface of an <code>HostActivity</code> that is called from the
 * <code>HostFragment</code>.
 * </p>
 * 
 */
public interface HostListener extends PageHost
{
    // empty
}
