/*
 * Runs the scan screen as one activity that swaps four pages in a single container: the default
 * result page, the web form page, the message page and the history detail page. It passes scanner
 * results, send-state changes and status messages to whichever ScanViewFragment is in front.
 * Saving and sending are gated behind the history limit and a demo counter. onCreate builds or
 * restores a ScanViewState, then creates ScanViewEventHandler (only when scanning is enabled),
 * FeedbackController and ScanController. lifecycleEvent remembers the last callback, so onStart
 * and onResume skip an input-form refresh that the step just before already did. Send states that
 * arrive without window focus are parked and replayed when focus returns.
 */
package com.milerio.android.bluescanner.scanview;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.camera.MiscUtils;
import app.common.MultiPurposeHolder;
import app.config.AppConfiguration;
import app.config.AppMode;
import config.KeyCodeSetting;
import app.config.ScannerPreferences;
import app.connection.ConnectionInfoMessage;
import app.connection.ConnectionStatus;
import app.connection.GrowableArray;
import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryStatus;
import app.history.HistoryDetailFragment;
import app.db.job.HistorySummary;
import app.db.job.SendState;
import jammer.JammerState;
import app.license2.BillingManager;
import app.license2.IabManager;
import app.license2.LicenseException;
import app.license2.LicenseManager;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.menu.HostConfig;
import app.cf.CounterPair;
import app.cf.PageFragment;
import app.cf.PageLocator;
import app.cf.PageTransitionMode;
import addin.pairing.PublishFormQueryRequest;
import app.prefs.PreferenceStore;
import app.scan3.ScanException;
import app.hardware.BatchMode;
import app.hardware.ScanButton;
import app.hardware.ScanCallback;
import app.hardware.ScanController;
import app.hardware.ScanResult;
import app.hardware.ViewType;
import scanresponse.ActionLink;
import scanresponse.ResponseMessage;
import scanresponse.SimpleResponse;
import scanresponse.ResponseView;
import app.scan2.ScanViewEditFormFragment;
import app.scan2.Listener;
import app.scan2.ScanHost;
import app.scan2.ScanMessageFragment;
import app.scan2.ScanRecord;
import app.scan2.ScanRecordSummary;
import app.scan2.ScanViewEventHandler;
import app.scan2.ScanViewFragment;
import app.scan2.FeedbackController;
import app.scan2.ToolbarNotification;
import app.scan2.ScanResultFragment;
import app.scan2.ScanViewState;
import app.scan2.StateProvider;
import app.scan2.UpdateCheckViewModel;
import app.scan2.ViewVisibility;
import app.task.CallbackAdapter;
import app.util.ExtraKeyBuilder;

import com.milerio.android.TApplication;
import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.demojammer.DemoJammerActivity;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

/**
 * Serves as its own scan callback, scan host and state provider: the ScanController built in
 * onCreate receives this activity in all three constructor slots.
 */
public class ScanViewActivity extends PageFragmentActivity implements ScanCallback, ScanHost, Listener, StateProvider
{
    public static final Logger logger = LoggerProvider.getLogger( "TEC-IT ScanView" );

    /**
     * Each locator pairs a page key with the constructor reference that builds its fragment when
     * the page is navigated to.
     */
    public static final PageLocator EDIT_DEFAULT_PAGE = new PageLocator( "EDIT_DEFAULT", ScanResultFragment::new );
    public static final PageLocator EDIT_FORM_PAGE = new PageLocator( "EDIT_FORM", ScanViewEditFormFragment::new );
    public static final PageLocator MESSAGE_PAGE = new PageLocator( "MESSAGE", ScanMessageFragment::new );
    public static final PageLocator FEEDBACK_PAGE = new PageLocator( "FEEDBACK", HistoryDetailFragment::new );

    /**
     * All four pages share one container view and replace each other there rather than stacking
     * visibly.
     */
    public static final CounterPair pageConfig = new CounterPair( R.id.activity_scan_view__fragmentContainer, PageTransitionMode.REPLACE, new PageLocator[]
    {
        EDIT_DEFAULT_PAGE,
        EDIT_FORM_PAGE,
        MESSAGE_PAGE,
        FEEDBACK_PAGE
    } );

