/*
 * Keeps the HardwareScanners action stack in step with the foreground activity. Each resume pushes
 * one action and each pause pops the top, so the top of the stack decides what deliverResult does
 * with a scan. Resuming ScanViewActivity or WizardActivity pushes SendResults, and resuming any
 * other activity pushes StartScanView. When an AppCompat activity is created, it gets a
 * FragmentListener for its own fragment manager, registered without recursing into child managers.
 */
package app.hardware;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.lifecycle.FragmentListener;

import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.android.bluescanner.wizard.WizardActivity;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks
{
  public final HardwareScanners scanners;

  public ActivityTracker( HardwareScanners scanners )
  { this.scanners = scanners; }

  @Override
  public final void onActivityCreated( Activity activity, Bundle savedInstanceState )
  {
    FragmentActivity fragmentActivity;
    HardwareScanners hardwareScanners;

    if( activity instanceof AppCompatActivity )
      {
      fragmentActivity = (AppCompatActivity)activity;
      hardwareScanners = this.scanners;

      FragmentListener listener = new FragmentListener( 10, hardwareScanners );
      fragmentActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks( listener, false );
      }
  }

  @Override
  public final void onActivityDestroyed( Activity activity ) {}

  @Override
  public final void onActivityPaused( Activity activity )
  {
    // The empty check keeps a pause that has no matching push from throwing EmptyStackException.
    if( !this.scanners.actionStack.isEmpty() )
      this.scanners.actionStack.pop();
  }

  @Override
  public final void onActivityResumed( Activity activity )
  {
    if( activity instanceof ScanViewActivity ||
        activity instanceof WizardActivity )
      this.scanners.actionStack.push( ScanAction.SendResults );
    else
      this.scanners.actionStack.push( ScanAction.StartScanView );
  }

  @Override
  public final void onActivitySaveInstanceState( Activity activity, Bundle outState )
  {}

  @Override
  public final void onActivityStarted( Activity activity )
  {}

  @Override
  public final void onActivityStopped( Activity activity )
  {}
}
