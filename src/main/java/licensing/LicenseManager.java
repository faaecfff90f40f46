/*
 * Keeps the license data read from managed configuration restrictions: an activation code, a
 * device-independent license and a license for this device, held in the three slots of
 * licenseData. restoreState reloads the restrictions and first snapshots the old entries into
 * committedState. It then overwrites the entries it finds and resets kind and licenseState unless
 * some entry is unchanged. sendStateFeedback queues one feedback item; sendAllFeedback queues one
 * for each present entry and submits the queue to a thread pool, but only once licenseState is no
 * longer NotInit. A configuration change sets configChanged and asks the service holder to acquire
 * a license.
 */
package licensing;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import activation.ActivationData;

import appsupport.AppConfigListener;
import appsupport.FeedbackSender;
import appsupport.ManagedConfig;

import app.camera.Holder;

import com.milerio.android.TApplication;
import com.milerio.android.configuration.TAppConfigCallback;


import app.db.job.StringPair;

import app.license2.LicenseStatus;
import app.license2.LicenseUtils;

import app.logging.Logger;
import app.logging.LoggerProvider;

import tasks.FeedbackSendTask;
import reporting.StateReporter;

import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;

public final class LicenseManager implements AppConfigListener {

    public static final Logger log = LoggerProvider.getLogger("ACME ".concat(LicenseManager.class.getSimpleName()));

    
    public static LicenseManager instance;

    public final TApplication app;

    /**
     * Shared ManagedConfig; restoreState reloads its restrictions and locks on it while checking
     * whether any are present.
     */
    public final ManagedConfig store;

    /**
     * The kind that licenseState belongs to. sendStateFeedback reports the real status only for a
     * kind equal to this, and restoreState sets it back to None on a real change.
     */
    public LicenseKind kind;

    /**
     * Each place in this class that sets NotInit also sets stateTimestamp to -1.
     */
    public LicenseStatus licenseState;
    public long stateTimestamp;

    /**
     * Registration for configuration changes bound to this manager; restoreState unregisters it
     * during a reload and registers it again afterwards.
     */
    public final TAppConfigCallback configCallback;
    
    /**
     * The first slot holds an ActivationData. The second holds a StringPair with the licensee in
     * first and the key in second. The third holds a TaggedLog whose tag is the device id and
     * whose prefix is the device license key. A null slot means the entry is absent.
     */
    public final Holder licenseData;
    /**
     * Copy of licenseData made by snapshotLicenseData; restoreState compares the newly read
     * entries against it.
     */
    public Holder committedState;


    public LicenseManager(TApplication app) {

        this.app = app;
        // The shared instance is created only if nothing has set it yet; later managers reuse the
        // same one.
        if (ManagedConfig.instance == null) {
            ManagedConfig.instance = new ManagedConfig(app);
        }

        this.store = ManagedConfig.instance;
        
        this.feedback = new FeedbackSender(store.appContext);
        Holder data = new Holder(2);
        data.first = null;
        data.second = null;
        data.third = null;
        this.licenseData = data;
        // Taken while all three entries are null, so committedState starts as three nulls.
        snapshotLicenseData();
        
        this.kind = LicenseKind.None;
        stateTimestamp = -1;
        licenseState = LicenseStatus.NotInit;
        
        
        configCallback = new TAppConfigCallback(store.appContext, this);
        configCallback.register();

    }
    
    
    /**
     * Only marks the change and asks for a license; the restrictions are not reloaded here.
     */
    @Override
    public final void onAppConfigChanged() {
    
        log.info("-- onAppConfigChanged: Configuration Changed");
        
        /* Set flag and notify the service holder. */
        
        configChanged = true;
        app.serviceHolder.acquireLicense();
    }
    
    

    public boolean configChanged;
    
    /**
     * Collects items in pendingFeedback until sendAllFeedback submits and clears them.
     */
    public final FeedbackSender feedback;
    
