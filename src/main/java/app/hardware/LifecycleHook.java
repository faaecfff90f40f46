/*
 * Forwards lifecycle events to one of two targets, chosen by mode. With mode 0 the target is
 * HardwareScanners: ON_RESUME starts receiving and ON_PAUSE stops it, and each is skipped if the
 * receiving flag already matches. With any other mode the target is a LicenseValidator, whose
 * autoValidate turns true on ON_START and false on ON_STOP. All other events are ignored.
 */
package app.hardware;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.license.LicenseValidator;

public final class LifecycleHook implements LifecycleEventObserver
{
  public final int mode;
  public final Object target;
  
  public LifecycleHook( int mode, Object target )
  { this.mode = mode; this.target = target; }
  
  @Override
  public final void onStateChanged( LifecycleOwner owner, Lifecycle.Event event )
  {
    HardwareScanners hardwareScanners;
    LicenseValidator licenseValidator;
    
    // The target passed to the constructor must match the mode, or the cast throws
    // ClassCastException.
    switch( this.mode )
    {
      case 0:
        hardwareScanners = (HardwareScanners)this.target;

        switch( event )
        {
          case ON_RESUME:
            if( hardwareScanners.receiving )
              return;
            hardwareScanners.startReceiving();
            break;
          
          case ON_PAUSE:
            if( !hardwareScanners.receiving )
              return;
            hardwareScanners.stopReceiving();
            break;
          
          default:
            break;
        }
        break;
      
      default:
        licenseValidator = (LicenseValidator)this.target;
        if( event == Lifecycle.Event.ON_START )
        { licenseValidator.autoValidate = true; return; }
        if( event == Lifecycle.Event.ON_STOP )
        { licenseValidator.autoValidate = false; return; }
        break;
    }
  }
}
