package app.net;

import app.activity.ActivityHost;
import app.auth.AuthException;
import app.auth.PlayServicesAvailabilityException;
import app.auth.SentReceivedTimes;
import app.bluetooth.BluetoothSocketWrapper;
import app.bluetooth.LocalBluetoothDevice;
import app.camera.AndroidImageProxy;
import app.camera.DynamicRange;
import app.camera.ImageAvailableRelay;
import app.camera.ImageProxy;
import app.common.MultiPurposeHolder;
import app.common.TaggedHolder;
import app.compat.CameraCharacteristicsCompat;
import app.compat.DynamicRangesCompat;
import app.compatimpl.DynamicRangeProfilesImpl;
import app.connect.BluetoothException;
import app.dispatch.IndexedDispatcher;
import app.dispatch.SwitchDispatcher;
import app.dispatch2.Channel;
import app.executor.MainThreadHandler;
import app.http.FailedResponseHandler;
import app.http.Request;
import app.http.RequestInterceptor;
import app.http.Response;
import app.processing.ScanProcessor;
import app.records.DbCounters;
import app.records.RecordSource;
import app.records.ThreadState;
import app.reflect.TypeToken;
import app.reflection.ReflectionHelper;
import app.scan.ScanResult;
import app.scan.ScanSession;
import app.scan.datawedge.AppLog;
import app.scan.datawedge.RecordHelper;
import app.tasks.Task;
import app.tasks.TaskCallback;
import app.tasks.TaskCompletionSource;
import app.util.PreconditionChecks;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.z_2;
import androidx.lifecycle.o0_2;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.ReflectionAccessFilter.FilterResult;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.f_2;
import com.google.gson.internal.p_2;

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