    /** Add the license state of the given kind to the feedback queue.
     * 
     * @param kind the license kind
     */
    public final void sendStateFeedback (LicenseKind kind) {
        
        String  fbCat  = "";
        // The status text is used only when the requested kind is the current kind. For example,
        // with kind License_AllDevices, a request for Activation queues the fixed text instead.
        String  fbText = (this.kind == kind) ? LicenseUtils.getStatusText (app, licenseState, stateTimestamp) : "Data available but not used.";
        
        // None has no case, so its category stays the empty string.
        switch (kind) {
            
            case Activation:

                fbCat = "milerio.activation";
                break;

            case License_AllDevices:

                fbCat = "milerio.license_deviceIndependent";
                break;
            
            case License_SingleDevice:
            
                fbCat = "milerio.licenses_device";
                break;
        }

        // A null or empty status text queues nothing.
        if (! TextUtils.isEmpty (fbText))
            feedback.addFeedback (fbCat, fbText);
    }

    
    /**
     * Snapshot the current license data into the committed state.
     * 
     * The snapshot is the basis for deciding whether it is necessary to invalidate the 
     * current state after reading updated values from configuration.      
     */
    public final void snapshotLicenseData () {
        
        // Each non-null entry is copied field by field into a new object, so the snapshot shares
        // no entry objects with licenseData; null entries stay null.
        Holder snapshot = new Holder(2);

        // activation
        ActivationData activation = (ActivationData) this.licenseData.first;
        ActivationData activationCopy = null;
        if (activation != null) {
            activationCopy = new ActivationData(1);
            activationCopy.code = activation.code;
        }
        snapshot.first = activationCopy;

        // license all devices
        StringPair licenseAll = (StringPair) this.licenseData.second;
        StringPair licenseAllCopy = null;
        if (licenseAll != null) {
            licenseAllCopy = new StringPair();
            licenseAllCopy.first = licenseAll.first;
            licenseAllCopy.second = licenseAll.second;
        }
        snapshot.second = licenseAllCopy;

        // license one device
        TaggedLog licenseDevice = (TaggedLog) this.licenseData.third;
        TaggedLog licenseDeviceCopy = null;
        if (licenseDevice != null) {
            licenseDeviceCopy = new TaggedLog();
            licenseDeviceCopy.tag = licenseDevice.tag;
            licenseDeviceCopy.prefix = licenseDevice.prefix;
        }
        snapshot.third = licenseDeviceCopy;

        this.committedState = snapshot;
    }
    
    
    public final boolean hasActivation() {
    
            return this.licenseData.first != null;
    }


    /**
     * Indicate whether the configuration is valid and contains an activation
     * or a license.
     */
    public final boolean isLicensed() {
    
            // Entries kept from an earlier load count too, since nothing in this class sets an
            // entry back to null.
            return store.isConfigValid() && (  hasActivation()
                                            || this.licenseData.second != null 
                                            || this.licenseData.third  != null);
    }

    

