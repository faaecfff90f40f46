/*
 * A multi-role holder: the final int kind picks a role, and the two untyped fields first and
 * second hold that role's collaborators, which each method casts to the types it needs. A method
 * therefore works only on an instance built by the constructor that sets up the matching kind and
 * field types. Roles include Room preference storage, Reed-Solomon-style error-correction encoding
 * with a growing cache of generator polynomials, bit-matrix line and point geometry, and a sparse
 * int array with gap insertion and removal. Other roles include a loader-manager wrapper, a
 * failure broadcast to pending results and task sources, and SSL channel wrapping for a WebSocket
 * server. onSuccess, onFailure and toString switch on kind to choose their behaviour.
 */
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

import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Observable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.work.impl.WorkDatabase;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.api.services.drive.model.File;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.zxing.NotFoundException;
import barcode.ResultPoint;
import com.google.zxing.common.BitMatrix;
import java.util.concurrent.CancellationException;
import androidx.camera.core.ImageCaptureException;
import org.java_websocket.WebSocketServerFactory;
import java.util.concurrent.Future;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import app.detector.CornerDetector;
import app.futures.ResultCallback;
import app.galois.GaloisField;
import app.galois.GaloisPolynomial;
import app.logging.Logger;
import android.util.Range;
import com.google.android.gms.common.api.internal.RemoteCall;
import app.scan2.LocationTracker2;
import app.scan2.ScanViewEditFormFragment;
import app.sheets.SheetsLoadState;
import org.java_websocket.WebSocketAdapter;
import androidx.room.RoomSQLiteQuery;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Task;
import androidx.core.util.Preconditions;
import com.google.android.gms.tasks.Tasks;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.SSLSocketChannel2;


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

import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;
import org.java_websocket.drafts.Draft;

/**
 * Implements several callback and factory interfaces at once. Which interface method makes sense
 * depends on the kind the instance was built with, because every method casts first and second
 * without checking kind.
 */
public class TaskDispatcher implements ResultCallback, cloudsync.ResultCallback, com.google.android.gms.tasks.OnSuccessListener, WebSocketServerFactory, RemoteCall {



    /** Data loader manager for a specific owner. */
    public TaskDispatcher(LifecycleOwner lifecycleOwner, ViewModelStore viewModelStore) {
        // Kind 21 makes toString print the LoaderManager format, reading the owner's class from
        // first.
        kind = 21;
        this.first = lifecycleOwner;
        // The loader manager's view model is internal to androidx.loader; the public manager for
        // the owner holds the loaders.
        this.second = androidx.loader.app.LoaderManager.getInstance((LifecycleOwner & ViewModelStoreOwner) lifecycleOwner);
    }

    /**
     * Casts the owner to ViewModelStoreOwner, and the constructor also casts it to that type, so
     * an owner that does not implement it fails with ClassCastException.
     */
    public static TaskDispatcher forOwner(LifecycleOwner aOwner) {
        return new TaskDispatcher(aOwner, ((ViewModelStoreOwner) aOwner).getViewModelStore());
    }

    /**
     * Moves each coordinate one unit away from the centre on its own axis. For example, point (3,
     * 10) with centre (5, 5) becomes (2, 11). A coordinate equal to the centre fails the less-than
     * test and moves up by one.
     */
    public static ResultPoint nudgePoint(ResultPoint point, float centerX, float centerY) {
        float x = point.x;
        float newX = x < centerX ? x - 1.0F : x + 1.0F;
        float y = point.y;
        float newY = y < centerY ? y - 1.0F : y + 1.0F;
        return new ResultPoint(newX, newY);
    }

    /**
     * Steps from the first point toward the second by 1/(divisor+1) of the distance on each axis.
     * For example, from (0, 0) to (10, 20) with divisor 1, steps is 2 and the result is (5, 10).
     */
    public static ResultPoint interpolatePoint(ResultPoint from, ResultPoint to, int divisor) {
        float toX = to.x;
        float fromX = from.x;
        float steps = divisor + 1;
        float toY = to.y;
        float fromY = from.y;
        return new ResultPoint(fromX + (toX - fromX) / steps, fromY + (toY - fromY) / steps);
    }