    /**
     * The three extras are read independently in handleIntent: a boolean that starts a scan, a
     * parcelable ScanResult to display, and a parcelable InputForm to open in the forms screen.
     */
    public static final String startScanExtra = ExtraKeyBuilder.build( ScanViewActivity.class, "EXTRA_START_SCAN" );
    public static final String scanDataExtra = ExtraKeyBuilder.build( ScanViewActivity.class, "EXTRA_SCAN_DATA" );
    public static final String selectFormExtra = ExtraKeyBuilder.build( ScanViewActivity.class, "EXTRA_SELECT_FORM" );

    public final AppConfiguration appConfig = AppConfiguration.getInstance();

    public UpdateCheckViewModel viewModel;

    /**
     * Stays null when screenState.scanEnabled is false at creation.
     */
    public ScanViewEventHandler formQueryController = null;
    public ScanController navigator = null;
    public FeedbackController statusController = null;
    public ActivityResultLauncher intentLauncher;

    public ScanViewState screenState = null;

    /**
     * Starts at ON_DESTROY and is overwritten at the end of each lifecycle callback, so it always
     * names the most recent callback that completed.
     */
    public Lifecycle.Event lifecycleEvent = Lifecycle.Event.ON_DESTROY;
    public boolean hasWindowFocus = false;
    /**
     * True only while the latest send state passed to onSendStateChanged is SENDING_NOW; it is
     * updated even when the window has no focus.
     */
    public boolean sendingNow = false;
    /**
     * Holds just the latest state received while unfocused; earlier unfocused states are
     * overwritten and never shown.
     */
    public app.scan2.ConnectionStatus pendingSendState = null;

    /**
     * Every callback posted to this handler is removed in onPause; the posts in onResume and
     * handleIntent go through separate Handler instances.
     */
    public final Handler handler = new Handler();

    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        // On a fresh start the orientation comes from preferences. For example "LANDSCAPE" maps to
        // SCREEN_ORIENTATION_LANDSCAPE, while the default "AUTO" or any unrecognised value falls
        // through to SCREEN_ORIENTATION_SENSOR.
        if ( savedInstanceState == null ) {
            ScanViewState state = new ScanViewState();
            AppConfiguration settings = state.settings;
            String orientation = settings.prefs.sharedPreferences.getString( ScannerPreferences.SCREEN_ORIENTATION_TYPE, "AUTO" );
            int screenOrientation;
            switch ( orientation ) {
                case "REVERSE_PORTRAIT":
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case "LANDSCAPE":
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case "PORTRAIT":
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case "REVERSE_LANDSCAPE":
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                    break;
            }
            state.setOrientation( screenOrientation );
            state.manualInputEnabled = settings.isManualInputEnabled();
            screenState = state;
        } else {
            // Restores the state parcel that onSaveInstanceState wrote under the same key.
            screenState = (ScanViewState) savedInstanceState.getParcelable( "FIELD_STATE" );
        }

        // Set after either branch, so a restored state also points at this new activity instance
        // before the input form is refreshed.
        screenState.scanView = this;
        screenState.refreshInputForm();

        // Obtained before super.onCreate so the model is ready for the update check that
        // immediately follows.
        viewModel = new ViewModelProvider( this ).get( UpdateCheckViewModel.class );

        super.onCreate( savedInstanceState );
        // The remote announcement is looked up on the scan view's start (throttled by the model)
        viewModel.checkForUpdate( this, false );

        setContentView( R.layout.activity_scan_view );
        Toolbar toolbar = (Toolbar) findViewById( R.id.activity_scan_view__toolbar );
        setSupportActionBar( toolbar );
        if ( toolbar != null ) {
            // Raises the toolbar along the z axis so it draws above the page fragments in the
            // container.
            toolbar.setTranslationZ( 100.0F );
        }

