package app.config;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;

import androidx.camera.core.impl.Observable;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

import app.hardware.ScanButton;
import app.hardware.ScanType;
import app.hardware.ScannerType;
import app.hardware.StartMode;

import com.milerio.android.bluescanner.office.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registers and unregisters observers of a state and builds the texts of the scan buttons.
 */
public final class ScanListenerRegistry implements Observable<Object>
{
    /**
     * The fields serve two uses: the first constructor fills them for the observer methods, the
     * second sets only lock for the button methods.
     */
    public boolean active;
    // Observer map, or the ScanType of the first software button.
    public Serializable handlers;
    public Serializable listeners;

    // Lock of the observer methods, or the ScanViewController of the button methods.
    public final Object lock;
    public int state;
    // Reference to the observed state, or the ScannerType of the barcode scanner.
    public Serializable source;

    /**
     * Sets up the observer fields: an empty observer map, an empty handler set and a reference
     * that starts at initialState.
     */
    public ScanListenerRegistry(Object initialState)
    {
        lock = new Object();
        state = 0;
        active = false;
        handlers = new HashMap<>();
        listeners = new CopyOnWriteArraySet<>();
        source = new AtomicReference<>(initialState);
    }

    /**
     * Only lock is set, so handlers, listeners and source stay null until the configuration loads
     * them. The observer methods must not be called on such an instance, and the button methods
     * need handlers to hold a ScanType and source a ScannerType.
     */
    public ScanListenerRegistry(AppConfiguration configuration)
    {
        lock = configuration;
    }

    /**
     * Hands the current state to one observer on its executor while it stays registered.
     */
    public static final class ObserverWrapper
    {
        public final AtomicBoolean registered = new AtomicBoolean(true);
        public final AtomicReference state;
        public final Executor executor;
        public final Observable.Observer observer;

        public ObserverWrapper(AtomicReference state, Executor executor, Observable.Observer observer)
        {
            this.state = state;
            this.executor = executor;
            this.observer = observer;
        }

        @SuppressWarnings("unchecked")
        public void update(int unused)
        {
            executor.execute(() -> {
                if (registered.get())
                {
                    Object value = state.get();
                    if (value instanceof Throwable)
                        observer.onError((Throwable) value);
                    else
                        observer.onNewData(value);
                }
            });
        }
    }

    //region Interface Observable

    @Override
    public void addObserver(Executor executor, Observable.Observer observer)
    {
        ObserverWrapper handler;

        synchronized (this.lock)
        {
            // Remove old listener, if it already exists.
            handler = (ObserverWrapper) ((HashMap) handlers).remove(observer);
            // Registering an observer again replaces its handler, so the map and the set never
            // hold two handlers for one observer.
            if (handler != null)
            {
                handler.registered.set(false);
                ((CopyOnWriteArraySet) this.listeners).remove(handler);
            }

            // Create a new handler and add it.
            handler = new ObserverWrapper((AtomicReference) this.source, executor, observer);
            ((HashMap) handlers).put(observer, handler);
            ((CopyOnWriteArraySet) listeners).add(handler);
        }

        // In any case - also in case of an update - notify the handler.
        handler.update(0);
    }

    /**
     * An observer that was never registered is ignored.
     */
    @Override
    public void removeObserver(Observable.Observer observer)
    {
        synchronized (this.lock)
        {
            ObserverWrapper handler = (ObserverWrapper) ((HashMap) handlers).remove(observer);
            if (handler != null)
            {
                handler.registered.set(false);
                ((CopyOnWriteArraySet) listeners).remove(handler);
            }
        }
    }
    //endregion

    //region Other Public Methods

    @Override
    public ListenableFuture<Object> fetchData()
    {
        Object value = ((AtomicReference) source).get();
        // An error state is not passed on as data; the future fails with it instead.
        if (value instanceof Throwable)
        {
            return Futures.immediateFailedFuture((Throwable) value);
        }

        return Futures.immediateFuture(value);
    }

    /**
     * The text has two lines, title and scan type label, and a third hint line only when the start
     * mode is ON_CLICK.
     */
    public SpannableStringBuilder buildScanButtonText(ScanButton button)
    {
        Context context = ((AppConfiguration) lock).prefs.context;
        ScanType type = getScanType(button);
        StartMode startMode = getScannerType(type).getStartMode();
        String title = context.getString(R.string.fragment_scan_view__edit_btScan_text);
        String typeLabel = type.getName(context);
        String hint;
        if (startMode == StartMode.ON_CLICK)
        {
            hint = context.getString(R.string.fragment_scan_view__edit_btScan_hint);
        }
        else
        {
            hint = null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title);
        builder.append("\n");
        builder.append(typeLabel);
        if (hint != null)
        {
            builder.append("\n");
            builder.append(hint);
        }

        // The title line is shown in 28sp.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28.0F, context.getResources().getDisplayMetrics());
        // INCLUSIVE_INCLUSIVE also sizes text later inserted at either end of the title. The int
        // cast truncates: at a scale of 2.625, 28sp is 73.5px and becomes 73.
        builder.setSpan(new AbsoluteSizeSpan((int) textSize), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public ScannerType getScannerInfo(ScanButton button)
    {
        return getScannerType(getScanType(button));
    }

    public ScannerType getScannerType(ScanType type)
    {
        switch (type)
        {
            case BARCODE_SCANNER:
                // The barcode scanner type comes from source, not from a fixed constant.
                return (ScannerType) source;
            case TEXT_SCANNER:
                return ScannerType.MLKIT_OCR_SCANNER;
            case NFC_READER:
                return ScannerType.NFC_READER;
            case HARDWARE:
                return ScannerType.HARDWARE;
            case MANUAL_INPUT:
                return ScannerType.MANUAL_INPUT_DIALOG;
            default:
                // Any other scan type, NONE included, maps to ScannerType.NONE.
                return ScannerType.NONE;
        }
    }

    public ScanType getScanType(ScanButton button)
    {
        switch (button)
        {
            case SoftwareButton1:
                // The first software button maps to the ScanType held in handlers. Every other
                // unlisted button maps to NONE.
                return (ScanType) handlers;
            case BarcodeScannerButton:
                return ScanType.BARCODE_SCANNER;
            case TextScannerButton:
                return ScanType.TEXT_SCANNER;
            case NfcReaderButton:
                return ScanType.NFC_READER;
            case ManualInputButton:
                return ScanType.MANUAL_INPUT;
            case HardwareButton:
                return ScanType.HARDWARE;
            default:
                return ScanType.NONE;
        }
    }

    //endregion
}