    /**
     * Kind 0 pairs the database in first with its preference DAO in second, which saveRecord and
     * queryLongPreference cast back.
     */
    public TaskDispatcher(WorkDatabase database) {
        kind = 0;
        this.first = database;
        this.second = database.preferenceDao();
    }

    /**
     * insert runs between beginTransaction() and endTransaction(). endTransaction() is in finally,
     * so it runs even when insert throws, and setTransactionSuccessful() is reached only when
     * insert returned.
     */
    public void saveRecord(Preference value) {
        final WorkDatabase _db = (WorkDatabase) this.first;
        _db.assertNotSuspendingTransaction();
        _db.beginTransaction();
        try {
            ((PreferenceDao) this.second).insertPreference(value);
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
    }

    /**
     * Returns null both when no row has the key and when the matching row's long_value column is
     * SQL NULL, so the caller cannot tell these cases apart. Only the first row of the result is
     * read.
     */
    public Long queryLongPreference(String key) {
        // The statement comes from Room's pool with one bind slot; the finally block below returns
        // it with release().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        // SQLite bind indexes start at 1, not 0.
        int _argIndex = 1;
        _statement.bindString(_argIndex, key);
        final WorkDatabase _db = (WorkDatabase) this.first;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = _db.query(_statement, null);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                // isNull is checked first because getLong on a NULL column would return 0 instead
                // of signalling a missing value.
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
            // The cursor is closed and the statement released on every path, including when
            // reading the row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The parameter named first is stored in second and obj0 in first, so callers must pass the
     * arguments in that order.
     */
    public TaskDispatcher(int kind, Object obj0, Object first) {
        this.kind = kind;
        this.first = obj0;
        this.second = first;
    }

    /**
     * Kind 19 pairs the LiveData with a reference to the latest event. Kind 24 uses synchronized weak maps, so entries go away once their
     * keys are no longer referenced elsewhere.
     */
    public TaskDispatcher(int i) {
        this.kind = i;
        switch (i) {
            case 19:
                this.first = new MutableLiveData();
                // The event types and settable future of this kind are internal to the camera
                // library, so no initial event is dispatched.
                this.second = new AtomicReference();
                return;
            case 24:
                this.first = Collections.synchronizedMap(new WeakHashMap());
                this.second = Collections.synchronizedMap(new WeakHashMap());
                return;
            // Kinds other than 19 and 24 get a LiveData and a plain HashMap. addObserver and
            // removeObserver lock that map and use it to map each observer to its executor.
            default:
                this.first = new MutableLiveData();
                this.second = new HashMap();
                return;
        }
    }

    /**
     * Kind 18 requires the first range's lower bound not to exceed the second's. Otherwise
     * checkArgument throws IllegalArgumentException before either field is set.
     */
    public TaskDispatcher(Range<Integer> range0, Range<Integer> range1) {
        kind = 18;
        Preconditions.checkArgument(range0.getLower() <= range1.getLower());
        this.first = range0;
        this.second = range1;
    }

    /**
     * Kind 28 holds the described object in second and the "name=value" strings collected by
     * addEntry in first. toString joins them.
     */
    public TaskDispatcher(Object obj) {
        this.kind = 28;
        this.second = obj;
        this.first = new ArrayList();
    }

    /**
     * Both fields stay null. ensureCapacity creates the int array on first use, and insertGap and
     * removeGap skip position updates while second is null.
     */
    public TaskDispatcher(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Note the argument order: the first argument goes into second and the second argument into
     * first.
     */
    public TaskDispatcher(Object second, Object first, int kind, boolean flag) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 29 leaves second null.
     */
    public TaskDispatcher(Object[] config) {
        // The client config and session state of this kind belong to a library that is not
        // served; only the config is kept.
        this.kind = 29;
        this.first = config;
    }

    /**
     * The cache starts with the constant polynomial 1 at index 0. encodeErrorCorrection grows it
     * so that index d always holds the generator of degree d.
     */
    public TaskDispatcher(GaloisField field) {
        this.kind = 11;
        this.first = field;
        ArrayList generators = new ArrayList();
        this.second = generators;
        generators.add(new GaloisPolynomial(field, new int[]{1}));
    }

    /**
     * If building the CornerDetector throws NotFoundException, the exception propagates and no
     * instance is returned.
     */
    public TaskDispatcher(BitMatrix matrix) throws NotFoundException {
        this.kind = 15;
        this.first = matrix;
        this.second = new CornerDetector(matrix);
    }

    /**
     * Kind 10 holds either an Animation in first or an Animator in second, with the other field
     * null.
     */
    public TaskDispatcher(Animation animation) {
        this.kind = 10;
        this.first = animation;
        this.second = null;
    }

    /**
     * Same kind as the Animation constructor, but with the Animator in second and first null.
     */
    public TaskDispatcher(Animator animator) {
        this.kind = 10;
        this.first = null;
        this.second = animator;
    }

    public TaskDispatcher(EditText editText) {
        this.kind = 4;
        this.first = editText;
        // The emoji-aware watcher and editable factory belong to EmojiCompat, which is not served;
        // the text field keeps its own editable factory.
        this.second = null;
    }

    /**
     * Meant for kind 24, whose two maps are synchronized maps of pending results and task
     * completion sources to a Boolean flag. Each map is copied while holding its own lock, which
     * is the lock synchronizedMap iteration requires. The copies are then walked outside the lock,
     * so failing a result cannot change a map while it is being iterated.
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
            // When z is true, every pending result is failed with the status. Otherwise only
            // entries whose flag is true are failed.
            if (z || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
            }
        }
        // Task sources are failed with an ApiException wrapping the same status. trySetException
        // does nothing for a task that has already completed.
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap2.entrySet()) {
            if (z || ((Boolean) entry2.getValue()).booleanValue()) {
                ((TaskCompletionSource) entry2.getKey()).trySetException(new ApiException(status));
            }
        }
    }

    /**
     * Registering an observer again replaces its entry.
     */
    public void addObserver(Executor executor, Observable.Observer observer) {
        // The observer adapters of this kind are internal to CameraX; the executor is recorded
        // for the observer.
        synchronized (((HashMap) this.second)) {
            ((HashMap) this.second).put(observer, executor);
        }
    }

    @Override
    public void accept(Object obj, Object obj2) {
        // Kind 16 (identity) and the default kind (location updates) write their requests into
        // Play services binders whose stubs, parcel writers and listener transports are internal
        // to the library; the public clients make these calls. The task is failed so the caller
        // is not left waiting.
        ((TaskCompletionSource) obj2).trySetException(new ApiException(new Status(10)));
    }

    /**
     * Removing an observer that was never added does nothing.
     */
    public void removeObserver(Observable.Observer observer) {
        // Locks the same map as addObserver, so an add and a remove never interleave.
        synchronized (((HashMap) this.second)) {
            ((HashMap) this.second).remove(observer);
        }
    }

    /**
     * The value comes before '=' and the key after it. For example, addEntry(5, "width") appends
     * "width=5", and a null key appears as "null".
     */
    public void addEntry(Object key, String value) {
        final String _item = (value + "=" + String.valueOf(key));
        ((ArrayList) this.first).add(_item);
    }

    /**
     * shutdown stops new tasks from being accepted; tasks already submitted to the executor still
     * run.
     */
    @Override
    public void close() {
        ((ScheduledExecutorService) this.second).shutdown();
    }

    /**
     * Every slot is set to -1, the empty marker used by ensureCapacity and the gap methods, and
     * the array keeps its length. Clearing second also drops the position list, so later gap calls
     * no longer adjust it.
     */
    public void reset() {
        if (((int[]) this.first) != null) {
            Arrays.fill((int[]) this.first, -1);
        }
        this.second = null;
    }

    /**
     * Kind 6 completes the completer or cancels the future, kind 8 ignores the failure, and any
     * other kind reports a failed spreadsheet load to the selector activity.
     */
    @Override
    public void onFailure(Throwable throwable) {
        switch (this.kind) {
            case 6:
                // A cancellation cancels the future in second without interrupting it. checkState
                // throws if cancel returns false, for example when the future had already
                // completed.
                if (throwable instanceof CancellationException) {
                    Preconditions.checkState(((Future) this.second).cancel(false));
                } else {
                    // Any other failure completes the completer with null rather than with the
                    // exception. checkState throws if the completer was already set.
                    Preconditions.checkState(((Completer) this.first).set(null));
                }
                return;
            case 8:
                // The capture request registry and its error consumer are internal to CameraX.
                return;
            // The selector goes back to READY before the dialog opens, and the dialog shows the
            // name of the Drive file held in first.
            default: {
                SheetsLoadState state = SheetsLoadState.READY;
                Logger logger = SpreadsheetSelectorActivity.LOG;
                SpreadsheetSelectorActivity aSpreadsheetSelectorActivity = (SpreadsheetSelectorActivity) this.second;
                aSpreadsheetSelectorActivity.setState(state);
                aSpreadsheetSelectorActivity.showErrorDialog(R.string.microsheets_toast__selectSpreadsheet_failed, ((File) this.first).getName());
                return;
            }
        }
    }

    /** The sheet loaders (kind 22) report failures here; handled as onFailure. */
    @Override
    public void onFailure2(Throwable throwable) {
        onFailure(throwable);
    }

    /**
     * Coordinates are compared as floats against the matrix size, so a fractional x such as width
     * - 0.5 still counts as inside.
     */
    public boolean isInBounds(ResultPoint point) {
        float x = point.x;
        if (x >= 0 && x < ((BitMatrix) this.first).getWidth()) {
            float y = point.y;
            if (y > 0 && y < ((BitMatrix) this.first).getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a server-mode engine from the SSL context in first. It removes one named cipher suite
     * from the engine's enabled list, which has no effect if that suite is not enabled. The
     * engine, the executor in second and the selection key go into a new SSLSocketChannel2 for
     * this connection.
     */
    @Override
    public ByteChannel wrapChannel(SocketChannel socketChannel, SelectionKey selectionKey) throws IOException {
        SSLEngine sSLEngine = ((SSLContext) this.first).createSSLEngine();
        ArrayList arrayList = new ArrayList(Arrays.asList(sSLEngine.getEnabledCipherSuites()));
        arrayList.remove("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
        // The filtered list has to be copied back to an array and set on the engine; editing the
        // list alone leaves the engine unchanged.
        sSLEngine.setEnabledCipherSuites((String[]) arrayList.toArray(new String[arrayList.size()]));
        // False makes the engine act as the server side of the TLS handshake.
        sSLEngine.setUseClientMode(false);
        return new SSLSocketChannel2(socketChannel, sSLEngine, (ScheduledExecutorService) this.second, selectionKey);
    }

    public void createMarkerFile() {
        String str = (String) this.first;
        try {
            // second is the directory of the marker files. createNewFile leaves an existing marker
            // untouched. A failure is logged, not thrown.
            new java.io.File((java.io.File) this.second, str).createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(str), e);
        }
    }

    /**
     * Loaders are created through the owner's loader manager, under id 0; a loader already held
     * there is kept.
     */
    public androidx.loader.content.Loader startLoader(androidx.loader.app.LoaderManager.LoaderCallbacks callback, androidx.loader.content.Loader prevLoader) {
        return ((androidx.loader.app.LoaderManager) second).restartLoader(0, null, callback);
    }

    public void onAuthResult(boolean z) {
        // A notification is posted only when z is true; otherwise nothing happens. second holds
        // the tag and id, first the notification.
        if (z) {
            Object[] request = (Object[]) this.second;
            androidx.core.app.NotificationManagerCompat.from((Context) request[0]).notify((String) request[1], (Integer) request[2], (android.app.Notification) this.first);
        }
    }


    /**
     * Each accepted connection gets its own WebSocketImpl, built here from the list of drafts to
     * try.
     */
    @Override
    public WebSocketImpl createWebSocket(WebSocketAdapter server, List list) {
        return new WebSocketImpl(server, list);
    }

    /**
     * This overload binds the new socket to a single draft.
     */
    @Override
    public WebSocketImpl createWebSocket(WebSocketAdapter server, Draft draft) {
        return new WebSocketImpl(server, draft);
    }

    /**
     * Delegates to the loader manager in second, passing no file descriptor and no arguments.
     */
    public void dumpLoaders(String str, PrintWriter printWriter) {
        // The loaders' own state is internal to androidx.loader; its manager prints it.
        ((androidx.loader.app.LoaderManager) second).dump(str, null, printWriter, null);
    }

    /**
     * toEncode holds the data bytes followed by ecBytes slots; on return those last slots hold the
     * error-correction bytes. For example, with length 10 and ecBytes 4, indexes 0 to 5 are data
     * and indexes 6 to 9 are overwritten.
     */
    public void encodeErrorCorrection(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        // The data must leave at least one slot before the error-correction tail.
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        ArrayList arrayList = (ArrayList) this.second;
        int size = arrayList.size();
        GaloisField aGaloisField = (GaloisField) this.first;
        // Missing generators are built in order and appended to the cache in second, so later
        // calls on the same instance reuse them. Each new degree i multiplies the previous
        // generator by the two-term polynomial with coefficients 1 and
        // expTable[i-1+generatorBase]. For example, with only the constant 1 cached and ecBytes 2,
        // two products are appended and the cache size becomes 3.
        if (ecBytes >= size) {
            GaloisPolynomial lastGaloisPolynomialResult = (GaloisPolynomial) arrayList.get(arrayList.size() - 1);
            for (int i = arrayList.size(); i <= ecBytes; i++) {
                GaloisPolynomial newPolynomial = new GaloisPolynomial(aGaloisField, new int[]{1, aGaloisField.expTable[(i - 1) + aGaloisField.generatorBase]});
                lastGaloisPolynomialResult = lastGaloisPolynomialResult.multiply(newPolynomial);
                arrayList.add(lastGaloisPolynomialResult);
            }
        }
        // Index ecBytes holds the generator whose degree equals the number of error-correction
        // bytes.
        GaloisPolynomial generatorPolynomial = (GaloisPolynomial) arrayList.get(ecBytes);
        // The data part is copied so that toEncode is written only once, at the end.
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
            // An all-zero input collapses to the single coefficient 0.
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
        // The data coefficients are followed by ecBytes zeros, which multiplies the data
        // polynomial by x to the power ecBytes before division. Multiplying by 1 leaves each value
        // as it is.
        int length = dataCopy.length;
        int[] shifted = new int[length + ecBytes];
        for (int i = 0; i < length; i++) {
            shifted[i] = aGaloisField.multiply(dataCopy[i], 1);
        }
        GaloisPolynomial dividend = new GaloisPolynomial(aGaloisField, shifted);
        // Division only works when the dividend and the divisor share the same field.
        if (!aGaloisField.equals(generatorPolynomial.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (generatorPolynomial.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        // The inverse of the generator's leading coefficient lets each step cancel the dividend's
        // leading term with one field multiplication.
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
        // Index 1 selects the remainder; the quotient is not written anywhere.
        int[] eccCoefficients = (new GaloisPolynomial[]{quotient, dividend})[1].coefficients;
        // The remainder can have fewer than ecBytes coefficients when its top terms are zero, so
        // zeros fill the front of the tail. For example, with ecBytes 4 and 3 remainder
        // coefficients, toEncode[dataBytes] becomes 0 and the three coefficients follow it.
        int numZeroCoefficients = ecBytes - eccCoefficients.length;
        for (int i2 = 0; i2 < numZeroCoefficients; i2++) {
            toEncode[dataBytes + i2] = 0;
        }
        System.arraycopy(eccCoefficients, 0, toEncode, dataBytes + numZeroCoefficients, eccCoefficients.length);
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's layout space while it is hidden.
     */
    public void bindScroll(NestedScrollView view) {
        // The dialog's scroll indicators (first above, second below) are shown while the content
        // can scroll that way.
        ((View) this.first).setVisibility(view.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        ((View) this.second).setVisibility(view.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The first call creates an array of max(i, 10) + 1 slots. Later growth doubles the length
     * until it exceeds i, and new slots are filled with -1. For example, a length of 11 and i = 30
     * gives 11, then 22, then 44, with slots 11 to 43 set to -1. An array made here has at least
     * 11 slots, so the doubling loop always ends.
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
     * Must run on the main thread. If a loader already exists under id 0, it is kept and only its
     * callbacks are rebound; the factory is not called.
     */
    public androidx.loader.content.Loader initLoader(androidx.loader.app.LoaderManager.LoaderCallbacks callback) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("initLoader must be called on the main thread");
        }
        return ((androidx.loader.app.LoaderManager) second).initLoader(0, null, callback);
    }

    /**
     * Fixed at construction; selects which role the two untyped fields play.
     */
    public final int kind;
    /**
     * Its type depends on kind, for example a database, an int array, a map, a bit matrix or a
     * Drive file.
     */
    public Object first;
    public Object second;

    /**
     * Kind 6 completes the completer, kind 8 does nothing, kind 13 forwards a location, and any
     * other kind returns the chosen spreadsheet to the calling activity.
     */
    @Override
    public void onSuccess(Object obj) {
        switch (this.kind) {
            case 6:
                // checkState throws if the completer had already been completed.
                Preconditions.checkState(((Completer) this.first).set(null));
                return;
            case 8:
                // The capture registry's processor is internal to CameraX.
                return;
            // first holds a tag string and second the tracker. A null location is logged as "null"
            // and still forwarded.
            case 13: {
                Location aLocation = (Location) obj;
                LocationTracker2.log.info("TLocationManager.getLastLocation.onSuccess(): %s",
                        aLocation != null ? aLocation.toString() : "null");
                ScanViewEditFormFragment callback = ((LocationTracker2) this.second).callback;
                // When the tracker has no callback, the location is dropped after logging.
                if (callback != null) {
                    callback.sendLocationUpdate((String) this.first, aLocation);
                }
                return;
            }
            // The activity finishes with RESULT_OK, so the caller reads the sheet details from the
            // result intent.
            default: {
                Spreadsheet aSpreadsheet = (Spreadsheet) obj;
                Intent intent = new Intent();
                intent.putExtra("SPREADSHEET_ID", ((File) this.first).getId());
                intent.putExtra("SPREADSHEET_TITLE", ((File) this.first).getName());
                intent.putExtra("SPREADSHEET_INFO_LOCALE", aSpreadsheet.getProperties().getLocale());
                intent.putExtra("SPREADSHEET_INFO_TIMEZONE", aSpreadsheet.getProperties().getTimeZone());
                Activity aSpreadsheetSelectorActivity = (SpreadsheetSelectorActivity) this.second;
                // The extras carry the sheet's id, title, locale and time zone.
                aSpreadsheetSelectorActivity.setResult(Activity.RESULT_OK, intent);
                aSpreadsheetSelectorActivity.finish();
                return;
            }
        }
    }

    /**
     * Opens i2 empty slots at index i. Old entries from i onward move up by i2, and entries pushed
     * past the end are dropped. Items in second at position i or after are shifted by the same
     * amount. Nothing happens when no array exists or i is beyond its end.
     */
    public void insertGap(int i, int i2) {
        // second, when not null, is the list of int[] items whose first entry is kept in step with
        // the array positions.
        List list = (ArrayList) this.second;
        if (((int[]) this.first) != null && i < ((int[]) this.first).length) {
            int i3 = i + i2;
            // Grows the array first so that index i + i2 exists as a copy target.
            ensureCapacity(i3);
            // The copy length is length - i - i2, so the moved block ends exactly at the array's
            // end. For example, with length 11, i = 2 and i2 = 3, entries 2 to 7 move to 5 to 10
            // and old entries 8 to 10 are lost.
            System.arraycopy((int[]) this.first, i, (int[]) this.first, i3, (((int[]) this.first).length - i) - i2);
            // The opened slots i to i + i2 - 1 are marked empty with -1.
            Arrays.fill((int[]) this.first, i, i3, -1);
            if (list != null) {
                for (int size = list.size() - 1; size >= 0; size--) {
                    // Each item is an int[] whose first entry is its position.
                    int[] holderInfo = (int[]) ((ArrayList) this.second).get(size);
                    int i4 = holderInfo[0];
                    if (i4 >= i) {
                        holderInfo[0] = i4 + i2;
                    }
                }
            }
        }
    }


    /**
     * Removes itemCount slots at position and fills the freed tail with -1. For position 2 and
     * itemCount 3, the entry at 5 moves to 2, an item at position 3 is removed, and one at 7
     * becomes 4.
     */
    public void removeGap(int position, int itemCount) {
        // second, when not null, holds int[] items whose first entry is a position in the array.
        List list = (ArrayList) this.second;
        if (((int[]) this.first) != null) {
            int limit = position + itemCount;
            if (position < ((int[]) this.first).length) {
                // Guarantees the array is longer than position + itemCount, so the copy source
                // below is valid.
                ensureCapacity(limit);
                // Entries after the removed range slide down by itemCount, and the copy length
                // stops at the array's end.
                System.arraycopy(((int[]) this.first), limit, ((int[]) this.first), position, (((int[]) this.first).length - position) - itemCount);
                Arrays.fill((int[]) this.first, ((int[]) this.first).length - itemCount, ((int[]) this.first).length, -1);
                if (list != null) {
                    // Walks backward so that removing item i does not shift items that are still
                    // to be visited.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        int[] arrayWrapper = (int[]) ((ArrayList) this.second).get(i);
                        int _position = arrayWrapper[0];
                        if (_position >= position) {
                            if (_position < limit) {
                                ((ArrayList) this.second).remove(i);
                            } else {
                                arrayWrapper[0] = _position - itemCount;
                            }
                        }
                    }
                }
            }
        }
    }


    public Task loadSettings(Object obj) {
        // Crashlytics' settings controller, cache and parser are not served; the continuation
        // completes at once.
        return Tasks.forResult(null);
    }


    /**
     * Walks the pixels from point0 toward point1 with Bresenham's line steps and counts colour
     * changes along the way. The end point itself is not visited. For example, on a row reading
     * white, black, black, white, white from (0, 0) to (4, 0), changes happen at x = 1 and x = 3,
     * giving 2.
     */
    public int countLineTransitions(ResultPoint point0, ResultPoint point1) {
        boolean steep;
        int x1 = (int) point0.x;
        int y1 = (int) point0.y;
        int x2 = (int) point1.x;
        int y2 = (int) point1.y;

        // A line is steep when it changes more in y than in x; swapping the axes then makes the
        // loop advance on the longer axis, so no pixels are skipped.
        if (Math.abs(y2 - y1) > Math.abs(x2 - x1)) {
            steep = true;
        } else {
            steep = false;
        }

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
        // Starting the error at -dx/2 makes the minor coordinate step near the midpoint of each
        // run, not at its start.
        int error = -dx / 2;
        int ystep = y1 < y2 ? 1 : -1;
        int xstep = x1 < x2 ? 1 : -1;
        int transitions = 0;
        int startXCoord = x1;
        int startYCoord = y1;

        // The start pixel is read in original coordinates, so the swap is undone for that one
        // lookup.
        if (steep) {
            startXCoord = y1;
            startYCoord = x1;
        }

        BitMatrix matrix = ((BitMatrix) this.first);
        // The first loop pass reads this same pixel again, so it never counts as a change.
        boolean inBlack = matrix.get(startXCoord, startYCoord);

        int y = y1;
        for (int x = x1; x != x2; x += xstep) {
            boolean isBlack;
            if (steep) {
                // The matrix is still read as (x, y) in original coordinates, so swapped loop
                // variables are passed in reverse.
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
                // Stops stepping the minor axis once it has reached its target, ending the walk
                // early.
                if (y == y2) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return transitions;
    }

    /**
     * Kind 1 prints lower and upper bounds, kind 21 the loader manager with identity hashes of
     * itself and of its owner's class, and kind 28 the class name of second followed by its
     * entries. For example, kind 28 prints "Foo{width=5, height=7}".
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                return "Bounds{lower=" + this.first + " upper=" + this.second + "}";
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

    /**
     * Kind 12: a null collection fails with NullPointerException before first is assigned, and
     * second starts as an empty HashSet.
     */
    public TaskDispatcher(java.util.Collection obj) {
        this.kind = 12;
        this.second = new HashSet();
        Objects.requireNonNull(obj);
        this.first = obj;
    }

    /**
     * postValue hands the event to the main thread later, while the reference is updated at once.
     * The reference can therefore hold a newer event than observers have received, and several
     * posts made before the main thread runs deliver only the last one.
     */
    public void dispatchEvent(Object event) {
        ((MutableLiveData) this.first).postValue(event);
        ((AtomicReference) this.second).set(event);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown unchanged while the
        // compiler sees only an unchecked type. The RuntimeException return type lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
