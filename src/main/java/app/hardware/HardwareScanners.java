/*
 * Detects which scanner backend the device offers, keeps it for the process, and routes decoded
 * results. The constructor tries the Datalogic library first, then a ScanManager for UrovoScanner,
 * then DataWedge. It keeps at most one of them and records the choice in hardwareType, then
 * registers process and activity lifecycle callbacks. LifecycleHook calls startReceiving when the
 * process resumes and stopReceiving when it pauses. These attach and detach the backend's
 * listeners and receivers and a preference listener. deliverResult acts on each result according
 * to the top of actionStack, which ActivityTracker maintains.
 */
package app.hardware;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.compat.ReceiverHelper;
import app.datalogic.DatalogicScanner;
import app.logging.Logger;
import android.preference.PreferenceManager;
import app.scan.datawedge.DataWedgeApi;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.configuration.ScannerProperties;
import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.scanner.unitech.ScanDevice_UnitechPA700;
import com.milerio.android.bluescanner.scanner.urovo.UrovoScanner;
import com.milerio.android.bluescanner.scanner.zebra.ZebraScanner_DataWedge;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.util.Stack;

public final class HardwareScanners implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * The constructor does not assign this field; getInstance throws NullPointerException while it
   * is still null.
   */
  public static HardwareScanners instance;
  
  /**
   * Holds a result that had no attached activity to receive it; each later undelivered result
   * overwrites it.
   */
  public ScanResult pendingResult;
  
  public final Context appContext;
  
  /**
   * Set exactly once, in one branch of the constructor; NONE when no backend was found.
   */
  public final ScannerHardware hardwareType;
  
  /**
   * At most one of these three backends is non-null, and it matches hardwareType.
   */
  public DatalogicScanner datalogicScanner;
  public ZebraScanner_DataWedge zebraScanner;
  public UrovoScanner urovoScanner;

  /**
   * When set, deliverResult casts it to ScanCallback, so the stored activity must implement that
   * interface.
   */
  public PageFragmentActivity activity;
  
  public boolean active = true;
  /**
   * True between startReceiving and stopReceiving; LifecycleHook checks it so that neither method
   * runs twice in a row.
   */
  public boolean receiving = false;

  /**
   * Holds ScanAction values, pushed on activity resume and popped on pause; only the top is ever
   * read.
   */
  public final Stack actionStack = new Stack();

  public static HardwareScanners getInstance()
  {
    if( instance == null )
      throw new NullPointerException( "Internal Error: HardwareScanners instance must be created before use!" );

    return instance;
  }

  public final boolean hasScanner()
  { return this.datalogicScanner != null || this.urovoScanner != null || this.zebraScanner != null; }

  public HardwareScanners( TApplicationBase application )
  {
    final Context context = application.getApplicationContext();
    final Logger loggerDatalogic;
    final Logger loggerUrovo, loggerUnitech;
    boolean urovoAvailable;
    boolean supported;

    this.appContext = context;
    
    loggerDatalogic = DatalogicScanner.log;
    supported = false;
    try {
      // The library counts as present only if editing properties on a new BarcodeManager returns
      // non-null; any Exception from the probe leaves supported false.
      supported = ( ScannerProperties.edit( new BarcodeManager() ) != null );
      if( supported )
        loggerDatalogic.info( "DataLogic LibraryCheck, Library available" );
      else
        loggerDatalogic.info( "DataLogic LibraryCheck, Library not available, skipping usage" );
    }
    catch( Exception e )
    { loggerDatalogic.info( "DataLogic LibraryCheck, Library not available, skipping usage" ); }
    if( supported )
    {
      // Each backend class keeps its own static instance, and finding it already set means a
      // second HardwareScanners was built, which is refused with an exception.
      if( DatalogicScanner.instance != null )
        throw new IllegalStateException( "Internal Error: DatalogicScanner instance created more than once!" );

      // The fields start with the hardware trigger as source, enabled, and no manager, listener or
      // frame. startReceiving later creates the BarcodeManager and property sets.
      DatalogicScanner datalogic = new DatalogicScanner();
      datalogic.triggerSource = ScanButton.HardwareButton;
      datalogic.frameListenerAdded = false;
      datalogic.enabled = true;
      datalogic.notifyEnabled = Boolean.TRUE;
      datalogic.scale = 0.1F;
      datalogic.keyboardProperties = null;
      datalogic.fallbackProperties = null;
      datalogic.resultListener = null;
      datalogic.scanningEnabled = false;
      datalogic.barcodeManager = null;
      datalogic.lastFrame = null;
      datalogic.soundEnabled = Boolean.TRUE;
      datalogic.vibrateEnabled = Boolean.TRUE;
      datalogic.scanActive = Boolean.FALSE;
      context.getApplicationContext();
      DatalogicScanner.instance = datalogic;

      this.datalogicScanner = datalogic;
      this.hardwareType = ScannerHardware.DATALOGIC;
    }
    else
    {
      // Reading the loggers initialises the scanner classes
      loggerUnitech = ScanDevice_UnitechPA700.logger;

      loggerUrovo = UrovoScanner.logger;
      urovoAvailable = true;
      // Opening and closing a ScanManager is the availability test; any Exception means the
      // UrovoScanner backend is not used.
      try {
        ScanManager urovoManager = new ScanManager();
        urovoManager.openScanner();
        urovoManager.closeScanner();
      } catch( Exception e ) { urovoAvailable = false; }
      if( urovoAvailable )
      {
        if( UrovoScanner.instance != null )
          throw new IllegalStateException( "Internal Error: UrovoScanner instance created more than once!" );
        this.urovoScanner = UrovoScanner.instance = new UrovoScanner( context );
        this.hardwareType = ScannerHardware.UROVO;
      }
      else
      if( ZebraScanner_DataWedge.isAvailable( context ) )
      {
        if( ZebraScanner_DataWedge.instance != null )
          throw new IllegalStateException( "Internal Error: ZebraScanner_DataWedge instance created more than once!" );
        this.zebraScanner = ZebraScanner_DataWedge.instance = new ZebraScanner_DataWedge( context );
        this.hardwareType = ScannerHardware.ZEBRA_DATAWEDGE;
      }
      else
        this.hardwareType = ScannerHardware.NONE;
    }

    // The process observer uses mode 0, so LifecycleHook starts and stops receiving as the whole
    // app enters and leaves the foreground. addObserver must run on the main thread, so this
    // constructor must as well. The cast requires the application context to be the Application
    // object.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(
      new LifecycleHook( 0, this ) );
    ( (Application)this.appContext.getApplicationContext() ).
      registerActivityLifecycleCallbacks(
        new ActivityTracker( this ) );
  }

  /**
   * Does nothing without an app context or while the stack is empty. Example: with
   * ScanViewActivity resumed the top is SendResults, so the result goes to activity.showResult, or
   * is kept in pendingResult while activity is null.
   */
  public final void deliverResult( final ScanResult result )
  {
    PageFragmentActivity pageFragmentActivity;
    ZebraScanner_DataWedge zebraScanner;

    if( this.appContext == null || this.actionStack.isEmpty() )
      return;

    switch( (ScanAction)( this.actionStack.peek() ) )
    {
      case StartScanView:
        // The activity is started from the application context, which Android allows only with
        // NEW_TASK set; the result travels as an intent extra.
        Context pageFragmentActivity2 = this.appContext;
        Intent newIntent = new Intent( pageFragmentActivity2, ScanViewActivity.class );
        // NEW_TASK | CLEAR_TOP | SINGLE_TOP
        newIntent.setFlags( 872415232 );
        newIntent.putExtra( ScanViewActivity.scanDataExtra, result );

        pageFragmentActivity2.startActivity( newIntent );
        break;

      case Ignore:
        break;

      case SendResults:
        pageFragmentActivity = this.activity;
        if( pageFragmentActivity != null )
          ((ScanCallback)pageFragmentActivity).showResult( result );
        else
          this.pendingResult = result;
        
        break;

      case IgnoreIfKeyboardIsSimulated:
        zebraScanner = this.zebraScanner;
        // The result is delivered only when there is no Zebra backend or its keystroke output is
        // off; with keystrokes on, this action drops the scan.
        if( zebraScanner != null ? !zebraScanner.keystrokeEnabled : true )
        {
          pageFragmentActivity = this.activity;
          if( pageFragmentActivity != null )
            ( (ScanCallback)pageFragmentActivity ).showResult( result );
          else
            this.pendingResult = result;
        }
    }
  }

  /**
   * Connects whichever backend exists to this object and marks it as scanning, then registers for
   * preference changes. stopReceiving undoes each of these steps.
   */
  public final void startReceiving()
  {
    this.receiving = true;

    DatalogicScanner dS = this.datalogicScanner;
    if( dS != null )
    {
      dS.resultListener = this;
      DatalogicScanner.log.debug( "-- Datalogic Scanner: Scan receiver started" );

      // If creating the manager fails, the failure is logged and barcodeManager stays null. The
      // block below is then skipped and scanningEnabled stays false.
      try { dS.barcodeManager = new BarcodeManager(); }
      catch( Exception e )
      { DatalogicScanner.log.warn( "-- Datalogic Scanner: Error while creating BarcodeManager" ); }

      boolean listenerAdded =
        ( dS.barcodeManager != null );
      if( listenerAdded )
      {
        // Two property sets are read from the manager before applySettings runs. stopReceiving
        // stores fallbackProperties back to the manager and simply drops keyboardProperties.
        dS.fallbackProperties = ScannerProperties.edit( dS.barcodeManager );
        dS.keyboardProperties = ScannerProperties.edit( dS.barcodeManager );
        dS.applySettings();

        try
        {
          dS.barcodeManager.addReadListener( dS );
          dS.barcodeManager.addStartListener( dS );
          dS.barcodeManager.addStopListener( dS );
          dS.barcodeManager.addTimeoutListener( dS );
        } catch( Exception e )
        {
          DatalogicScanner.log.info( "-- Datalogic Scanner: Cannot add listeners" );
          listenerAdded = false;
        }
      }
      // scanningEnabled turns true only when the manager exists and all four listeners were added
      // without an exception.
      if( listenerAdded )
        dS.scanningEnabled = true;
      dS.triggerSource = ScanButton.HardwareButton;
    }

    UrovoScanner uS = this.urovoScanner;
    if( uS != null )
    {
      uS.listener = this;
      UrovoScanner.logger.debug( "-- Urovo Scanner receiver started: UrovoScanner" );

      uS.scanManager = new ScanManager();

      // Parameter ids of the intent action and of the data extra key
      String[] values = uS.scanManager.getParameterString( new int[]{ 200000, 200002 } );
      uS.scanAction = values[0];
      uS.dataExtraKey = values[1];

      // The current decode parameters are read into decodeSettings before applySettings changes
      // them, so stopReceiving can write them back.
      uS.scanManager.openScanner();
      uS.decodeSettings = uS.scanManager.getParameterInts( uS.scannerParams );
      uS.applySettings();

      uS.source = ScanButton.HardwareButton;
      // The receiver listens for the intent action read from the device above. Without a context
      // no receiver is registered, but scanning is still set to true.
      if( uS.context != null )
      {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( uS.scanAction );
        ReceiverHelper.register( uS.context, uS, intentFilter );
      }
      uS.scanning = true;
    }

    ZebraScanner_DataWedge persist = this.zebraScanner;
    if( persist != null )
    {
      persist.scanners = this;
      ZebraScanner_DataWedge.LOG.debug( "-- DataWWedge receiver started: ZEBRA" );

      Context context = persist.appContext;
      if( context != null )
      {
        // Three receivers are registered, for status notifications, command results and the app's
        // own action. The app then asks for scanner status notifications, switches to its profile,
        // enables the scanner and refreshes.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction( "com.symbol.datawedge.api.NOTIFICATION_ACTION" );
        ReceiverHelper.register( context, persist, intentFilter1 );

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction( "com.symbol.datawedge.api.RESULT_ACTION" );
        intentFilter2.addCategory( "android.intent.category.DEFAULT" );
        ReceiverHelper.register( context, persist, intentFilter2 );

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction( "milerio.zebra.action" );
        intentFilter3.addCategory( "android.intent.category.DEFAULT" );
        ReceiverHelper.register( context, persist, intentFilter3 );

        Bundle bundle1 = new Bundle();
        bundle1.putString( "com.symbol.datawedge.api.APPLICATION_NAME", context.getPackageName() );
        bundle1.putString( "com.symbol.datawedge.api.NOTIFICATION_TYPE", "SCANNER_STATUS" );
        DataWedgeApi.sendCommand( "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", bundle1, false, context );

        DataWedgeApi.sendAction( context, "com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SWITCH_TO_PROFILE", "Scan-IT to Office" );
        persist.setScannerEnabled( true );
        DataWedgeApi.refresh( context );
      }
    }

    // Registered last, so preference changes reach onSharedPreferenceChanged only while receiving.
    PreferenceManager.getDefaultSharedPreferences( this.appContext ).registerOnSharedPreferenceChangeListener( this );
  }

  public final void stopReceiving()
  {
    this.receiving = false;
    // The preference listener is removed first, so a change can no longer call applySettings on a
    // backend being torn down.
    PreferenceManager.getDefaultSharedPreferences( this.appContext ).unregisterOnSharedPreferenceChangeListener( this );

    DatalogicScanner dS = this.datalogicScanner;
    if( dS != null )
    {
      dS.resultListener = null;

      if( dS.barcodeManager != null )
      {
        // An active decode is stopped first, and scanActive is cleared even if stopDecode throws.
        try { if( dS.scanActive ) dS.barcodeManager.stopDecode(); }
        catch( Exception ignore ) {}
        finally { dS.scanActive = false; }

        try
        {
          dS.barcodeManager.removeReadListener( dS );
          dS.barcodeManager.removeStartListener( dS );
          dS.barcodeManager.removeStopListener( dS );
          dS.barcodeManager.removeTimeoutListener( dS );

          // Removing the frame capture listener can fail with an Error rather than an Exception,
          // so it has its own catch; frameListenerAdded is cleared either way.
          if( dS.frameListenerAdded )
            try
            {
              dS.barcodeManager.removeFrameCaptureListener( dS );
            }
            catch( Error ex )
            { DatalogicScanner.log.warn( "-- Datalogic Scanner: Cannot remove FrameCaptureListener (API Rev 22 required)" ); }
            finally
            { dS.frameListenerAdded = false; }
        }
        catch( Exception ex )
        { DatalogicScanner.log.info( "-- Datalogic Scanner: Cannot remove listeners" ); }

        if( dS.fallbackProperties != null )
        {
          // Writes the fallback property set back to the manager; a failure is ignored and the set
          // is dropped anyway.
          try { dS.fallbackProperties.store( dS.barcodeManager, false ); } catch( Exception exx ) {}
          dS.fallbackProperties = null;
        }
        dS.keyboardProperties = null;
        dS.barcodeManager = null;
      }

      dS.resultListener = null;
      dS.lastFrame = null;
      dS.scanningEnabled = false;

      DatalogicScanner.log.debug( "-- Datalogic Scanner: Scan receiver stopped" );
    }

    UrovoScanner uS = this.urovoScanner;
    if( uS != null )
    {
      uS.listener = null;

      if( uS.scanManager != null )
      {
        // Restores the decode parameters saved in startReceiving before the scanner is closed.
        uS.scanManager.setParameterInts( uS.scannerParams, uS.decodeSettings );
        uS.scanManager.closeScanner();
        uS.scanManager = null;
      }

      if( uS.context != null )
        uS.context.unregisterReceiver( uS );
      uS.listener = null;
      uS.scanning = false;

      UrovoScanner.logger.debug( "-- Scan receiver stopped: UROVO" );
    }   


    ZebraScanner_DataWedge persist = this.zebraScanner;
    if( persist != null )
    {
      persist.scanners = null;

      Context context = persist.appContext;
      if( context != null )
      {
        // Clears the trigger state and callback, unregisters from scanner status notifications,
        // then removes the receiver.
        persist.triggered = false;
        persist.callback = null;
        persist.scanners = null;

        Bundle bundle = new Bundle();
        bundle.putString( "com.symbol.datawedge.api.APPLICATION_NAME", context.getPackageName() );
        bundle.putString( "com.symbol.datawedge.api.NOTIFICATION_TYPE", "SCANNER_STATUS" );
        DataWedgeApi.sendCommand( "com.symbol.datawedge.api.UNREGISTER_FOR_NOTIFICATION", bundle, false, context );

        context.unregisterReceiver( persist );
      }

      ZebraScanner_DataWedge.LOG.debug( "-- Scan receiver stopped: ZEBRA" );
    }
  }  

  /**
   * Stops a scan in progress on the detected backend and resets its trigger source to
   * HardwareButton. For NONE and UNITECH_PA700 no case matches, so nothing happens.
   */
  public final void stopScanning()
  {
    switch( this.hardwareType )
    {
      case ZEBRA_DATAWEDGE:
        ZebraScanner_DataWedge zebraScanner = this.zebraScanner;
        if( zebraScanner != null )
        {
          Context context = zebraScanner.appContext;
          if( context != null && ZebraScanner_DataWedge.isAvailable( context ) )
          {
            // Only a scan the app triggered gets a STOP_SCANNING soft trigger; otherwise just the
            // pending callback is dropped.
            if( zebraScanner.triggered )
            {
              DataWedgeApi.sendAction( context,
                "com.symbol.datawedge.api.ACTION_SOFTSCANTRIGGER",
                "com.symbol.datawedge.api.EXTRA_PARAMETER", "STOP_SCANNING" );
              zebraScanner.scanButton = ScanButton.HardwareButton;
            }
            else
            {
              zebraScanner.callback = null;
              zebraScanner.scanButton = ScanButton.HardwareButton;
            }
          }
        }
        break;

      case DATALOGIC:
        DatalogicScanner datalogicScanner = this.datalogicScanner;
        if( datalogicScanner != null )
        {
          // stopDecode is tried only while scanningEnabled is set; a failure is logged, and the
          // trigger source is reset regardless.
          if( datalogicScanner.scanningEnabled )
          {
            BarcodeManager barcodeManager = datalogicScanner.barcodeManager;
            if( barcodeManager != null )
              try { barcodeManager.stopDecode(); }
              catch( Exception e )
              { DatalogicScanner.log.warn( "-- Datalogic Scanner: Cannot stop decoding" ); }
          }
          datalogicScanner.triggerSource = ScanButton.HardwareButton;
        }
        break;

      case UROVO:
        UrovoScanner urovoScanner = this.urovoScanner;
        if( urovoScanner != null )
        {
          if( urovoScanner.scanning )
          {
            ScanManager scanManager = urovoScanner.scanManager;
            if( scanManager != null )
              scanManager.stopDecode();
          }
          urovoScanner.source = ScanButton.HardwareButton;
        }
        break;
    }
  }

  @Override
  public final void onSharedPreferenceChanged(
      SharedPreferences sharedPreferences, String key )
  {
    DatalogicScanner datalogicScanner;
    UrovoScanner urovoScanner;

    // Only keys starting with the hardware prefix make the backends reapply their settings. An
    // empty or null key is ignored, and the Zebra backend is never re-applied here.
    if( !TextUtils.isEmpty( key ) && key.startsWith( "BLUESCANNER.HW_" ) )
    {
      datalogicScanner = this.datalogicScanner;
      if( datalogicScanner != null )
        datalogicScanner.applySettings();
      urovoScanner = this.urovoScanner;
      if( urovoScanner != null )
        urovoScanner.applySettings();
    }
  }
}
