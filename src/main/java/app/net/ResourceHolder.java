/*
 * Serves several unrelated roles through one class: each constructor stores a type code and fills
 * the shared fields state, owner and ready with the objects one role needs, so a method only works
 * on a holder built by the matching constructor. As an HTTP interceptor and unsuccessful-response
 * handler it puts a bearer token on requests and, on a first 401, clears that token and asks for a
 * retry; as an ImageReaderProxy it forwards to a wrapped ImageReader under a private lock; as a
 * BiConsumer it hands a channel's database to ScanProcessor once. Other roles wait for a remote
 * device and open a cached RFCOMM socket, run queued completion listeners in order, and pick a
 * Gson-style ObjectConstructor for a type. Static helpers, which use no instance state, match
 * camera dynamic ranges against candidates and constraints.
 */
package app.net;

import androidx.lifecycle.LifecycleOwner;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.GoogleAuthUtil;
import app.bluetooth.BluetoothSocketWrapper;
import legacy.RemoteDeviceImpl;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonIOException;
import androidx.camera.core.DynamicRange;
import com.google.gson.internal.$Gson$Types;
import androidx.camera.core.ImageProxy;
import app.common.MultiPurposeHolder;
import app.common.TaggedHolder;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.camera2.internal.compat.params.DynamicRangesCompat;
import com.google.gson.internal.UnsafeAllocator;
import bluetooth.BluetoothException;
import com.google.gson.internal.ReflectionAccessFilterHelper;
import java.lang.reflect.InvocationTargetException;
import app.dispatch2.Channel;
import androidx.camera.core.impl.utils.MainThreadAsyncHandler;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpResponse;
import app.processing.ScanProcessor;
import android.database.sqlite.SQLiteDatabase;
import java.util.function.BiConsumer;
import com.google.gson.reflect.TypeToken;
import com.google.gson.internal.reflect.ReflectionHelper;
import app.scan3.ScanResult;
import app.scan.datawedge.AppLog;
import androidx.lifecycle.Lifecycle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.util.PreconditionChecks;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.CameraUpdateException;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.ReflectionAccessFilter.FilterResult;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;

