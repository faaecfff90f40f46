package app.common;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import androidx.camera.core.impl.i1_2;
import androidx.camera.core.impl.n0_2;
import androidx.camera.core.impl.n1_2;
import androidx.camera.core.impl.o1_2;
import androidx.camera.core.impl.t0_2;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.b2_2;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.api.services.drive.model.File;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity;

import app.api.ApiException;
import app.api.RequestOptions;
import barcode.NotFoundException;
import barcode.ResultPoint;
import common.BitMatrix;
import app.cache.SettingsCache;
import app.camera.CancelledException;
import app.camera.ImageCaptureException;
import app.capture.CaptureFailure;
import app.capture.CaptureHandler;
import app.capture.CaptureRegistry;
import app.capture.CaptureState;
import app.channels.ChannelFactory;
import app.cloudsync.TaskCallback;
import app.concurrent.CancellableTask;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import app.connection.ConnectionListener;
import app.content.Loader;
import app.crash.FileStore;
import app.crashlytics.Closer;
import app.crashlytics.SettingsLoader;
import app.detector.CornerDetector;
import app.dialog.ScrollBinder;
import app.dispatch.DispatchTask;
import app.dispatch.LoaderObserver;
import app.events.OAuthScope;
import app.events.TaskEvent;
import app.events.ValueEvent;
import app.features.Feature;
import app.futures.ResultCallback;
import app.galois.GaloisField;
import app.galois.GaloisPolynomial;
import app.identity.ApiContexts;
import app.identity.IdentityApi;
import app.identity.IdentityClient;
import app.identity.IdentityParcels;
import app.identity.IdentityService;
import cloudsync.SignInCallback;
import app.layout.Bound;
import app.loader.LoaderFactory;
import app.loader.LoaderInfo;
import app.loader.LoaderState;
import app.location.CallbackTransport;
import app.location.CompletionBinder;
import app.location.ListenerRegistration;
import app.location.LocationClient;
import app.location.LocationParcels;
import app.location.LocationServiceStub;
import app.location.RequestWrapper;
import app.location.ResultBinder;
import app.location.UpdateRequest;
import app.locationupdates.ListenerSource;
import app.logging.Logger;
import app.parsing.SettingsParser;
import app.pipeline.RequestCallbacks;
import app.preview.CaptureCallback;
import app.range.IntRange;
import app.registry.Registry;
import app.remote.ListenerCallback;
import app.remote.ListenerKey;
import app.scan.datawedge.ExecutorHub;
import app.scan.datawedge.ScanEvent;
import app.scan.datawedge.SessionState;
import app.scan.datawedge.ThreadGuard;
import app.scan2.LocationTracker2;
import app.scan2.ScanViewEditFormFragment;
import app.settable.ResultFuture;
import app.settings.SettingsController;
import app.settings.model.AppInfo;
import app.settings.model.SettingsData;
import app.sheets.SheetsLoadState;
import app.socketserver.ServerBase;
import app.sql.SqlQuery;
import app.support.ListenerHolder;
import app.support.NotificationContent;
import app.support.NotificationRequest;
import app.sync.ClientConfig;
import app.tasks.ApiListener;
import app.tasks.CompletionSource;
import app.tasks.StatusListener;
import app.tasks.Task;
import app.text.EditTextWatcher;
import app.text.WatchingEditableFactory;
import app.util.PreconditionChecks;
import com.google.android.gms.tasks.Tasks;
import app.util.ThreadChecker;
import app.websocket.ConnectionHandle;
import app.websocket.ServerHandle;
import app.websocket.TlsChannel;

import db.DatabaseHolder;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.json.JSONObject;

public class TaskDispatcher implements o1_2, ResultCallback, ChannelFactory, ApiListener, ConnectionListener, ListenerCallback, StatusListener, OAuthScope, TaskCallback, ConnectionHandle {



    /** Data loader manager for a specific owner. */
    public TaskDispatcher(LifecycleOwner lifecycleOwner, ViewModelStore viewModelStore) {
        kind = 21;
        this.first = lifecycleOwner;
        this.second = (LoaderState) new ViewModelProvider(viewModelStore, LoaderState.FACTORY).get(LoaderState.class);
    }

    public static TaskDispatcher forOwner(LifecycleOwner aOwner) {
        // The owner must also be a ViewModelStoreOwner, or the cast throws ClassCastException.
        return new TaskDispatcher(aOwner, ((ViewModelStoreOwner) aOwner).getViewModelStore());
    }

    /**
     * Moves the point one unit away from the centre on each axis; a coordinate equal to the centre
     * moves by +1. (3,5) with centre (4,4) gives (2,6).
     */
    public static ResultPoint nudgePoint(ResultPoint point, float centerX, float centerY) {
        float x = point.x;
        float newX = x < centerX ? x - 1.0F : x + 1.0F;
        float y = point.y;
        float newY = y < centerY ? y - 1.0F : y + 1.0F;
        return new ResultPoint(newX, newY);
    }

    /**
     * Covers 1/(divisor + 1) of the distance. From (0,0) to (10,20) with divisor 4 this gives
     * (2,4). A divisor of -1 divides by float zero, which gives Infinity or NaN.
     */
    public static ResultPoint interpolatePoint(ResultPoint from, ResultPoint to, int divisor) {
        float toX = to.x;
        float fromX = from.x;
        float steps = divisor + 1;
        float toY = to.y;
        float fromY = from.y;
        return new ResultPoint(fromX + (toX - fromX) / steps, fromY + (toY - fromY) / steps);
    }