        // Application services are shut down only on a fresh start, not when the activity is
        // recreated after a configuration change.
        if ( savedInstanceState == null ) {
            ((TApplication) getApplication()).shutdownServices();
        }

        // Shows the starting page for the current form type, but only while the back stack is
        // empty (see applyInputMode).
        applyInputMode( screenState.inputForm );

        if ( screenState.scanEnabled ) {
            // Requires screenState to be fully prepared, because the handler receives it directly.
            formQueryController = new ScanViewEventHandler( this, this, screenState );
        }
        statusController = new FeedbackController( this );
        navigator = new ScanController( this, this, this );

        // Only a fresh start processes the launch intent; after recreation the same intent would
        // otherwise start a scan or open a form a second time. Later intents arrive through
        // onNewIntent.
        if ( savedInstanceState == null ) {
            handleIntent( getIntent() );
        }

        // The AndroidX result API requires registration before the activity reaches STARTED, so
        // this happens in onCreate.
        // The demo nag needs no result: a command cached meanwhile is sent on the next resume.
        intentLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), result -> { } );

        // Each page decides the menu's forms and manual input items, so the menu is rebuilt
        // whenever a page comes to the front.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks( new FragmentManager.FragmentLifecycleCallbacks()
        {
            @Override
            public void onFragmentResumed( FragmentManager manager, Fragment fragment )
            {
                invalidateOptionsMenu();
            }
        }, false );

        // Lets the first onStart skip the input-form refresh that onCreate has just done.
        lifecycleEvent = Lifecycle.Event.ON_CREATE;
    }

    @Override
    public final boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_scan_view, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public final boolean onPrepareOptionsMenu( Menu menu )
    {
        // The front page configures the forms item itself. The manual input item is shown only
        // when that page reports VISIBLE for its secondary view, so any page that is not a
        // ScanViewFragment hides it.
        PageFragment fragment = findCurrentFragment();
        boolean manualInput = false;
        if ( fragment instanceof ScanViewFragment ) {
            ScanViewFragment page = (ScanViewFragment) fragment;
            page.prepareMenu( new HostConfig( menu, menu.findItem( R.id.menu_scan_view_itForms ) ) );
            manualInput = page.getSecondaryVisibility( screenState ) == ViewVisibility.VISIBLE;
        }
        menu.findItem( R.id.menu_scan_view_itManualInput ).setVisible( manualInput );
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public final boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();
        if ( id == R.id.menu_scan_view_itSettings ) {
            PreferencesActivity.launch( this, false );
        } else if ( id == R.id.menu_scan_view_itForms ) {
            InputFormsActivity.launch( this, null );
        } else if ( id == R.id.menu_scan_view_itManualInput ) {
            // Manual input is started like a scan in the scanner view, distinguished only by the
            // ManualInputButton trigger.
            navigator.startScan( ViewType.SCANNER_VIEW, ScanButton.ManualInputButton, null );
        } else {
            return super.onOptionsItemSelected( item );
        }
        return true;
    }

    @Override
    public final PageLocator getDefaultPage()
    {
        // Uses the same test on the input form as applyInputMode, so both pick the same page for a
        // given form.
        return screenState.inputForm.usesWebView() ? EDIT_FORM_PAGE : EDIT_DEFAULT_PAGE;
    }

    @Override
    public final CounterPair createPageState()
    {
        return pageConfig;
    }

    @Override
    public final void onSaveInstanceState( Bundle outState )
    {
        outState.putParcelable( "FIELD_STATE", screenState );
        super.onSaveInstanceState( outState );
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Forms placed in external storage are imported on every start.
        InputFormManager.getInstance().importFromExternalStorage();

        // In OFFICE mode each start stores a freshly generated 256-bit AES key in the
        // CallbackAdapter singleton. If the algorithm is unavailable, the target keeps whatever
        // value it held before.
        if ( appConfig.getCurrentAppMode() == AppMode.OFFICE ) {
            CallbackAdapter adapter = CallbackAdapter.getInstance();
            try {
                KeyGenerator generator = KeyGenerator.getInstance( "AES" );
                generator.init( 256 );
                adapter.target = generator.generateKey();
            } catch ( NoSuchAlgorithmException e ) {
            }
        }

        // Skipped right after onCreate, which already refreshed. After a stop (returning from
        // settings or the forms screen) the form may have changed, and the page and title are then
        // re-applied.
        if ( lifecycleEvent != Lifecycle.Event.ON_CREATE ) {
            screenState.refreshInputForm();
            if ( screenState.inputFormChanged ) {
                applyInputMode( screenState.inputForm );
            }
        }

        lifecycleEvent = Lifecycle.Event.ON_START;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // License resources are disposed only when the activity is really finishing, not when it
        // is destroyed for recreation.
        if ( isFinishing() ) {
            BillingManager billingManager = ((TApplication) getApplication()).configHolder;
            if ( billingManager != null ) {
                LicenseManager licenseManager = billingManager.updater;
                if ( licenseManager != null ) {
                    licenseManager.dispose();
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // the send key code is read from the preferences again after a change
        KeyCodeSetting keyCodeSetting = appConfig.keyCodeSetting;
        // The flag marks a changed preference, so the string is re-parsed only once per change
        // rather than on every key press.
        if ( keyCodeSetting.dirty ) {
            keyCodeSetting.dirty = false;
            AppConfiguration config = (AppConfiguration) keyCodeSetting.configuration;
            keyCodeSetting.keyCode = MiscUtils.parseIntOrZero( config.prefs.getString( R.string.bluescanner_preferences_INPUTFORM_KEYCODE_SEND, ScannerPreferences.INPUTFORM_KEYCODE_SEND ) );
        }
        // Only the first down event counts (repeat count 0), so holding the key submits once. The
        // key is consumed only while the web form page is in front; otherwise normal key handling
        // runs.
        if ( keyCode == keyCodeSetting.keyCode && event.getRepeatCount() == 0 ) {
            PageFragment fragment = findCurrentFragment();
            if ( fragment instanceof ScanViewEditFormFragment ) {
                ScanViewEditFormFragment formView = (ScanViewEditFormFragment) fragment;
                formView.enqueueScript( "_milerio_UpdateAndSubmit();" );
                return true;
            }

        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        lifecycleEvent = Lifecycle.Event.ON_STOP;
    }

    @Override
    public final void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        handleIntent( intent );
    }

    @Override
    public final void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Results with request code 1 go only to a ScanViewFragment in front. If another page is
        // showing, the result is dropped and is never passed to the superclass.
        if ( requestCode == 1 ) {
            PageFragment fragment = findCurrentFragment();
            if ( fragment instanceof ScanViewFragment ) {
                fragment.onActivityResult( requestCode, resultCode, data );
            }
            return;
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Cancels this handler's pending posts so none of them runs while the activity is paused.
        handler.removeCallbacksAndMessages( null );
        lifecycleEvent = Lifecycle.Event.ON_PAUSE;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Skipped when onStart has just refreshed; reached when resuming straight from a pause,
        // for example after a dialog or a translucent activity.
        if ( lifecycleEvent != Lifecycle.Event.ON_START ) {
            screenState.refreshInputForm();
            if ( screenState.inputFormChanged ) {
                applyInputMode( screenState.inputForm );
            }
        }
        // A set done flag removes the message page. The removal is posted so it runs after
        // onResume completes instead of during it. The flag is cleared in every case.
        if ( screenState.done ) {
            new Handler().postDelayed( () -> destroyPage( MESSAGE_PAGE ), 0L );
        }
        screenState.done = false;

        PageFragment fragment = findCurrentFragment();
        // The history detail page restarts its loader and redraws, so entries changed while the
        // activity was in the background are shown.
        if ( fragment instanceof HistoryDetailFragment ) {
            HistoryDetailFragment editHistoryFragment = (HistoryDetailFragment) fragment;
            editHistoryFragment.loaderCallbacks.initLoader( editHistoryFragment );
            editHistoryFragment.updateViews();
        }

        lifecycleEvent = Lifecycle.Event.ON_RESUME;
    }

    @Override
    public final void onWindowFocusChanged( final boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );
        this.hasWindowFocus = hasFocus;
        if ( hasFocus ) {
            // Replays the parked state with no message text, then clears it so it is shown once.
            if ( pendingSendState != null ) {
                onSendStateChanged( pendingSendState, null );
                pendingSendState = null;
            }
        }
    }

    @Override
    public final void showResult( ScanResult scanResult )
    {
        logger.info( "---- SCAN RESULT: %s", scanResult );
        PageFragment fragment = findCurrentFragment();
        // Results that arrive while a non-scan page is in front are only logged.
        if ( fragment instanceof ScanViewFragment ) {
            ScanViewFragment scanView = (ScanViewFragment) fragment;
            scanView.showScanResult( scanResult );
        }
    }

    @Override
    public final void onError( ScanException e )
    {
        logger.notice( "---- SCAN FAILED: %s", e.getMessage() );
    }

    @Override
    public final void onResult( ScanResult scanResult )
    {
        logger.notice( "---- SCAN CANCELLED: %s", scanResult );
    }

    /**
     * Blocks only when the history is exactly full and its oldest entry cannot be dropped. In
     * shared mode any oldest state other than SENT_CONFIRMED blocks; otherwise only UNSENT does.
     * For example, with limit 100 and total 100, an oldest UNSENT entry blocks in both modes,
     * while total 99 never blocks. When it blocks, it also shows the save error.
     */
    public final boolean isSaveBlocked()
    {
        GrowableArray history = HistoryEnvironment.getInstance().settings;
        HistorySummary summary = (HistorySummary) history.data;
        int limit = history.size;
        boolean checkMode = history.shared;
        boolean cannotSaveMore = summary.total == limit;
        if ( checkMode ) {
            cannotSaveMore &= summary.oldestState != SendState.SENT_CONFIRMED;
        } else {
            cannotSaveMore &= summary.oldestState == SendState.UNSENT;
        }
        if ( cannotSaveMore ) {
            showSaveError( new HistoryError( HistoryStatus.CANNOT_SAVE_DATA, HistoryErrorCause.TOO_MANY_UNSENT ) );
        }
        return cannotSaveMore;
    }

    public final void submitForm( ScanRecord record )
    {
        if ( screenState.scanEnabled ) {
            // Each call charges the demo counter by one. The jam result is stored as the handler's
            // pendingRefresh flag.
            boolean demoJammed = formQueryController.pendingRefresh = isDemoJammed( 1 );
            boolean sendingAllowed = formQueryController.canSend();

            if ( sendingAllowed && !demoJammed ) {
                ScanViewEventHandler.LOGGER.info( "%s.submit()", ScanViewEventHandler.class.getSimpleName() );
                formQueryController.environment.saveRecord( record );
            } else {
                ScanViewEventHandler.LOGGER.info( "%s.submit(): command cached", ScanViewEventHandler.class.getSimpleName() );
                // While sending is refused or the demo is jammed, the record is kept in the view
                // state instead of being saved.
                formQueryController.viewState.scanRecord = record;
            }

            // After each submit the license state is refreshed. If the in-app billing manager is
            // still processing, the thrown LicenseException skips the new query.
            BillingManager billingManager = ((TApplication) getApplication()).configHolder;
            if ( billingManager != null ) {
                billingManager.refresh( false );
                try {
                    IabManager iabManager = billingManager.moas;
                    if ( iabManager != null ) {
                        if ( iabManager.isProcessing() ) {
                            throw new LicenseException( billingManager.context.getString( R.string.commons_billing_and_licensing_error_busy_requerying ) );
                        }
                        iabManager.query( false );
                    }
                } catch ( LicenseException e ) {
                }
            }
        }
    }

    @Override
    public final ResponseView getState()
    {
        return screenState;
    }

    public final void showConnectionStatus()
    {
        PageFragment fragment = findCurrentFragment();
        if ( fragment instanceof ScanViewFragment ) {
            // Nothing is shown while the connection is READY.
            ConnectionStatus feedback = screenState.cacheState;
            if ( feedback.getState() != ConnectionInfoMessage.READY ) {
                ResponseMessage message = new SimpleResponse();
                switch ( AppConfiguration.getInstance().getCurrentAppMode() ) {
                    case OFFICE: {
                        ConnectionInfoMessage state = feedback.getState();
                        message.title = state.getTitle( this );
                        message.body = state.getDescription( this );
                        if ( state == ConnectionInfoMessage.ERROR ) {
                            // For errors, the HTML error detail built from the status is placed
                            // before the plain description.
                            String errorHtml = ResponseMessage.buildErrorHtml( this, feedback );
                            if ( !TextUtils.isEmpty( errorHtml ) ) {
                                message.body = errorHtml + message.body;
                            }
                        }
                        // Links depend on the state. ERROR offers the server status link only
                        // under the default scan policy, and NO_PEER_CONNECTED offers connect and
                        // video. Modes other than OFFICE get no links.
                        switch ( state ) {
                            case ERROR:
                                message.links = AppConfiguration.getInstance().isScanPolicyDefault() ? new ActionLink[]{ ActionLink.SERVER_STATUS } : null;
                                break;
                            case NO_PEER_CONNECTED:
                                message.links = new ActionLink[]{ ActionLink.CONNECT, ActionLink.VIDEO };
                                break;
                            case READY:
                                message.links = new ActionLink[]{ ActionLink.VIDEO };
                                break;
                            default:
                                message.links = null;
                                break;
                        }
                        break;
                    }
                    default: {
                        ConnectionInfoMessage state = feedback.getState();
                        message.title = state.getTitle( this );
                        message.body = state.getDescription( this );
                        if ( state == ConnectionInfoMessage.ERROR ) {
                            String errorHtml = ResponseMessage.buildErrorHtml( this, feedback );
                            if ( !TextUtils.isEmpty( errorHtml ) ) {
                                message.body = errorHtml + message.body;
                            }
                        }
                        message.links = null;
                        break;
                    }
                }
                showMessage( message, false );
            }
        }
    }

    /**
     * Returns whether the demo nag screen was launched for this call, which also makes callers
     * cache or skip their action.
     */
    public final boolean isDemoJammed( final int decrement )
    {
        JammerState state = appConfig.jammerState;
        // the demo ends while the app is licensed (the full version paid for)
        state.elapsed = ((TApplication) getApplication()).features.isEnabled() ? 5000L : 0L;
        boolean shouldReturn = false;
        if ( !((TApplication) getApplication()).vendorCheck.isRegisteredDeviceVendor() && state.elapsed < 5000L ) {
            // Decrements of zero or less count as one. For example, a counter of 2 charged with 4
            // reaches -2, is reset to a random value from 15 to range + 14, and the nag screen
            // opens with a 7000 wait time. range must be positive, as Random.nextInt requires.
            state.counter -= decrement <= 0 ? 1 : decrement;
            if ( state.counter < 0 ) {
                state.counter = JammerState.random.nextInt( state.range ) + 15;
                shouldReturn = true;
            }
        }
        if ( shouldReturn ) {
            Intent intent = new Intent( ScanViewActivity.this, DemoJammerActivity.class );
            intent.putExtra( DemoJammerActivity.WAIT_TIME_KEY, 7000 );
            // Launched through the launcher registered in onCreate, so this must not be called
            // before registration.
            intentLauncher.launch( intent );
        }
        return shouldReturn;
    }

    public final void sendFormQuery( ScanRecordSummary timings )
    {
        // Uses the same gate as submitForm: one demo charge per call, with the result stored as
        // pendingRefresh.
        boolean demoJammed = isDemoJammed( 1 );
        formQueryController.pendingRefresh = demoJammed;
        boolean sendingAllowed = formQueryController.canSend();

        if ( sendingAllowed && !demoJammed ) {
            try {
                ScanViewEventHandler.LOGGER.info( "%s.sendFormQuery()", ScanViewEventHandler.class.getSimpleName() );
                PublishFormQueryRequest request = new PublishFormQueryRequest( timings );
                formQueryController.requestManager.submit( request );
                // The request is tracked only after post returns. An interrupted post
                // leaves nothing recorded.
                formQueryController.viewState.counterState.addRequest( request );
            } catch ( InterruptedException e ) {
            }
        } else {
            ScanViewEventHandler.LOGGER.info( "%s.sendFormQuery(): command cached", ScanViewEventHandler.class.getSimpleName() );
            // When refused, only the timings are kept in the view state; no request is created.
            formQueryController.viewState.scanTimings = timings;
        }
    }

    /**
     * Shows the new state on the front page's toolbar notification, then gives matching feedback.
     * CONNECTION_ERROR gives error feedback; SENDING_LATER also pulses the send indicator; both
     * FORMQUERY errors give a warning; DATA_SENT gives success. Without window focus, only the
     * state is parked and the message text is lost.
     */
    public final void onSendStateChanged( final app.scan2.ConnectionStatus sendState, final String message )
    {
        this.sendingNow = sendState == app.scan2.ConnectionStatus.SENDING_NOW;
        if ( hasWindowFocus ) {
            PageFragment currentFragment = findCurrentFragment();
            if ( currentFragment instanceof ScanViewFragment ) {
                ScanViewFragment fragment = (ScanViewFragment) currentFragment;
                fragment.feedback.show( this, sendState, message, false );
            }

            switch ( sendState ) {
                case CONNECTION_ERROR: {
                    statusController.showError();
                    break;
                }
                case SENDING_LATER: {
                    PageFragment currentFragment1 = findCurrentFragment();
                    if ( currentFragment1 instanceof ScanViewFragment ) {
                        ScanViewFragment fragment = (ScanViewFragment) currentFragment1;
                        FragmentActivity activity = fragment.getActivity();
                        // The fragment may be detached or have no indicator view yet, in which
                        // case the pulse is skipped but error feedback still happens.
                        if ( activity != null && fragment.sendIndicator != null ) {
                            Animation pulseAnimation = AnimationUtils.loadAnimation( activity, R.anim.pulsate );
                            fragment.sendIndicator.startAnimation( pulseAnimation );
                        }
                    }
                    statusController.showError();
                    break;
                }
                case FORMQUERY_ERROR:
                case FORMQUERY_FEEDBACK_ERROR: {
                    statusController.showWarning();
                    break;
                }
                case DATA_SENT:
                    statusController.showSuccess();
                    break;
                default:
                    break;
            }
        } else {
            pendingSendState = sendState;
        }
    }

    public final void hideStatus( app.scan2.ConnectionStatus status )
    {
        PageFragment fragment = findCurrentFragment();
        if ( fragment instanceof ScanViewFragment ) {
            ToolbarNotification feedback = ((ScanViewFragment) fragment).feedback;
            // Hides the notification only if it still shows the given status, so a newer status is
            // not cleared by a stale request.
            if ( status == feedback.state ) {
                // Cancels the scheduled task first, so it cannot act on the notification after it
                // has been hidden and reset to NONE.
                if ( feedback.pending ) {
                    feedback.handler.removeCallbacks( feedback.task );
                    feedback.pending = false;
                }
                feedback.view.setVisibility( View.GONE );
                feedback.state = app.scan2.ConnectionStatus.NONE;
            }
        }
    }

    /**
     * Opens the message page with the message and the auto-close flag passed as fragment arguments
     * under ScanMessageFragment's keys.
     */
    public final void showMessage( final ResponseMessage content, final boolean closeOnTap )
    {
        Bundle arguments = new Bundle();
        arguments.putParcelable( ScanMessageFragment.ARG_INFO_MESSAGE, content );
        arguments.putBoolean( ScanMessageFragment.ARG_AUTO_CLOSE, closeOnTap );
        navigateTo( MESSAGE_PAGE, true, arguments );
    }

    public final void showSaveError( final HistoryError error )
    {
        // Does nothing unless a scan page is in front, so errors raised over the message or
        // history pages are not shown.
        if ( findCurrentFragment() instanceof ScanViewFragment ) {
            statusController.showError();
            ResponseMessage message = new SimpleResponse();
            message.title = error.status.getMessage( this );
            String configMessage = error.cause.getMessage( this );
            String errorDetail = error.message;
            // A non-empty detail is appended as a grey paragraph. For example, cause text "X" with
            // detail "Y" gives "X<p><font color="grey">Y</font></p>".
            if ( !TextUtils.isEmpty( errorDetail ) ) {
                message.body = configMessage + "<p><font color=\"grey\">" + errorDetail + "</font></p>";
            } else {
                message.body = configMessage;
            }
            // Only the too-many-unsent cause links to the history settings, where the limit can be
            // changed.
            if ( error.cause == HistoryErrorCause.TOO_MANY_UNSENT ) {
                message.links = new ActionLink[]{ ActionLink.HISTORY_SETTINGS };
            }
            showMessage( message, false );
        }
    }

    public final void applyInputMode( InputForm form )
    {
        if ( form.usesWebView() ) {
            // Navigates only when nothing is stacked, so a message or history page on top is not
            // replaced when the form changes.
            if ( backStackCount == 0 ) {
                navigateTo( EDIT_FORM_PAGE, false, null );
            }
            setTitle( screenState.inputForm.getTitle() );
            // Web forms keep the keyboard hidden at first. The default page additionally uses
            // ADJUST_NOTHING, so the layout is not resized when the keyboard appears.
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        } else {
            if ( backStackCount == 0 ) {
                navigateTo( EDIT_DEFAULT_PAGE, false, null );
            }
            setTitle( ((TApplication) getApplication()).getAppName() );
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        }
    }

    /**
     * Starts the next scan of a batch with the button that started the last one.
     */
    public final void restartScanning( ScanButton button )
    {
        // Nothing is scanned while the history is full; the check itself shows the save error.
        if ( !isSaveBlocked() ) {
            navigator.startScan( ViewType.SCANNER_VIEW, button, null );
        }
    }

    /**
     * Whether a dialog, such as the manual input, is in front of the scan screen.
     */
    public final boolean isDialogShowing()
    {
        // Checks only the activity's top-level fragments; dialogs held by child fragment managers
        // are not found.
        for ( Fragment fragment : getSupportFragmentManager().getFragments() ) {
            if ( fragment instanceof DialogFragment ) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if ( dialog != null && dialog.isShowing() ) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void handleIntent( Intent intent )
    {
        // A form passed in is forwarded to the forms screen for selection rather than applied
        // here.
        InputForm form = (InputForm) intent.getParcelableExtra( selectFormExtra );
        if ( form != null ) {
            Intent formIntent = new Intent();
            formIntent.putExtra( InputFormsActivity.SELECT_FORM_EXTRA, form );
            InputFormsActivity.launch( this, formIntent );
        }

        boolean startScan = intent.getBooleanExtra( startScanExtra, false );
        if ( startScan && !isSaveBlocked() ) {
            // Scans started by intent count as hardware-button scans, in form view when the
            // current form uses a web view and in scanner view otherwise.
            ScanButton trigger = ScanButton.HardwareButton;
            ViewType view = screenState.inputForm.usesWebView() ? ViewType.FORM_VIEW : ViewType.SCANNER_VIEW;
            // The demo counter is charged, four at a time, only when the resolved batch mode is
            // LIVE. Otherwise the check short-circuits and the scan starts. For example, in LIVE
            // mode with a counter of 3, the charge jams the demo and no scan starts.
            if ( MultiPurposeHolder.resolveScannerAction( view, trigger ) != BatchMode.LIVE || !isDemoJammed( 4 ) ) {
                navigator.startScan( view, trigger, null );
            }
        }

        ScanResult RESULT = (ScanResult) intent.getParcelableExtra( scanDataExtra );
        if ( RESULT != null ) {
            // Posted so that showResult runs after the current callback finishes rather than
            // inside it.
            new Handler().postDelayed( () -> showResult( RESULT ), 0L );
        }
    }
}