public final class ResourceHolder implements RequestInterceptor, FailedResponseHandler,
    ImageReaderProxy, ThreadState {

    public final int type;
    public Object state;
    public Object owner;
    public boolean ready;
    
    public ResourceHolder(TaggedHolder fetcher) {
        type = 3;
        owner = fetcher;
        state = null;
        ready = false;

        LocalBluetoothDevice dev = (LocalBluetoothDevice) fetcher.primary;
        ready = dev.isReady();
        dev.callback = this;
    }

    public BluetoothSocketWrapper connectBluetoothSocket() {
        try {
            while(!ready) {
                try {
                    Thread.sleep(1000);
                    String error = (String) state;
                    if(error != null) throw new BluetoothException(error);

                } catch (BluetoothException exception) {
                    throw exception;

                } catch (Throwable exception) {
                    Log.e("Sample Bluetooth V1",
                            "Sleep error", exception);
                }
            }

            LocalBluetoothDevice dev = (LocalBluetoothDevice) ((TaggedHolder) owner).primary;

            Integer portKey = new Integer(4353);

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
                sock.socketClass = Class.forName("android.bluetooth.RfcommSocket");
                sock.socket = sock.socketClass.newInstance();
                Method m = sock.socketClass.getMethod("create");
                m.invoke(sock.socket);

            } catch (Throwable exception) {
                throw new z_2(exception);
            }

            try {
                // Connect to the remote RFCOMM port
                Method m = sock.socketClass.getMethod("connect",
                        new Class[]{String.class, Integer.TYPE});

                Boolean b = (Boolean) m.invoke(
                        sock.socket, address, sock.port);

                if (!b) {
                    throw new z_2("Can't connect to device " + address);
                }
            } catch (Throwable exception) {
                throw new z_2(exception);
            }

            dev.sockets.put(portKey, sock);
            return sock;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int getHeight() {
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
                return new AndroidImageProxy(image);
            } else {
                return null;
            }
        }
    }

    @Override
    public ImageProxy acquireNextImage() {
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
                return new AndroidImageProxy(image);
            } else {
                return null;
            }
        }
    }

    @Override
    public void authenticate(Request request)
            throws CodedIoException {
        try {
            state =
                ((MultiPurposeHolder) owner)
                    .fetchTokenWithRetry();
            request.headers.setAuthorization("Bearer " + (String) state);
            
        } catch (PlayServicesAvailabilityException e) {
            throw new RecoverableAuthFailure(e);
        } catch (UserRecoverableAuthException e) {
            throw new RecoverableAuthException(e);
        } catch (AuthException e) {
            throw new CodedIoException(e);
        }
    }

    @Override
    public boolean handleUnauthorized(Request request, Response response,
            boolean retrying) throws IOException {
        try {
            if (response.statusCode == 401 && !ready) {
                ready = true;
                SentReceivedTimes.clearToken((Context) ((MultiPurposeHolder) owner).first, (String) state);
                return true;
            } else {
                return false;
            }
        } catch (AuthException e) {
            throw new CodedIoException(e);
        }
    }

    @Override
    public void accept(Object o, Object s) {
        ScanResult barcode = (ScanResult) o;
        TaskCompletionSource observer = (TaskCompletionSource) s;

        Channel holder;
        DbCounters sqLiteDatabase;
        boolean b;
        synchronized (this) {
            holder = (Channel) state;
            sqLiteDatabase = (DbCounters) holder.counters;
            b = ready;
            ((Channel) this.state).pending = null;
            ((Channel) this.state).counters = null;
        }

        if(sqLiteDatabase == null)
            observer.setResult(Boolean.FALSE);
        else {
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
            ImageAvailableRelay listener = new ImageAvailableRelay(this, executor, resultConsumer);
            ((ImageReader)
                state).setOnImageAvailableListener(listener, MainThreadHandler.getInstance());
        }
    }

    public synchronized Channel getHolder() {
        return (Channel) this.state;
    }
    
    @Override
    public String toString() {
        switch (type) {

            case 1:
            return ((HashMap)state).toString();
        }

        return super.toString();
    }

    public void enqueue(TaskCallback callback) {
        ArrayDeque<TaskCallback> queue;
        synchronized (state) {
            if ((queue = (ArrayDeque) owner) == null) {
                owner = new ArrayDeque<>();
                queue = (ArrayDeque) owner;
            }

            queue.add(callback);
        }
    }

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
            TaskCallback task;
            synchronized(state) {
                task = (TaskCallback) ((ArrayDeque) this.owner).poll();
                if (task == null) {
                    this.ready = false;
                    return;
                }
            }

            task.onComplete(completedTask);
        }
    }

    
    public ResourceHolder(ImageReader reader) {
            type = 2;
            owner = new Object();
            ready = true;
            state = reader;
        }

    public ResourceHolder(RecordSource imageReader2, Channel holder,
            boolean finished, int id) {
        type = 6;
        owner = imageReader2;
        state = holder;
        ready = finished;
    }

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
        owner = DynamicRangesCompat.fromCharacteristics(characteristics);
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
        PreconditionChecks.checkState("Fully specified range is not actually fully specified.",
                fullySpecifiedDynamicRange2.isFullySpecified());

        int formatFirst = fullySpecifiedDynamicRange1.encoding;
        int formatSecond = fullySpecifiedDynamicRange2.encoding;

        if (formatFirst == 2 && formatSecond == 1) {
            return false;
        }

        if (formatFirst != 2 && formatFirst != 0 && formatFirst != formatSecond) {
            return false;
        }

        int bitDepth1 = fullySpecifiedDynamicRange1.bitDepth;
        int bitDepth2 = fullySpecifiedDynamicRange2.bitDepth;
        if (bitDepth1 == 0 || bitDepth1 == bitDepth2) {
            return true;
        }
        return false;
    }

    public static boolean isCandidateValid(DynamicRange dynamicRangeToResolve,
            DynamicRange candidateDynamicRange, HashSet<DynamicRange> supportedDynamicRanges) {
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

        if (dynamicRangeToResolve.encoding == 1)
            return null;

        for (DynamicRange dynamicRange : candidateDynamicRanges) {
            PreconditionChecks.checkNotNull(dynamicRange,
                    "Fully specified DynamicRange cannot be null.");
            PreconditionChecks.checkState(
                    "Fully specified DynamicRange must have fully defined encoding.",
                    dynamicRange.isFullySpecified());
            
            if (dynamicRange.encoding == 1)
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
        PreconditionChecks.checkState("Cannot update already-empty constraints.",
                !constraints.isEmpty());
        Set<DynamicRange> constraintsNew =
                ((DynamicRangeProfilesImpl) profileDynamicRanges.impl)
                        .getConstraints(dynamicRangeProfile);
        if (!constraintsNew.isEmpty()) {
            HashSet<DynamicRange> existingConstraints
                = new HashSet<>(constraints);
            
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

    public ResourceHolder() {
        type = 8;
        state = new Object();
    }

    public ResourceHolder(MultiPurposeHolder holder) {
        type = 0;
        this.owner = holder;
    }

    public ResourceHolder(ActivityHost host, o0_2 event) {
        type = 4;
        state = new Object();
        owner = new ArrayList<>();
    }

    public ResourceHolder(ScanSession session, Channel
            channel) {
        type = 5;
        owner = session;
        ready = true;
        state = channel;
    }

    public ObjectConstructor createInstanceCreator(
        TypeToken typeToken, boolean allowUnsafe) {

        Type type = typeToken.type;

        HashMap dynamicRangeResolvers = (HashMap) state;

        // a creator registered for this type is rejected
        if (dynamicRangeResolvers.get(type) != null) {
            throw new ClassCastException();
        }

        Class<?> rawType = typeToken.rawType;

        if (dynamicRangeResolvers.get(rawType) != null) {
            throw new ClassCastException();
        }

        final ObjectConstructor unsafeFactory =
            EnumSet.class.isAssignableFrom(rawType)
                ? new com.google.gson.internal.b_2(type, 1)
                : (rawType == EnumMap.class)
                    ? new com.google.gson.internal.b_2(type, 0)
                    : null;

        if (unsafeFactory != null) {
            return unsafeFactory;
        }

        FilterResult accessor = f_2
            .e((ArrayList) owner);

        ObjectConstructor creator = null;

        if (!Modifier.isAbstract(rawType.getModifiers())) {
            Constructor<?> constructor;
            try {
                constructor = rawType.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                constructor = null;
            }

            if (constructor != null) {
                if (FilterResult.ALLOW != accessor
                        && (!p_2.a.a(null, constructor)
                            || accessor == FilterResult.BLOCK_ALL
                                && !Modifier.isPublic(constructor.getModifiers()))) {
                    final String message
                        = (("Unable to invoke no-args constructor of " + rawType) + "; constructor is not accessible and ReflectionAccessFilter does not permit making it accessible. " + "Register an InstanceCreator or a TypeAdapter for this type, change the visibility of the constructor or adjust the access filter.");
                    creator = new com.google.gson.internal.a_2(message, 1);

                } else {
                    String failure = null;
                    if (FilterResult.ALLOW == accessor) {
                        // reading the helper runs its static setup
                        RecordHelper recordHelper = ReflectionHelper.RECORD_HELPER;
                        try {
                            constructor.setAccessible(true);
                        } catch (Exception e) {
                            failure = "Failed making constructor '" + ReflectionHelper.constructorToString(constructor)
                                    + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: "
                                    + e.getMessage() + ReflectionHelper.troubleshootingSuffix(e);
                        }
                    }

                    if (failure != null) {
                        creator = new com.google.gson.internal.a_2(failure, 2);
                    } else {
                        creator = new SwitchDispatcher(8, constructor);
                    }
                }
            }
        }

        if (creator != null) {
            return creator;
        }

        IndexedDispatcher queueCreator = null;

        if (Collection.class.isAssignableFrom(rawType)) {

            if (rawType.isAssignableFrom(ArrayList.class)) {
                queueCreator = new IndexedDispatcher(13);

            } else if (rawType.isAssignableFrom(LinkedHashSet.class)) {
                queueCreator = new IndexedDispatcher(14);

            } else if (rawType.isAssignableFrom(TreeSet.class)) {
                queueCreator = new IndexedDispatcher(15);

            } else if (rawType.isAssignableFrom(ArrayDeque.class)) {
                queueCreator = new IndexedDispatcher(16);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {

            // a LinkedTreeMap only serves maps whose keys are strings
            boolean useLinkedTreeMap = false;
            if (rawType.isAssignableFrom(LinkedTreeMap.class)) {
                useLinkedTreeMap = true;
                if (type instanceof ParameterizedType) {
                    Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
                    useLinkedTreeMap = typeArguments.length != 0
                            && f_2.g(typeArguments[0]) == String.class;
                }
            }

            if (useLinkedTreeMap) {
                queueCreator = new IndexedDispatcher(8);

            } else if (rawType.isAssignableFrom(LinkedHashMap.class)) {
                queueCreator = new IndexedDispatcher(9);

            } else if (rawType.isAssignableFrom(TreeMap.class)) {
                queueCreator = new IndexedDispatcher(10);

            } else if (rawType.isAssignableFrom(ConcurrentHashMap.class)) {
                queueCreator = new IndexedDispatcher(11);

            } else if (rawType.isAssignableFrom(ConcurrentSkipListMap.class)) {
                queueCreator = new IndexedDispatcher(12);
            }
        }

        if (queueCreator != null) {
            return queueCreator;
        }

        final String exceptionMessage
            = getInstantiationError(rawType);
        if (exceptionMessage != null) {
            return new com.google.gson.internal.a_2(exceptionMessage, 0);
        }

        if (!allowUnsafe) {
            final String message =
                ("Unable to create instance of " + rawType) + "; Register an InstanceCreator" + " or a TypeAdapter for this type.";
            return new com.google.gson.internal.a_2(message, 3);
        }

        if (FilterResult.ALLOW != accessor) {
            return new com.google.gson.internal.a_2(
                (
                    ("Unable to create instance of " + rawType)
                        + "; ReflectionAccessFilter does not permit using reflection or Unsafe. "
                        + "Register an InstanceCreator or a TypeAdapter for this type or adjust the access filter to allow using reflection."
                ),
                4);
        }

        if (ready) {
            creator = new SwitchDispatcher(9, rawType);
        } else {
            final String message = "Unable to create instance of " + rawType
                    + "; usage of JDK Unsafe is disabled. Registering an InstanceCreator or a TypeAdapter for this type, adding a no-args constructor, or enabling usage of JDK Unsafe may fix this problem.";
            final String fullMessage = rawType.getDeclaredConstructors().length == 0
                    ? (message + " Or adjust your R8 configuration to keep the no-args constructor of the class.")
                    : message;
            creator = new com.google.gson.internal.a_2(fullMessage, 5);
        }

        return creator;
    }

    public static String getInstantiationError(Class clazz) {
        return Modifier.isInterface(clazz.getModifiers())
            ? ("Interfaces can\'t be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: "
            + clazz.getName())
            :Modifier.isAbstract(clazz.getModifiers())
            ? ("Abstract classes can\'t be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " + clazz.getName() + "\nSee " + "https://github.com/google/gson/blob/main/Troubleshooting.md#".concat("r8-abstract-class"))
            : null;
    }

    // lets checked exceptions pass through a method that does not declare them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