    /**
     * Read data from configuration and determine whether there is a license for the product
     * available on this device.
     */
    public final void restoreState() {
    
        /* Unregister the callback while the configuration is reloaded */

        Context context = (Context) configCallback.contextRef.get();
        // If no context is held, unregistering is skipped.
        if (context != null) {
            try {
                context.unregisterReceiver(configCallback);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
        }
        
        /* Reload config */

        this.store.refreshRestrictions();
            
            
        // With an invalid config or no restrictions, the entries and the state stay as they were,
        // and only re-registration follows.
        if (this.store.isConfigValid())
        {
            boolean hasRestrictions;
            // Only the emptiness check reads store.restrictions under the store's lock; the values
            // themselves are read afterwards through getRestrictions().
            synchronized (this.store) {
                BaseBundle restrictions = this.store.restrictions;
                hasRestrictions = restrictions != null && !restrictions.isEmpty();
            }

            if (hasRestrictions)
            {
                final Bundle restr = this.store.getRestrictions();
        
                // check for activation
                final BaseBundle lActivation = restr.getBundle("milerio.activation");
        
                // check for license (for all Devices)
                final BaseBundle lLicenseAll = restr.getBundle("milerio.license_deviceIndependent");
        
                // check for license (single device)
                final Parcelable[] arrLicenseDevices = restr.getParcelableArray("milerio.licenses_device");
        
                // Taken before any entry is replaced, so committedState holds the values from
                // before this reload.
                snapshotLicenseData();
                
                // An entry is replaced only when its section is present and yields a value; if a
                // section is missing, the previous entry stays.
                if (lActivation != null && ! lActivation.isEmpty()) {
                    String sActCode = lActivation.getString("activationCode");
                    // The code is printed only when it is null or empty; any other value is
                    // masked.
                    log.info("-- readActivationData: sActCode='%s'", TextUtils.isEmpty(sActCode) ? sActCode : "***");
                    if (!TextUtils.isEmpty(sActCode)) {
                        ActivationData activation = new ActivationData(1);
                        activation.code = null;
                        this.licenseData.first = activation;
                        activation.code = sActCode;
                    }
                }
        
                if (lLicenseAll != null && !lLicenseAll.isEmpty()) {
                    String sKey = lLicenseAll.getString("licenseKey_deviceIndependent");
                    String sLicensee = lLicenseAll.getString("licensee");
                    log.info("-- readLicenseAllDevices: sKey='%s', sLicensee='%s'", TextUtils.isEmpty(sKey) ? sKey : "***", sLicensee);
                    // Either value alone is enough, so a licensee with no key still produces an
                    // entry whose key is null.
                    if (!TextUtils.isEmpty(sKey) || !TextUtils.isEmpty(sLicensee)) {
                        StringPair licenseAll = new StringPair();
                        licenseAll.first = null;
                        licenseAll.second = null;
                        this.licenseData.second = licenseAll;
                        licenseAll.second = sKey;
                        licenseAll.first = sLicensee;
                    }
                }
        
                if (arrLicenseDevices != null && arrLicenseDevices.length > 0) {
                    int length = arrLicenseDevices.length;
                    Bundle[] deviceBundles = new Bundle[length];
                    for (int i = 0; i < arrLicenseDevices.length; i++) {
                        // Each element is cast to Bundle, so an element of another Parcelable type
                        // throws ClassCastException.
                        deviceBundles[i] = (Bundle) arrLicenseDevices[i];
                    }
                    for (int i = 0; i < length; i++) {
                        BaseBundle deviceBundle = deviceBundles[i];
                        String sDeviceId = deviceBundle.getString("deviceId");
                        // Only the first bundle whose deviceId equals this device's identifier is
                        // used and the loop stops there; with no match the previous device entry
                        // stays.
                        if (sDeviceId != null && sDeviceId.equals(app.getDeviceIdentifier())) {
                            TaggedLog licenseDevice = new TaggedLog();
                            licenseDevice.tag = null;
                            licenseDevice.prefix = null;
                            this.licenseData.third = licenseDevice;
                            licenseDevice.tag = deviceBundle.getString("deviceId");
                            ((TaggedLog) this.licenseData.third).prefix = deviceBundle.getString("licenseKey_device");
                            TaggedLog found = (TaggedLog) this.licenseData.third;
                            log.info("-- readLicenseSingleDevice: device license found.\ndeviceId ='%s', licenseKey='%s'",
                                    found.tag, TextUtils.isEmpty(found.prefix) ? found.prefix : "***");
                            break;
                        }
                    }
                }
        
                
                /* Allow for only minor changes in config values - do not change the license state
                if one of the retrieved values is exactly the same as a value we are currently licensed against */
                
                final ActivationData newActivation = (ActivationData) this.licenseData.first;
                final ActivationData oldActivation = (ActivationData) this.committedState.first;
                final StringPair newLicenseAll = (StringPair) this.licenseData.second;
                final StringPair oldLicenseAll = (StringPair) this.committedState.second;
                final TaggedLog newLicenseDevice = (TaggedLog) this.licenseData.third;
                final TaggedLog oldLicenseDevice = (TaggedLog) this.committedState.third;

                boolean minorChangesOnly = false;
                
                // Because |= reads the old flag before the inner assignment runs, each line yields
                // the old flag OR its comparison, so the flag ends true if any one entry is
                // unchanged. Two nulls count as equal and one null as changed. TextUtils.equals
                // also treats two null strings as equal.
                minorChangesOnly |= (minorChangesOnly = (newActivation == null || oldActivation == null) ? newActivation == oldActivation
                     :  TextUtils.equals (newActivation.code, oldActivation.code));

                minorChangesOnly |= (minorChangesOnly = (newLicenseAll == null || oldLicenseAll == null) ? newLicenseAll == oldLicenseAll
                     :  TextUtils.equals (newLicenseAll.first, oldLicenseAll.first)
                     && TextUtils.equals (newLicenseAll.second, oldLicenseAll.second));
                            
                minorChangesOnly |= (minorChangesOnly = (newLicenseDevice == null || oldLicenseDevice == null) ? newLicenseDevice == oldLicenseDevice
                     :  TextUtils.equals (newLicenseDevice.tag, oldLicenseDevice.tag)
                     && TextUtils.equals (newLicenseDevice.prefix, oldLicenseDevice.prefix));
        
                        
                // For example, old code A with pair (L, K) and new code B with pair (L, K): the
                // activation differs but the pair matches, so the flag is true and the state is
                // kept.
                if (! minorChangesOnly) {
                    
                    // After this reset, sendAllFeedback throws until a new state is set.
                    this.kind = LicenseKind.None;                
                    this.licenseState = LicenseStatus.NotInit;
                    this.stateTimestamp = -1;
                }
            }
        }
        
        // Reached on the valid-config path and the invalid-config path alike.
        configCallback.register();
    }

    
    
    /** Queue feedback for Activation and/or License (if present) and submit the collected feedback.
     * 
     *  Feedback with the current license state is only sent if the kind of license
     *  in config values matches the current kind.  
     */
    public final void sendAllFeedback() {
        
        // The status text depends on licenseState, so feedback is refused while it is unset.
        if (this.licenseState == LicenseStatus.NotInit)
            throw new IllegalStateException ("Internal Error: Cannot send feedback about license state if license state is not set.");

        // Queues one item per present entry; only the entry that matches kind reports the real
        // status.
        if (this.licenseData.first != null)
            sendStateFeedback(LicenseKind.Activation);

        if (this.licenseData.second != null)
            sendStateFeedback(LicenseKind.License_AllDevices);

        if (this.licenseData.third != null)
            sendStateFeedback(LicenseKind.License_SingleDevice);
        
        if (feedback.pendingFeedback.size() > 0) {
            HashSet pending = feedback.pendingFeedback;
            // The queue is copied for the task before pending is cleared, so the task keeps its
            // items while new feedback collects in pending; clearing first would lose them.
            HashSet toSend = new HashSet<>(pending);
            StateReporter runner = feedback.reporter;
            FeedbackSendTask task = new FeedbackSendTask(runner, toSend, feedback, 2);
            ((ThreadPoolExecutor) runner.executor).execute(task);
            pending.clear();
        }
    }

   

}