public final class ResourceHolder implements HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler,
    ImageReaderProxy, BiConsumer {

    /**
     * Fixed by each constructor; only toString reads it, printing the map for type 1.
     */
    public final int type;
    /**
     * Holds the role's main object: the last fetched token, an ImageReader, a Channel, a map of
     * InstanceCreators, a camera characteristics object, or a plain lock object;
     * connectBluetoothSocket reads a non-null String here as an error.
     */
    public Object state;
    /**
     * Holds the role's partner object: the lock guarding the ImageReader calls, the token source,
     * the device holder, the listener queue, a DynamicRangesCompat or the list of access filters.
     */
    public Object owner;
    /**
     * Its meaning depends on the role: device readiness, whether the token was already cleared
     * once, whether image callbacks are suppressed, whether a drain is running, whether Unsafe
     * allocation is allowed, ten-bit support, or the flag handed to ScanProcessor.
     */
    public boolean ready;
    
    /**
     * Starts from the device's current readiness and registers this holder as the device's
     * callback; connectBluetoothSocket then polls ready and state.
     */
    public ResourceHolder(TaggedHolder fetcher) {
        type = 3;
        owner = fetcher;
        state = null;
        ready = false;

        RemoteDeviceImpl dev = (RemoteDeviceImpl) fetcher.primary;
        ready = dev.isReady();
        dev.callback = this;
    }

    /**
     * Blocks until ready is true, checking once a second for an error string in state, then
     * returns the device's socket on port 4353, creating and connecting it on first use. Whatever
     * is thrown inside is rethrown as is through sneakyThrow, so callers may see a
     * BluetoothException or CameraUpdateException without a throws clause.
     */
    public BluetoothSocketWrapper connectBluetoothSocket() {
        try {
            while(!ready) {
                try {
                    Thread.sleep(1000);
                    String error = (String) state;
                    if(error != null) throw new BluetoothException(error);

                } catch (BluetoothException exception) {
                    // Caught before the catch-all so an error reported by the device ends the wait
                    // instead of being logged and retried.
                    throw exception;

                } catch (Throwable exception) {
                    // Other failures, such as an interrupted sleep, are logged and the wait goes
                    // on.
                    Log.e("Sample Bluetooth V1",
                            "Sleep error", exception);
                }
            }

            RemoteDeviceImpl dev = (RemoteDeviceImpl) ((TaggedHolder) owner).primary;

            // Integer keys compare by value, so this fresh box finds a socket stored under the
            // same port.
            Integer portKey = new Integer(4353);

            // A socket cached for this port is reused, so a second call opens no second
            // connection.
            if (dev.sockets.containsKey(portKey)) {
                return (BluetoothSocketWrapper)
                        dev.sockets.get(portKey);
            }

            final BluetoothSocketWrapper sock =
                    new BluetoothSocketWrapper();

            String address = dev.address;

            Log.d("LocalBluetoothDevice", "creating new client BluetoothSocket for "
                    + address + " on port 4353");

            sock.device = dev;
            sock.port = 4353;

            try {
                // The socket class is reached by reflection; failure to load, instantiate or
                // create it is wrapped in CameraUpdateException.
                sock.socketClass = Class.forName("android.bluetooth.RfcommSocket");
                sock.socket = sock.socketClass.newInstance();
                Method m = sock.socketClass.getMethod("create");
                m.invoke(sock.socket);

            } catch (Throwable exception) {
                throw new CameraUpdateException(exception);
            }

            try {
                // Connect to the remote RFCOMM port
                Method m = sock.socketClass.getMethod("connect",
                        new Class[]{String.class, Integer.TYPE});

                // connect reports success as a Boolean, and false becomes an exception.
                Boolean b = (Boolean) m.invoke(
                        sock.socket, address, sock.port);

                if (!b) {
                    throw new CameraUpdateException("Can't connect to device " + address);
                }
            } catch (Throwable exception) {
                // This also catches the exception thrown for a false result, which then becomes
                // the cause of a new CameraUpdateException.
                throw new CameraUpdateException(exception);
            }

            // Only a connected socket is cached, so a failed attempt is retried in full on the
            // next call.
            dev.sockets.put(portKey, sock);
            return sock;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int getHeight() {
        // Every reader call holds the owner lock, a private object in the ImageReader role, so
        // reads and listener changes do not interleave.
        synchronized (owner) {
            return ((ImageReader) state)
                .getHeight();
        }
    }

    @Override
    public int getWidth() {
        synchronized (owner) {
            return ((ImageReader) state)
                .getWidth();
        }
    }

    @Override
    public int getImageFormat() {
        synchronized (owner) {
            return ((ImageReader)
                state).getImageFormat();
        }
    }

    @Override
    public int getMaxImages() {
        synchronized (owner) {
            return ((ImageReader)
                state).getMaxImages();
        }
    }

    @Override
    public Surface getSurface() {
        synchronized (owner) {
            return ((ImageReader)
                state).getSurface();
        }
    }

    @Override
    public void close() {
        synchronized (owner) {
            ((ImageReader) state).close();
        }
    }

    @Override
    public ImageProxy acquireLatestImage() {
        // Other runtime exceptions propagate; a non-null image is wrapped as an ImageProxy by
        // reflection.
        Image image = null;
        synchronized (owner) {
            try {
                image = ((ImageReader)
                    state).acquireLatestImage();
            } catch (RuntimeException e) {
                // a reader whose context is not initialized yet yields no image
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return wrapImage(image);
            } else {
                return null;
            }
        }
    }

    @Override
    public ImageProxy acquireNextImage() {
        // Same handling as acquireLatestImage, but takes the next queued image rather than the
        // newest.
        Image image = null;
        synchronized (owner) {
            try {
                image = ((ImageReader)
                    state).acquireNextImage();
            } catch (RuntimeException e) {
                // a reader whose context is not initialized yet yields no image
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return wrapImage(image);
            } else {
                return null;
            }
        }
    }

    @Override
    public void intercept(HttpRequest request)
            throws IOException {
        // Catches run from the most specific subclass up to GoogleAuthException, so a
        // GooglePlayServicesAvailabilityException becomes RecoverableAuthFailure, other
        // user-recoverable failures RecoverableAuthException, and the rest a kind-0
        // CodedIoException.
        try {
            // The token is kept in state so handleResponse can clear exactly the token that was
            // sent.
            state =
                ((MultiPurposeHolder) owner)
                    .fetchTokenWithRetry();
            request.getHeaders().setAuthorization("Bearer " + (String) state);
            
        } catch (GooglePlayServicesAvailabilityException e) {
            throw new RecoverableAuthFailure(e);
        } catch (UserRecoverableAuthException e) {
            throw new RecoverableAuthException(e);
        } catch (GoogleAuthException e) {
            throw new CodedIoException(e);
        }
    }

    @Override
    public boolean handleResponse(HttpRequest request, HttpResponse response,
            boolean retrying) throws IOException {
        try {
            // On the first 401 the cached token is cleared and true asks for a retry, whose
            // intercept fetches the token again. Once ready is set, later 401s and all other
            // statuses return false; nothing in this role resets it. Example: 401 with ready false
            // clears and returns true; a second 401 returns false.
            if (response.getStatusCode() == 401 && !ready) {
                ready = true;
                GoogleAuthUtil.clearToken((Context) ((MultiPurposeHolder) owner).first, (String) state);
                return true;
            } else {
                return false;
            }
        } catch (GoogleAuthException e) {
            throw new CodedIoException(e);
        }
    }

    @Override
    public void accept(Object o, Object s) {
        ScanResult barcode = (ScanResult) o;
        TaskCompletionSource observer = (TaskCompletionSource) s;

        Channel holder;
        SQLiteDatabase sqLiteDatabase;
        boolean b;
        // Takes the database and flag and clears the channel's pending and counters in one step,
        // under the same lock as getHolder, so the database is handed out once; a later call finds
        // null and completes the task with FALSE.
        synchronized (this) {
            holder = (Channel) state;
            sqLiteDatabase = (SQLiteDatabase) holder.counters;
            b = ready;
            ((Channel) this.state).pending = null;
            ((Channel) this.state).counters = null;
        }

        if(sqLiteDatabase == null)
            observer.setResult(Boolean.FALSE);
        else {
            // Processing runs outside the lock; the task is handed on with the barcode.
            ScanProcessor.INSTANCE.process(
                barcode,
                sqLiteDatabase,
                b,
                observer);
        }

    }

    @Override
    public void clearOnImageAvailableListener() {
        synchronized (owner) {
            // Setting ready first makes callbacks already queued on the executor skip delivery.
            ready = true;
            ((ImageReader)
                state).setOnImageAvailableListener(null, null);
        }
    }

    @Override
    public void setOnImageAvailableListener(ImageReaderProxy.OnImageAvailableListener resultConsumer,
            Executor executor) {
        synchronized (owner) {
            ready = false;
            // The reader calls back on the handler from MainThreadAsyncHandler, which hops to the
            // caller's executor; ready is checked when that task runs, so events queued before a
            // clear are dropped.
            ImageReader.OnImageAvailableListener listener = reader -> executor.execute(() -> { if (!ready) resultConsumer.onImageAvailable(this); });
            ((ImageReader)
                state).setOnImageAvailableListener(listener, MainThreadAsyncHandler.getInstance());
        }
    }

    public synchronized Channel getHolder() {
        return (Channel) this.state;
    }
    
    @Override
    public String toString() {
        // Only type 1 prints its map; every other role falls back to Object's text.
        switch (type) {

            case 1:
            return ((HashMap)state).toString();
        }

        return super.toString();
    }

    public void enqueue(OnCompleteListener callback) {
        ArrayDeque<OnCompleteListener> queue;
        // Guarded by state, a lock object in the queue role; the deque is created on the first
        // enqueue.
        synchronized (state) {
            if ((queue = (ArrayDeque) owner) == null) {
                owner = new ArrayDeque<>();
                queue = (ArrayDeque) owner;
            }

            queue.add(callback);
        }
    }

    /**
     * ready marks a drain in progress, so a call made while another runs returns at once and its
     * listeners are run by the running loop. Listeners run first in, first out, each polled under
     * the lock and run outside it, so one may enqueue more without blocking. With nothing ever
     * enqueued there is nothing to do.
     */
    public void drainQueue(Task completedTask) {
        synchronized (state) {
            if (this.owner != null) {
                if (this.ready) {
                    return;
                }
                this.ready = true;
            } else {
                return;
            }
        }

        while(true) {
            OnCompleteListener task;
            synchronized(state) {
                task = (OnCompleteListener) ((ArrayDeque) this.owner).poll();
                // An empty queue ends the drain and clears ready within the same lock, so a
                // listener added afterwards is drained by the next call.
                if (task == null) {
                    this.ready = false;
                    return;
                }
            }

            task.onComplete(completedTask);
        }
    }

    
    /**
     * ready starts true so no callback is delivered until setOnImageAvailableListener clears it;
     * the fresh object is the private lock for all reader calls.
     */
    public ResourceHolder(ImageReader reader) {
            type = 2;
            owner = new Object();
            ready = true;
            state = reader;
        }

    /**
     * The proxy becomes the owner and the Channel the state; the flag is what accept passes on to
     * ScanProcessor.
     */
    public ResourceHolder(ImageReaderProxy imageReader2, Channel holder,
            boolean finished, int id) {
        type = 6;
        owner = imageReader2;
        state = holder;
        ready = finished;
    }

    /**
     * createInstanceCreator reads the map as InstanceCreators keyed by type, the flag as
     * permission for Unsafe allocation, and the list as access filters.
     */
    public ResourceHolder(HashMap lut,
        boolean normalize, ArrayList lutLuma) {
        type = 1;
        this.state = lut;
        ready = normalize;
        owner = lutLuma;
    }

    public ResourceHolder(CameraCharacteristicsCompat characteristics) {
        type = 7;
        state = characteristics;
        owner = DynamicRangesCompat.fromCameraCharacteristics(characteristics);
        // ready is true only when the capability array exists and contains that value; a missing
        // array gives false.
        int[] capabilities =
            (int[]) characteristics
        .get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        // 18 is the ten-bit dynamic range capability
        ready 
            = capabilities != null 
                && Arrays.stream(capabilities).anyMatch(value -> value
                        == 18);
    }

    /**
     * Check if two fully-specified dynamic ranges are compatible.
     *
     * @param fullySpecifiedDynamicRange1 the first fully-specified DynamicRange
     * @param fullySpecifiedDynamicRange2 the second fully-specified DynamicRange
     * @return true if the two dynamic ranges are compatible, false otherwise.
     */
    public static boolean isCompatible(DynamicRange fullySpecifiedDynamicRange1,
            DynamicRange fullySpecifiedDynamicRange2) {
        // Only the second range must be fully specified. Encoding 2 in the first never matches
        // encoding 1; 0 or 2 in the first otherwise matches any encoding, and any other encoding
        // must be equal. Bit depth 0 in the first matches any depth. Example: encoding 2 depth 0
        // against encoding 3 depth 10 is compatible; encoding 3 depth 8 against encoding 3 depth
        // 10 is not.
        PreconditionChecks.checkState("Fully specified range is not actually fully specified.",
                fullySpecifiedDynamicRange2.isFullySpecified());

        int formatFirst = fullySpecifiedDynamicRange1.getEncoding();
        int formatSecond = fullySpecifiedDynamicRange2.getEncoding();

        if (formatFirst == 2 && formatSecond == 1) {
            return false;
        }

        if (formatFirst != 2 && formatFirst != 0 && formatFirst != formatSecond) {
            return false;
        }

        int bitDepth1 = fullySpecifiedDynamicRange1.getBitDepth();
        int bitDepth2 = fullySpecifiedDynamicRange2.getBitDepth();
        if (bitDepth1 == 0 || bitDepth1 == bitDepth2) {
            return true;
        }
        return false;
    }

    public static boolean isCandidateValid(DynamicRange dynamicRangeToResolve,
            DynamicRange candidateDynamicRange, HashSet<DynamicRange> supportedDynamicRanges) {
        // Membership in the supported set is checked first and logged when it fails; only then is
        // compatibility checked.
        if (!supportedDynamicRanges.contains(candidateDynamicRange)) {
            AppLog.debug("DynamicRangeResolver",
                    "Candidate Dynamic range is not within constraints.\nDynamic range to "
                            + "resolve:\n"
                            + "  "
                            + dynamicRangeToResolve
                            + "\nCandidate dynamic range:\n  "
                            + candidateDynamicRange);
            return false;
        }
        
         return isCompatible(dynamicRangeToResolve, candidateDynamicRange);
    }

    public static DynamicRange resolveRange(
            DynamicRange dynamicRangeToResolve,
            LinkedHashSet<DynamicRange> candidateDynamicRanges,
            HashSet<DynamicRange> constraints) {

        // A range to resolve with encoding 1 resolves to nothing at once.
        if (dynamicRangeToResolve.getEncoding() == 1)
            return null;

        // Candidates are tried in insertion order and the first one that is supported and
        // compatible wins; a null or not fully specified candidate makes the checks throw, and
        // encoding-1 candidates are skipped. Example: candidates A with encoding 1, then B, with B
        // in the constraints and compatible, yield B; no match yields null.
        for (DynamicRange dynamicRange : candidateDynamicRanges) {
            PreconditionChecks.checkNotNull(dynamicRange,
                    "Fully specified DynamicRange cannot be null.");
            PreconditionChecks.checkState(
                    "Fully specified DynamicRange must have fully defined encoding.",
                    dynamicRange.isFullySpecified());
            
            if (dynamicRange.getEncoding() == 1)
                continue;
            
            if (isCandidateValid(
                    dynamicRangeToResolve,
                    dynamicRange,
                    constraints))
                return dynamicRange;
        }

        return null;
    }

    /**
     * Narrows the constraints to those that also apply to the given dynamic range.
     *
     * @param constraints the constraints.
     * @param dynamicRangeProfile the dynamic range in which the constraints are applied to.
     * @param profileDynamicRanges the dynamic ranges supported by the camera.
     */
    public static void applyConstraints(
            HashSet<DynamicRange> constraints,
            DynamicRange dynamicRangeProfile,
            DynamicRangesCompat profileDynamicRanges) {
        // The constraints set is changed in place: an empty set from the profile leaves it
        // unchanged, otherwise it keeps only the ranges both sets share.
        PreconditionChecks.checkState("Cannot update already-empty constraints.",
                !constraints.isEmpty());
        Set<DynamicRange> constraintsNew =
                profileDynamicRanges
                        .getDynamicRangeCaptureRequestConstraints(dynamicRangeProfile);
        if (!constraintsNew.isEmpty()) {
            HashSet<DynamicRange> existingConstraints
                = new HashSet<>(constraints);
            
            // retainAll has already emptied the caller's set when the exception below is thrown;
            // the copy exists only to list the old constraints in the message.
            constraints.retainAll(constraintsNew);
            if (constraints.isEmpty()) {
                String constraintsString = TextUtils.join("\n  ", constraintsNew);
                String existingString = TextUtils.join("\n  ", existingConstraints);
                throw new IllegalArgumentException(
                        "Constraints of dynamic range cannot be combined with "
                                + "existing constraints.\n"
                                + "Dynamic range:\n  "
                                + dynamicRangeProfile
                                + "\nConstraints:\n  "
                                + constraintsString
                                + "\nExisting constraints:\n  "
                                + existingString);
            }
        }
    }

    /**
     * Queue role: state is the lock, and owner stays null until the first enqueue.
     */
    public ResourceHolder() {
        type = 8;
        state = new Object();
    }

    /**
     * Token role: state receives the token, and ready stays false until the first 401.
     */
    public ResourceHolder(MultiPurposeHolder holder) {
        type = 0;
        this.owner = holder;
    }

    public ResourceHolder(LifecycleOwner host, Lifecycle.Event event) {
        type = 4;
        state = new Object();
        owner = new ArrayList<>();
    }

    /**
     * The Channel becomes the state read by accept, with ready true passed on to ScanProcessor.
     */
    public ResourceHolder(Object session, Channel
            channel) {
        type = 5;
        owner = session;
        ready = true;
        state = channel;
    }

    /**
     * Picks a constructor for the type in a fixed order: an InstanceCreator registered for the
     * exact type, then for the raw type, then an EnumSet or EnumMap builder, then a permitted
     * no-args constructor, then a default collection or map, then Unsafe allocation. Most failures
     * come back as constructors that throw JsonIOException when used.
     */
    public ObjectConstructor createInstanceCreator(
        TypeToken typeToken, boolean allowUnsafe) {

        Type type = typeToken.getType();

        HashMap dynamicRangeResolvers = (HashMap) state;

        // a creator registered for this type, else for its raw type, makes the instance
        final InstanceCreator typeCreator = (InstanceCreator) dynamicRangeResolvers.get(type);
        if (typeCreator != null) {
            return () -> typeCreator.createInstance(type);
        }

        Class<?> rawType = typeToken.getRawType();

        final InstanceCreator rawTypeCreator = (InstanceCreator) dynamicRangeResolvers.get(rawType);
        if (rawTypeCreator != null) {
            return () -> rawTypeCreator.createInstance(type);
        }

        // Any EnumSet subtype qualifies, but only EnumMap itself; the element type is read from
        // the first type argument when the constructor runs.
        final ObjectConstructor unsafeFactory =
            EnumSet.class.isAssignableFrom(rawType)
                ? (ObjectConstructor) () -> newEnumContainer(type, 1)
                : (rawType == EnumMap.class)
                    ? (ObjectConstructor) () -> newEnumContainer(type, 0)
                    : null;

        if (unsafeFactory != null) {
            return unsafeFactory;
        }

        // The filters in owner decide whether reflection may touch rawType.
        FilterResult accessor = ReflectionAccessFilterHelper
            .getFilterResult((ArrayList) owner, rawType);

        ObjectConstructor creator = null;

        if (!Modifier.isAbstract(rawType.getModifiers())) {
            Constructor<?> constructor;
            try {
                constructor = rawType.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                constructor = null;
            }

            if (constructor != null) {
                // Unless the filter result is ALLOW, the constructor is refused when it is not
                // already accessible, or when the result is BLOCK_ALL and the constructor is not
                // public.
                if (FilterResult.ALLOW != accessor
                        && (!ReflectionAccessFilterHelper.canAccess(constructor, null)
                            || accessor == FilterResult.BLOCK_ALL
                                && !Modifier.isPublic(constructor.getModifiers()))) {
                    final String message
                        = (("Unable to invoke no-args constructor of " + rawType) + "; constructor is not accessible and ReflectionAccessFilter does not permit making it accessible. " + "Register an InstanceCreator or a TypeAdapter for this type, change the visibility of the constructor or adjust the access filter.");
                    creator = failing(message);

                } else {
                    String failure = null;
                    // Only an ALLOW result may call setAccessible; a failure there becomes a
                    // deferred error rather than an exception now.
                    if (FilterResult.ALLOW == accessor) {
                        // reading the helper runs its static setup
                        ReflectionHelper.isRecord(rawType);
                        try {
                            constructor.setAccessible(true);
                        } catch (Exception e) {
                            failure = "Failed making constructor '" + ReflectionHelper.constructorToString(constructor)
                                    + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: "
                                    + e.getMessage();
                        }
                    }

                    if (failure != null) {
                        creator = failing(failure);
                    } else {
                        creator = invoking(constructor);
                    }
                }
            }
        }

        if (creator != null) {
            return creator;
        }

        ObjectConstructor queueCreator = null;

        // Takes the first default the declared type can hold: List or Collection gets ArrayList,
        // Set gets LinkedHashSet, SortedSet gets TreeSet, Queue gets ArrayDeque.
        if (Collection.class.isAssignableFrom(rawType)) {

            if (rawType.isAssignableFrom(ArrayList.class)) {
                queueCreator = ArrayList::new;

            } else if (rawType.isAssignableFrom(LinkedHashSet.class)) {
                queueCreator = LinkedHashSet::new;

            } else if (rawType.isAssignableFrom(TreeSet.class)) {
                queueCreator = TreeSet::new;

            } else if (rawType.isAssignableFrom(ArrayDeque.class)) {
                queueCreator = ArrayDeque::new;
            }
        } else if (Map.class.isAssignableFrom(rawType)) {

            // a LinkedTreeMap only serves maps whose keys are strings
            boolean useLinkedTreeMap = false;
            if (rawType.isAssignableFrom(LinkedTreeMap.class)) {
                useLinkedTreeMap = true;
                if (type instanceof ParameterizedType) {
                    Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
                    useLinkedTreeMap = typeArguments.length != 0
                            && $Gson$Types.getRawType(typeArguments[0]) == String.class;
                }
            }

            // A raw Map also gets LinkedTreeMap; Map with Integer keys falls through to
            // LinkedHashMap, SortedMap to TreeMap, ConcurrentMap to ConcurrentHashMap and
            // ConcurrentNavigableMap to ConcurrentSkipListMap.
            if (useLinkedTreeMap) {
                queueCreator = LinkedTreeMap::new;

            } else if (rawType.isAssignableFrom(LinkedHashMap.class)) {
                queueCreator = LinkedHashMap::new;

            } else if (rawType.isAssignableFrom(TreeMap.class)) {
                queueCreator = TreeMap::new;

            } else if (rawType.isAssignableFrom(ConcurrentHashMap.class)) {
                queueCreator = ConcurrentHashMap::new;

            } else if (rawType.isAssignableFrom(ConcurrentSkipListMap.class)) {
                queueCreator = ConcurrentSkipListMap::new;
            }
        }

        if (queueCreator != null) {
            return queueCreator;
        }

        // Interfaces and abstract classes fail here, before any Unsafe attempt.
        final String exceptionMessage
            = getInstantiationError(rawType);
        if (exceptionMessage != null) {
            return failing(exceptionMessage);
        }

        if (!allowUnsafe) {
            final String message =
                ("Unable to create instance of " + rawType) + "; Register an InstanceCreator" + " or a TypeAdapter for this type.";
            return failing(message);
        }

        if (FilterResult.ALLOW != accessor) {
            return failing(
                (
                    ("Unable to create instance of " + rawType)
                        + "; ReflectionAccessFilter does not permit using reflection or Unsafe. "
                        + "Register an InstanceCreator or a TypeAdapter for this type or adjust the access filter to allow using reflection."
                ));
        }

        // Unsafe allocation also needs ready, set from the constructor's flag, and creates the
        // object without running a constructor.
        if (ready) {
            creator = () -> { try { return UnsafeAllocator.INSTANCE.newInstance(rawType); } catch (Exception e) { throw new RuntimeException("Unable to create instance of " + rawType + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e); } };
        } else {
            final String message = "Unable to create instance of " + rawType
                    + "; usage of JDK Unsafe is disabled. Registering an InstanceCreator or a TypeAdapter for this type, adding a no-args constructor, or enabling usage of JDK Unsafe may fix this problem.";
            // A class with no declared constructors at all gets an extra hint about keeping its
            // no-args constructor.
            final String fullMessage = rawType.getDeclaredConstructors().length == 0
                    ? (message + " Or adjust your R8 configuration to keep the no-args constructor of the class.")
                    : message;
            creator = failing(fullMessage);
        }

        return creator;
    }

    public static String getInstantiationError(Class clazz) {
        // The interface test comes first because interfaces also carry the abstract modifier; a
        // concrete class yields null.
        return Modifier.isInterface(clazz.getModifiers())
            ? ("Interfaces can\'t be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: "
            + clazz.getName())
            :Modifier.isAbstract(clazz.getModifiers())
            ? ("Abstract classes can\'t be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " + clazz.getName() + "\nSee " + "https://github.com/google/gson/blob/main/Troubleshooting.md#".concat("r8-abstract-class"))
            : null;
    }

    // the served camera library keeps its Image-backed ImageProxy package-private
    private static ImageProxy wrapImage(Image image) {
        // A reflective failure at any step becomes an IllegalStateException.
        try {
            Constructor<?> constructor = Class.forName("androidx.camera.core.AndroidImageProxy").getDeclaredConstructor(Image.class);
            constructor.setAccessible(true);
            return (ImageProxy) constructor.newInstance(image);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectConstructor failing(String message) {
        // The error is deferred until the constructor is used, so building the factory cannot
        // fail.
        return () -> {
            throw new JsonIOException(message);
        };
    }

    private static ObjectConstructor invoking(Constructor<?> constructor) {
        return () -> {
            try {
                return constructor.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
            } catch (InvocationTargetException e) {
                // The constructor's own exception is reported as the cause, not the reflective
                // wrapper.
                throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
            } catch (IllegalAccessException e) {
                throw ReflectionHelper.createExceptionForUnexpectedIllegalAccess(e);
            }
        };
    }

    // kind 1: an EnumSet, kind 0: an EnumMap, of the enum named by the type's first argument
    private static Object newEnumContainer(Type type, int kind) {
        // A raw type, or a first argument that is not a Class, such as a type variable, throws
        // JsonIOException.
        if (type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (elementType instanceof Class) {
                return kind == 1 ? EnumSet.noneOf((Class) elementType) : new EnumMap((Class) elementType);
            }
        }
        throw new JsonIOException((kind == 1 ? "Invalid EnumSet type: " : "Invalid EnumMap type: ") + type);
    }

    // lets checked exceptions pass through a method that does not declare them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at the call site, so the
        // original throwable escapes as is; the return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