    public TaskDispatcher(WorkDatabase_Impl database) {
        kind = 0;
        this.first = database;
        this.second = new CapturedFrameData(database, 1);
    }

    /**
     * insert runs between _db.c() and _db.k(). k() is in finally, so it runs even when insert
     * throws, and o() is reached only when insert returned.
     */
    public void saveRecord(Preference2 value) {
        final WorkDatabase_Impl _db = (WorkDatabase_Impl) this.first;
        _db.b();
        _db.c();
        try {
            ((CapturedFrameData) this.second).insert(value);
            _db.o();
        } finally {
            _db.k();
        }
    }

    /**
     * Returns null both when no row matches and when long_value is NULL. The cursor is closed
     * before the statement is released.
     */
    public Long queryLongPreference(String key) {
        final SqlQuery _statement = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        int _argIndex = 1;
        _statement.bindString(_argIndex, key);
        final WorkDatabase_Impl _db = (WorkDatabase_Impl) this.first;
        _db.b();
        final Cursor _cursor = _db.m(_statement, null);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public TaskDispatcher(int kind, Object obj0, Object first) {
        this.kind = kind;
        this.first = obj0;
        this.second = first;
    }

    /**
     * Kind 19 dispatches OAuthScope.DEFAULT right away, so the LiveData and the future hold a
     * value from the start. Kind 24 uses synchronized weak maps, so entries go away once their
     * keys are no longer referenced elsewhere.
     */
    public TaskDispatcher(int i) {
        this.kind = i;
        switch (i) {
            case 19:
                this.first = new MutableLiveData();
                this.second = new ResultFuture();
                dispatchEvent(OAuthScope.DEFAULT);
                return;
            case 24:
                this.first = Collections.synchronizedMap(new WeakHashMap());
                this.second = Collections.synchronizedMap(new WeakHashMap());
                return;
            default:
                this.first = new MutableLiveData();
                this.second = new HashMap();
                return;
        }
    }

    /**
     * range0 must not start after range1.
     */
    public TaskDispatcher(IntRange range0, IntRange range1) {
        kind = 18;
        PreconditionChecks.checkArgument(range0.lower <= range1.lower);
        this.first = range0;
        this.second = range1;
    }

    public TaskDispatcher(Object obj) {
        this.kind = 28;
        this.second = obj;
        this.first = new ArrayList();
    }

    public TaskDispatcher(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * The first argument goes to second and the second argument to first.
     */
    public TaskDispatcher(Object second, Object first, int kind, boolean flag) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    public TaskDispatcher(ClientConfig config) {
        this.kind = 29;
        this.second = new SessionState();
        this.first = config;
        ThreadChecker.verify();
    }

    public TaskDispatcher(GaloisField field) {
        this.kind = 11;
        this.first = field;
        ArrayList generators = new ArrayList();
        this.second = generators;
        generators.add(new GaloisPolynomial(field, new int[]{1}));
    }

    /**
     * Throws NotFoundException if the corner detector cannot be built, so no instance is created.
     */
    public TaskDispatcher(BitMatrix matrix) throws NotFoundException {
        this.kind = 15;
        this.first = matrix;
        this.second = new CornerDetector(matrix);
    }

    /**
     * Kind 10 holds either an Animation in first or an Animator in second; the other is null.
     */
    public TaskDispatcher(Animation animation) {
        this.kind = 10;
        this.first = animation;
        this.second = null;
    }

    public TaskDispatcher(Animator animator) {
        this.kind = 10;
        this.first = null;
        this.second = animator;
    }

    /**
     * Class.forName with initialize false does not run the class's static initialisers. Any
     * failure in the lookup is swallowed, so the factory is still installed.
     */
    public TaskDispatcher(EditText editText) {
        this.kind = 4;
        this.first = editText;
        EditTextWatcher watcher = new EditTextWatcher(editText);
        this.second = watcher;
        editText.addTextChangedListener(watcher);
        // Lazily create the shared editable factory
        if (WatchingEditableFactory.instance == null) {
            Object lock = WatchingEditableFactory.lock;
            synchronized (lock) {
                if (WatchingEditableFactory.instance == null) {
                    WatchingEditableFactory factory = new WatchingEditableFactory();
                    try {
                        WatchingEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                WatchingEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {}
                    WatchingEditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(WatchingEditableFactory.instance);
    }

    /**
     * Both maps are copied under their own locks, and the callbacks run on the copies with no lock
     * held. A callback can then change the maps without a ConcurrentModificationException or
     * lock-order trouble. With z true every entry is completed; otherwise only entries whose value
     * is true.
     */
    public void notifyResults(boolean z, Status status) {
        HashMap hashMap;
        synchronized ((Map) this.first) {
            hashMap = new HashMap((Map) this.first);
        }
        HashMap hashMap2;
        synchronized ((Map) this.second) {
            hashMap2 = new HashMap((Map) this.second);
        }
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (z || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).c(status);
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap2.entrySet()) {
            if (z || ((Boolean) entry2.getValue()).booleanValue()) {
                ((CompletionSource) entry2.getKey()).setException(new ApiException(status));
            }
        }
    }

    /**
     * Registering an observer again replaces its adapter. The previous adapter has q cleared
     * before the replacement is stored, and both are handed to ExecutorHub, so the hand-over runs
     * off the caller's thread.
     */
    @Override
    public void a(Executor executor, n1_2 observer) {
        synchronized (((HashMap) this.second)) {
            i1_2 previous = (i1_2) ((HashMap) this.second).get(observer);
            if (previous != null) {
                previous.q.set(false);
            }
            i1_2 adapter = new i1_2(executor, (CaptureCallback) observer);
            ((HashMap) this.second).put(observer, adapter);
            ExecutorHub.getInstance().execute(new DispatchTask(this, previous, adapter, 2));
        }
    }

    /**
     * The order of parcel writes must stay as it is, because the receiving service reads the
     * fields in that order.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        int supported = 1;
        switch (this.kind) {
            case 16: {
                CompletionSource completionSource = (CompletionSource) obj2;
                com.google.android.gms.common.internal.a_2 client = (IdentityClient) obj;
                SignInCallback callback = new SignInCallback((IdentityApi) this.first, completionSource, (byte) 0);
                com.google.android.gms.internal.auth.a_2 service = (IdentityService) client.q();
                com.google.android.gms.auth.api.identity.n_2 request = (com.google.android.gms.auth.api.identity.n_2) this.second;
                RequestOptions options = ApiContexts.create();
                Parcel p = service.i();
                int flags = IdentityParcels.flags;
                p.writeStrongBinder(callback);
                IdentityParcels.writeParcelable(p, request);
                IdentityParcels.writeParcelable(p, options);
                service.n(p, 2);
                return;
            }
            default: {
                CompletionSource completionSource = (CompletionSource) obj2;
                LocationClient locationClient = (LocationClient) obj;
                ListenerSource listenerSource = (ListenerSource) this.first;
                LocationRequest locationRequest = (LocationRequest) this.second;
                ListenerHolder holder = listenerSource.getHolder();
                ListenerKey listenerKey = (ListenerKey) holder.key;
                Objects.requireNonNull(listenerKey);
                Feature[] features = locationClient.b();
                // Callback-based updates need the service to report the feature
                if (features != null) {
                    int i2 = 0;
                    Feature feature;
                    while (true) {
                        if (i2 >= features.length) {
                            feature = null;
                            break;
                        }
                        feature = features[i2];
                        if ("location_updates_with_callback".equals(feature.name)) {
                            break;
                        }
                        i2++;
                    }
                    if (feature == null || feature.getVersion() < 1L) {
                        supported = 0;
                    }
                } else {
                    supported = 0;
                }
                // Lookup and replacement of the transport for a listener key happen under the
                // client's listener lock, so two registrations for one key cannot both install a
                // transport.
                synchronized (locationClient.listeners) {
                    CallbackTransport previous = (CallbackTransport) locationClient.listeners.get(listenerKey);
                    CallbackTransport transport;
                    // On the fallback path an existing transport for the key is reused with its
                    // holder updated. The callback path always makes a new transport and passes
                    // the old one in the registration.
                    if (previous != null && supported == 0) {
                        previous.setListenerHolder(holder);
                        transport = previous;
                        previous = null;
                    } else {
                        transport = new CallbackTransport(listenerSource);
                        locationClient.listeners.put(listenerKey, transport);
                    }
                    if (supported != 0) {
                        LocationServiceStub serviceStub = (LocationServiceStub) locationClient.q();
                        int identityHashCode = System.identityHashCode(listenerKey.listener);
                        // The tag is the listener type plus the identity hash of the listener, for
                        // example "type@1b6d3586", so it does not depend on the listener's equals
                        // or hashCode.
                        String tag = listenerKey.type + "@" + identityHashCode;
                        ListenerRegistration registration = new ListenerRegistration(2, previous, transport, null, tag);
                        ResultBinder resultBinder = new ResultBinder(null, completionSource);
                        Parcel p = serviceStub.p();
                        LocationParcels.writeParcelable(p, registration);
                        LocationParcels.writeParcelable(p, locationRequest);
                        p.writeStrongBinder(resultBinder);
                        serviceStub.r(p, 88);
                    } else {
                        LocationServiceStub serviceStub = (LocationServiceStub) locationClient.q();
                        RequestWrapper requestWrapper = new RequestWrapper(locationRequest, null, false, false, false, false, Long.MAX_VALUE);
                        CompletionBinder completionBinder = new CompletionBinder(completionSource, transport);
                        int identityHashCode = System.identityHashCode(listenerKey.listener);
                        String tag = listenerKey.type + "@" + identityHashCode;
                        UpdateRequest updateRequest = new UpdateRequest(1, requestWrapper, null, transport, null, completionBinder, tag);
                        Parcel p = serviceStub.p();
                        LocationParcels.writeParcelable(p, updateRequest);
                        serviceStub.r(p, 59);
                    }
                }
                return;
            }
        }
    }

    /**
     * Removing an observer that was never added does nothing; ExecutorHub gets work only when an
     * adapter existed.
     */
    @Override
    public void b(n1_2 observer) {
        synchronized (((HashMap) this.second)) {
            i1_2 adapter = (i1_2) ((HashMap) this.second).remove(observer);
            if (adapter != null) {
                adapter.q.set(false);
                ExecutorHub.getInstance().execute(new t0_2(1, this.first, adapter));
            }
        }
    }

    public void addEntry(Object key, String value) {
        final String _item = (value + "=" + String.valueOf(key));
        ((ArrayList) this.first).add(_item);
    }

    @Override
    public void close() {
        ((ScheduledExecutorService) this.second).shutdown();
    }

    /**
     * Marks every slot empty but keeps the array length. The item list in second is dropped.
     */
    public void reset() {
        if (((int[]) this.first) != null) {
            Arrays.fill((int[]) this.first, -1);
        }
        this.second = null;
    }

    /**
     * Kind 6: a cancellation cancels the task in second without interrupting it; any other error
     * sets the canceller in first to null. checkState requires that call to report success.
     */
    @Override
    public void onFailure(Throwable throwable) {
        switch (this.kind) {
            case 6:
                if (throwable instanceof CancelledException) {
                    PreconditionChecks.checkState(null, ((CancellableTask) this.second).cancel(false));
                } else {
                    PreconditionChecks.checkState(null, ((Completer) this.first).set(null));
                }
                return;
            case 8: {
                TaskDispatcher aTaskDispatcher = (TaskDispatcher) this.first;
                // A failure that arrives after the capture state is closed is ignored. The id
                // comes from the first request in the list, which must not be empty.
                if (!((CaptureState) aTaskDispatcher.second).closed) {
                    int captureId = ((n0_2) ((ArrayList) aTaskDispatcher.first).get(0)).a();
                    CaptureRegistry aCaptureRegistry = (CaptureRegistry) this.second;
                    if (throwable instanceof ImageCaptureException) {
                        RequestCallbacks callbacks = aCaptureRegistry.config;
                        ImageCaptureException imageCaptureException = (ImageCaptureException) throwable;
                        CaptureFailure failure = new CaptureFailure(captureId, imageCaptureException);
                        ThreadGuard.check();
                        ((CaptureHandler) callbacks.handler).errorConsumer.accept(failure);
                    } else {
                        RequestCallbacks callbacks = aCaptureRegistry.config;
                        // Errors of other types are wrapped so the error consumer always receives
                        // an ImageCaptureException.
                        ImageCaptureException imageCaptureException2 = new ImageCaptureException("Failed to submit capture request", throwable);
                        CaptureFailure failure = new CaptureFailure(captureId, imageCaptureException2);
                        ThreadGuard.check();
                        ((CaptureHandler) callbacks.handler).errorConsumer.accept(failure);
                    }
                    // The processor is released only after the error has been reported.
                    aCaptureRegistry.processor.release();
                }
                return;
            }
            default: {
                // The selector returns to READY so the user can pick again, and the file name is
                // shown in the error dialog.
                SheetsLoadState state = SheetsLoadState.READY;
                Logger logger = SpreadsheetSelectorActivity.LOG;
                SpreadsheetSelectorActivity aSpreadsheetSelectorActivity = (SpreadsheetSelectorActivity) this.second;
                aSpreadsheetSelectorActivity.setState(state);
                aSpreadsheetSelectorActivity.showErrorDialog(R.string.microsheets_toast__selectSpreadsheet_failed, ((File) this.first).getName());
                return;
            }
        }
    }

    /**
     * Coordinates are compared as floats, so x = width - 0.5 still counts as inside.
     */
    public boolean isInBounds(ResultPoint point) {
        float x = point.x;
        if (x >= 0 && x < ((BitMatrix) this.first).width) {
            float y = point.y;
            if (y > 0 && y < ((BitMatrix) this.first).height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ByteChannel createChannel(SocketChannel socketChannel, SelectionKey selectionKey) throws IOException {
        // Each connection gets its own engine in server mode, with one suite taken off the enabled
        // list. If that suite is not enabled, the list is left as it is.
        SSLEngine sSLEngine = ((SSLContext) this.first).createSSLEngine();
        ArrayList arrayList = new ArrayList(Arrays.asList(sSLEngine.getEnabledCipherSuites()));
        arrayList.remove("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
        sSLEngine.setEnabledCipherSuites((String[]) arrayList.toArray(new String[arrayList.size()]));
        sSLEngine.setUseClientMode(false);
        return new TlsChannel(socketChannel, sSLEngine, (ScheduledExecutorService) this.second, selectionKey);
    }

    public void createMarkerFile() {
        String str = (String) this.first;
        try {
            FileStore fileStore = (FileStore) this.second;
            // createNewFile leaves an existing marker untouched. A failure is logged, not thrown.
            new java.io.File((java.io.File) fileStore.directory, str).createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(str), e);
        }
    }

    /**
     * creating is true while the factory runs, so a nested initLoader call throws. The finally
     * block clears it even if createLoader throws.
     */
    public Loader startLoader(LoaderFactory callback, Loader prevLoader) {
        LoaderState state = (LoaderState) second;
        LoaderInfo info;
        try {
            state.creating = true;
            Loader _loader = callback.createLoader();
            // A non-static inner class holds a reference to its enclosing instance, which would be
            // kept alive along with the retained loader.
            if (_loader.getClass().isMemberClass() && !Modifier.isStatic(_loader.getClass().getModifiers())) {
                throw new IllegalArgumentException("Object returned from onCreateLoader must not be a non-static inner member class: " + _loader);
            }
            info = new LoaderInfo(_loader, prevLoader);
            // Loaders are kept under id 0 only, so a new loader replaces any earlier one.
            state.loaders.put(0, info);
        } finally {
            state.creating = false;
        }
        Loader loader = info.loader;
        LoaderObserver aLoaderObserver1 = new LoaderObserver(callback, loader);
        LifecycleOwner owner = (LifecycleOwner) first;
        // The new observer is attached before the old one is detached, so the loader is never left
        // without callbacks in between.
        info.observe(owner, aLoaderObserver1);
        LoaderObserver aLoaderObserver2 = info.callbacks;
        if (aLoaderObserver2 != null) {
            info.removeObserver(aLoaderObserver2);
        }
        info.owner = owner;
        info.callbacks = aLoaderObserver1;
        return loader;
    }

    @Override
    public void onAuthResult(boolean z) {
        // A notification is posted only when z is true; otherwise nothing happens.
        if (z) {
            NotificationRequest request = (NotificationRequest) this.second;
            NotificationPoster poster = NotificationPoster.from((Context) request.context);
            NotificationContent content = (NotificationContent) this.first;
            poster.post((String) request.tag, request.id, content);
        }
    }


    @Override
    public ServerHandle createServerHandle(ServerBase server, List list) {
        return new ServerHandle(server, list);
    }

    public void dumpLoaders(String str, PrintWriter printWriter) {
        LoaderState state = (LoaderState) second;
        // Prints nothing when there are no loaders. mId is always 0 and mArgs always null, because
        // loaders live only under id 0.
        if (state.loaders.size > 0) {
            printWriter.print(str);
            printWriter.println("Loaders:");
            String str2 = str + "    ";
            for (int i = 0; i < state.loaders.size; i++) {
                LoaderInfo info = (LoaderInfo) state.loaders.values[i];
                printWriter.print(str);
                printWriter.print("  #");
                printWriter.print(state.loaders.keys[i]);
                printWriter.print(": ");
                printWriter.println(info.toString());
                printWriter.print(str2);
                printWriter.print("mId=");
                printWriter.print(0);
                printWriter.print(" mArgs=");
                printWriter.println((Object) null);
                printWriter.print(str2);
                printWriter.print("mLoader=");
                printWriter.println(info.loader);
                Loader aLoader = info.loader;
                String concat = str2.concat("  ");
                aLoader.getClass();
                printWriter.print(concat);
                printWriter.print("mId=");
                printWriter.print(0);
                printWriter.print(" mListener=");
                printWriter.println(aLoader.listener);
                if (aLoader.started || aLoader.contentChanged) {
                    printWriter.print(concat);
                    printWriter.print("mStarted=");
                    printWriter.print(aLoader.started);
                    printWriter.print(" mContentChanged=");
                    printWriter.print(aLoader.contentChanged);
                    printWriter.print(" mProcessingChange=");
                    printWriter.println(false);
                }
                if (aLoader.abandoned || aLoader.reset) {
                    printWriter.print(concat);
                    printWriter.print("mAbandoned=");
                    printWriter.print(aLoader.abandoned);
                    printWriter.print(" mReset=");
                    printWriter.println(aLoader.reset);
                }
                if (aLoader.task != null) {
                    printWriter.print(concat);
                    printWriter.print("mTask=");
                    printWriter.print(aLoader.task);
                    printWriter.print(" waiting=");
                    aLoader.task.getClass();
                    printWriter.println(false);
                }
                if (aLoader.cancellingTask != null) {
                    printWriter.print(concat);
                    printWriter.print("mCancellingTask=");
                    printWriter.print(aLoader.cancellingTask);
                    printWriter.print(" waiting=");
                    aLoader.cancellingTask.getClass();
                    printWriter.println(false);
                }
                if (info.callbacks != null) {
                    printWriter.print(str2);
                    printWriter.print("mCallbacks=");
                    printWriter.println(info.callbacks);
                    LoaderObserver observer = info.callbacks;
                    String concat2 = str2.concat("  ");
                    observer.getClass();
                    printWriter.print(concat2);
                    printWriter.print("mDeliveredData=");
                    printWriter.println(observer.deliveredData);
                }
                printWriter.print(str2);
                printWriter.print("mData=");
                Loader aLoader2 = info.loader;
                Object data = info.getData();
                aLoader2.getClass();
                StringBuilder sb = new StringBuilder(64);
                if (data == null) {
                    sb.append("null");
                } else {
                    Class<?> cls = data.getClass();
                    sb.append(cls.getSimpleName());
                    sb.append("{");
                    // The hash printed is that of the data's class, not of the data object itself.
                    sb.append(Integer.toHexString(System.identityHashCode(cls)));
                    sb.append("}");
                }
                printWriter.println(sb.toString());
                printWriter.print(str2);
                printWriter.print("mStarted=");
                printWriter.println(info.startCount > 0);
            }
        }
    }

    /**
     * Computes error-correction values for the first toEncode.length - ecBytes entries and writes
     * them into the last ecBytes entries of the same array. The data is taken as a polynomial,
     * multiplied by x^ecBytes, and divided by the generator of degree ecBytes; the remainder is
     * the check values. Both counts must be positive.
     */
    public void encodeErrorCorrection(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        ArrayList arrayList = (ArrayList) this.second;
        int size = arrayList.size();
        GaloisField aGaloisField = (GaloisField) this.first;
        // second caches generators by degree. Index n holds the product of (x + exp[i - 1 +
        // generatorBase]) for i = 1..n, and index 0 is the constant 1 set in the constructor.
        // Asking for ecBytes 2 on a new cache adds index 1 and then index 2 = index 1 × (x + exp[1
        // + generatorBase]). Later calls reuse those entries.
        if (ecBytes >= size) {
            GaloisPolynomial lastGaloisPolynomialResult = (GaloisPolynomial) arrayList.get(arrayList.size() - 1);
            for (int i = arrayList.size(); i <= ecBytes; i++) {
                GaloisPolynomial newPolynomial = new GaloisPolynomial(aGaloisField, new int[]{1, aGaloisField.expTable[(i - 1) + aGaloisField.generatorBase]});
                lastGaloisPolynomialResult = lastGaloisPolynomialResult.multiply(newPolynomial);
                arrayList.add(lastGaloisPolynomialResult);
            }
        }
        GaloisPolynomial generatorPolynomial = (GaloisPolynomial) arrayList.get(ecBytes);
        int[] dataCopy = new int[dataBytes];
        System.arraycopy(toEncode, 0, dataCopy, 0, dataBytes);
        if (dataBytes == 0) {
            throw new IllegalArgumentException();
        }
        // Strip leading zero coefficients
        if (dataBytes > 1 && dataCopy[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < dataBytes && dataCopy[firstNonZero] == 0; firstNonZero++) {
            }
            if (firstNonZero == dataBytes) {
                dataCopy = new int[]{0};
            } else {
                int remaining = dataBytes - firstNonZero;
                int[] trimmed = new int[remaining];
                System.arraycopy(dataCopy, firstNonZero, trimmed, 0, remaining);
                dataCopy = trimmed;
            }
        }
        if (ecBytes < 0) {
            throw new IllegalArgumentException();
        }
        int length = dataCopy.length;
        // Extra zero slots at the end shift the data up by ecBytes degrees. Multiplying by 1
        // leaves each coefficient unchanged.
        int[] shifted = new int[length + ecBytes];
        for (int i = 0; i < length; i++) {
            shifted[i] = aGaloisField.multiply(dataCopy[i], 1);
        }
        GaloisPolynomial dividend = new GaloisPolynomial(aGaloisField, shifted);
        if (!aGaloisField.equals(generatorPolynomial.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (generatorPolynomial.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        int inverseLeadingTerm = aGaloisField.inverse(generatorPolynomial.getCoefficient(generatorPolynomial.getDegree()));
        GaloisPolynomial quotient = aGaloisField.zero;
        GaloisPolynomial term;
        // This is polynomial long division. Each step scales the generator by the dividend's
        // leading coefficient times the inverse of the generator's leading coefficient, and
        // add then cancels that term. The loop stops once the remainder's degree is
        // below the generator's degree, or the remainder is zero.
        for (; dividend.getDegree() >= generatorPolynomial.getDegree() && !dividend.isZero(); dividend = dividend.add(term)) {
            int degreeDifference = dividend.getDegree() - generatorPolynomial.getDegree();
            int scale = aGaloisField.multiply(dividend.getCoefficient(dividend.getDegree()), inverseLeadingTerm);
            term = generatorPolynomial.multiplyByMonomial(degreeDifference, scale);
            quotient = quotient.add(aGaloisField.monomial(degreeDifference, scale));
        }
        // Only the remainder is kept; the quotient is not used.
        int[] eccCoefficients = (new GaloisPolynomial[]{quotient, dividend})[1].coefficients;
        // A remainder can be shorter than ecBytes when its high coefficients are zero, so it is
        // padded on the left. With toEncode.length 10, ecBytes 4 and a 3-coefficient remainder,
        // index 6 gets 0 and indices 7..9 get the remainder.
        int numZeroCoefficients = ecBytes - eccCoefficients.length;
        for (int i2 = 0; i2 < numZeroCoefficients; i2++) {
            toEncode[dataBytes + i2] = 0;
        }
        System.arraycopy(eccCoefficients, 0, toEncode, dataBytes + numZeroCoefficients, eccCoefficients.length);
    }

    @Override
    public void bindScroll(NestedScrollView view) {
        ScrollBinder.bind(view, (View) this.first, (View) this.second);
    }

    /**
     * first maps positions to ints, and -1 marks an empty slot. A new array holds max(i, 10) + 1
     * entries: i = 4 gives 11, i = 25 gives 26. An existing array doubles until index i fits: 11 →
     * 22 → 44 for i = 30. The new slots are filled with -1 and old values stay in place.
     */
    public void ensureCapacity(int i) {
        int[] current = (int[]) this.first;
        if (current == null) {
            int[] created = new int[((i > 10 ? i : 10) + 1)];
            this.first = created;
            Arrays.fill(created, -1);
        } else if (i >= current.length) {
            int length;
            for (length = current.length; length <= i; length *= 2) {
            }
            int[] iArr = new int[length];
            System.arraycopy(current, 0, iArr, 0, current.length);
            this.first = iArr;
            Arrays.fill(iArr, current.length, iArr.length, -1);
        }
    }

    /**
     * Must run on the main thread and not inside createLoader. If a loader already exists under id
     * 0, it is kept and only its callbacks are rebound; the factory is not called.
     */
    public Loader initLoader(LoaderFactory callback) {
        LoaderState state = (LoaderState) second;
        if (state.creating) {
            throw new IllegalStateException("Called while creating a loader");
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("initLoader must be called on the main thread");
        }
        LoaderInfo info = (LoaderInfo) state.loaders.get(0);
        if (info == null) {
            return startLoader(callback, (Loader) null);
        }
        LoaderObserver observer = new LoaderObserver(callback, info.loader);
        info.observe((LifecycleOwner) first, observer);
        LoaderObserver aLoaderObserver = info.callbacks;
        if (aLoaderObserver != null) {
            info.removeObserver(aLoaderObserver);
        }
        info.owner = (LifecycleOwner) first;
        info.callbacks = observer;
        return info.loader;
    }

    public final int kind;
    public Object first;
    public Object second;

    @Override
    public void onSuccess(Object obj) {
        switch (this.kind) {
            case 6:
                PreconditionChecks.checkState(null, ((Completer) this.first).set(null));
                return;
            case 8:
                ((CaptureRegistry) this.second).processor.release();
                return;
            case 13: {
                // The location can be null and is logged as "null". It is forwarded only when a
                // callback is set.
                Location aLocation = (Location) obj;
                LocationTracker2.log.info("TLocationManager.getLastLocation.onSuccess(): %s",
                        aLocation != null ? aLocation.toString() : "null");
                ScanViewEditFormFragment callback = ((LocationTracker2) this.second).callback;
                if (callback != null) {
                    callback.sendLocationUpdate((String) this.first, aLocation);
                }
                return;
            }
            default: {
                Spreadsheet aSpreadsheet = (Spreadsheet) obj;
                Intent intent = new Intent();
                intent.putExtra("SPREADSHEET_ID", ((File) this.first).getId());
                intent.putExtra("SPREADSHEET_TITLE", ((File) this.first).getName());
                intent.putExtra("SPREADSHEET_INFO_LOCALE", aSpreadsheet.getProperties().getLocale());
                intent.putExtra("SPREADSHEET_INFO_TIMEZONE", aSpreadsheet.getProperties().getTimeZone());
                Activity aSpreadsheetSelectorActivity = (SpreadsheetSelectorActivity) this.second;
                // -1 is Activity.RESULT_OK. The extras carry the sheet's id, title, locale and
                // time zone.
                aSpreadsheetSelectorActivity.setResult(-1, intent);
                aSpreadsheetSelectorActivity.finish();
                return;
            }
        }
    }

    /**
     * Opens i2 empty slots at index i. Old entries from i onward move up by i2, and entries pushed
     * past the end are dropped. Items in second whose q is at or after i are shifted by the same
     * amount. Nothing happens when no array exists or i is beyond its end.
     */
    public void insertGap(int i, int i2) {
        List list = (ArrayList) this.second;
        if (((int[]) this.first) != null && i < ((int[]) this.first).length) {
            int i3 = i + i2;
            // Growing to hold index i + i2 first keeps the copy length length - i - i2
            // non-negative.
            ensureCapacity(i3);
            System.arraycopy((int[]) this.first, i, (int[]) this.first, i3, (((int[]) this.first).length - i) - i2);
            Arrays.fill((int[]) this.first, i, i3, -1);
            if (list != null) {
                for (int size = list.size() - 1; size >= 0; size--) {
                    b2_2 holderInfo = (b2_2) ((ArrayList) this.second).get(size);
                    int i4 = holderInfo.q;
                    if (i4 >= i) {
                        holderInfo.q = i4 + i2;
                    }
                }
            }
        }
    }


    /**
     * Removes itemCount slots at position and fills the freed tail with -1. For position 2 and
     * itemCount 3, the entry at 5 moves to 2, an item with q 3 is removed, and an item with q 7
     * becomes 4.
     */
    public void removeGap(int position, int itemCount) {
        List list = (ArrayList) this.second;
        if (((int[]) this.first) != null) {
            int limit = position + itemCount;
            if (position < ((int[]) this.first).length) {
                // Growing to index limit keeps limit a valid source offset for the copy.
                ensureCapacity(limit);
                System.arraycopy(((int[]) this.first), limit, ((int[]) this.first), position, (((int[]) this.first).length - position) - itemCount);
                Arrays.fill((int[]) this.first, ((int[]) this.first).length - itemCount, ((int[]) this.first).length, -1);
                if (list != null) {
                    // The list is walked backwards so that remove(i) does not skip the next item.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        b2_2 arrayWrapper = (b2_2) ((ArrayList) this.second).get(i);
                        int _position = arrayWrapper.q;
                        if (_position >= position) {
                            if (_position < limit) {
                                ((ArrayList) this.second).remove(i);
                            } else {
                                arrayWrapper.q = _position - itemCount;
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public Task loadSettings(Object obj) {
        try {
            JSONObject rawSettings = (JSONObject) ((DatabaseHolder) this.first).backend.executor.submit(new SettingsLoader(1, this)).get();
            FileWriter writer = null;
            if (rawSettings != null) {
                SettingsController controller = (SettingsController) this.second;
                SettingsData result = ((SettingsParser) controller.parser).parse(rawSettings);
                long expiresAt = result.expiresAt;
                SettingsCache cache = (SettingsCache) controller.cacheFile;
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
                }
                try {
                    // expires_at is added to the JSON before it is written, so the cached copy
                    // carries its own expiry.
                    rawSettings.put("expires_at", expiresAt);
                    java.io.File cacheFile = (java.io.File) cache.file;
                    writer = new FileWriter(cacheFile);
                    writer.write(rawSettings.toString());
                    writer.flush();
                } catch (Exception e) {
                    Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
                } finally {
                    Closer.closeSafely(writer, "Failed to close settings writer.");
                }

                SettingsController.logSettings(rawSettings, "Loaded settings: ");

                String instanceId = ((AppInfo) controller.appData).instanceIdentifier;
                SharedPreferences.Editor editor = ((Context) controller.context)
                        .getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
                editor.putString("existing_instance_identifier", instanceId);
                editor.apply();

                ((AtomicReference) controller.settings).set(result);
                ((CompletionSource) ((AtomicReference) controller.pendingTask).get()).setResult(result);
            }
            return Tasks.forResult(null);
        } catch (Throwable th) {
            // Checked exceptions from get(), such as ExecutionException, are rethrown without
            // being declared.
            throw sneakyThrow(th);
        }
    }


    /**
     * Walks the line from point0 toward point1 with Bresenham stepping and counts colour changes
     * between neighbouring pixels of the matrix in first. Coordinates are truncated to int. The
     * start pixel is sampled, but the loop ends before x reaches x2, so the end pixel is not.
     */
    public int countLineTransitions(ResultPoint point0, ResultPoint point1) {
        boolean steep;
        int x1 = (int) point0.x;
        int y1 = (int) point0.y;
        int x2 = (int) point1.x;
        int y2 = (int) point1.y;

        if (Math.abs(y2 - y1) > Math.abs(x2 - x1)) {
            steep = true;
        } else {
            steep = false;
        }

        // For steep lines the axes are swapped so x runs along the longer axis, with one sample
        // per step. Reads use matrix.get(y, x) to undo the swap.
        if (steep) {
            int temp = x1;
            x1 = y1;
            y1 = temp;
            temp = x2;
            x2 = y2;
            y2 = temp;
        }

        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        // Starting at -dx/2 centres the rounding. For (0,0) to (4,1): dx 4, dy 1, error -2, then
        // -1, 0, 1, so y steps once, after x = 2 is sampled.
        int error = -dx / 2;
        int ystep = y1 < y2 ? 1 : -1;
        int xstep = x1 < x2 ? 1 : -1;
        int transitions = 0;
        int startXCoord = x1;
        int startYCoord = y1;

        if (steep) {
            startXCoord = y1;
            startYCoord = x1;
        }

        BitMatrix matrix = ((BitMatrix) this.first);
        boolean inBlack = matrix.get(startXCoord, startYCoord);

        int y = y1;
        for (int x = x1; x != x2; x += xstep) {
            boolean isBlack;
            if (steep) {
                isBlack = matrix.get(y, x);
            } else {
                isBlack = matrix.get(x, y);
            }
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                // Stopping when y is already at y2 keeps y from overshooting the end row.
                if (y == y2) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return transitions;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                return "Bounds{lower=" + ((Bound) this.first) + " upper=" + ((Bound) this.second) + "}";
            case 21:
                final StringBuilder stringBuilder = new StringBuilder(128);
                stringBuilder.append("LoaderManager{");
                stringBuilder.append(Integer.toHexString(System.identityHashCode(this)));
                stringBuilder.append(" in ");
                Class<?> cs = ((LifecycleOwner) this.first).getClass();
                stringBuilder.append(cs.getSimpleName());
                stringBuilder.append("{");
                stringBuilder.append(Integer.toHexString(System.identityHashCode(cs)));
                stringBuilder.append("}");
                stringBuilder.append("}");
                return stringBuilder.toString();
            case 28:
                StringBuilder sb2 = new StringBuilder(100);
                sb2.append(this.second.getClass().getSimpleName());
                sb2.append('{');
                // Entries are joined by ", " inside the class name, for example "Foo{a, b}"; an
                // empty list gives "Foo{}".
                int _size = ((ArrayList) this.first).size();
                for (int i = 0; i < _size; i++) {
                    sb2.append((String) ((ArrayList) this.first).get(i));
                    if (i < _size - 1) {
                        sb2.append(", ");
                    }
                }
                sb2.append('}');
                return sb2.toString();
            default:
                return super.toString();
        }
    }

    public TaskDispatcher(Registry obj) {
        this.kind = 12;
        this.second = new HashSet();
        // A null registry throws before first is set.
        Objects.requireNonNull(obj);
        this.first = obj;
    }

    /**
     * Every event reaches the LiveData. The future is updated only for TaskEvent and ValueEvent.
     */
    public void dispatchEvent(ScanEvent event) {
        ((MutableLiveData) this.first).i(event);
        if (event instanceof TaskEvent) {
            ((ResultFuture) this.second).setTaskResult((TaskEvent) event);
        } else if (event instanceof ValueEvent) {
            ((ResultFuture) this.second).setValue(((ValueEvent) event).value);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
