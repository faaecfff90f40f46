// Stand-in for the Datalogic decode SDK (com.datalogic.decode), which only Datalogic devices carry.
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

import java.util.ArrayList;
import java.util.List;

/** An editable copy of the scanner configuration; store writes it back to the manager. */
public class ScannerProperties {
    public static class Property<T> {
        final String name;
        T value;

        Property(String name, T value) {
            this.name = name;
            this.value = value;
        }

        public void set(T value) { this.value = value; }

        public T get() { return value; }
    }

    public static class Enable {
        public final Property<Boolean> enable;

        Enable(ScannerProperties owner, String group) {
            enable = owner.add(group + ".enable", Boolean.TRUE);
        }
    }

    public static class FrameCapture extends Enable {
        public final Property<FrameCaptureFormat> format;
        public final Property<FrameCaptureMode> mode;
        public final Property<Boolean> storage;

        FrameCapture(ScannerProperties owner) {
            super(owner, "frameCapture");
            enable.set(Boolean.FALSE);
            format = owner.add("frameCapture.format", FrameCaptureFormat.JPEG);
            mode = owner.add("frameCapture.mode", FrameCaptureMode.DECODED);
            storage = owner.add("frameCapture.storage", Boolean.FALSE);
        }
    }

    public static class ResultCrop {
        public final Property<Boolean> barcodeEnable;

        ResultCrop(ScannerProperties owner) {
            barcodeEnable = owner.add("decodeResultCrop.barcodeEnable", Boolean.FALSE);
        }
    }

    final List<Property<?>> all = new ArrayList<>();
    public final Enable keyboardWedge = new Enable(this, "keyboardWedge");
    public final Enable intentWedge = new Enable(this, "intentWedge");
    public final Enable webWedge = new Enable(this, "webWedge");
    public final Enable displayNotification = new Enable(this, "displayNotification");
    public final FrameCapture frameCaptureConfiguration = new FrameCapture(this);
    public final ResultCrop decodeResultCrop = new ResultCrop(this);

    <T> Property<T> add(String name, T value) {
        Property<T> p = new Property<>(name, value);
        all.add(p);
        return p;
    }

    /** Reads the manager's current configuration. */
    @SuppressWarnings("unchecked")
    public static ScannerProperties edit(BarcodeManager manager) {
        ScannerProperties properties = new ScannerProperties();
        for (Property<?> p : properties.all) {
            if (manager.configuration.containsKey(p.name)) {
                ((Property<Object>) p).value = manager.configuration.get(p.name);
            }
        }
        return properties;
    }

    /** Writes every property back to the manager. */
    public int store(BarcodeManager manager, boolean save) {
        // The save flag is ignored and 0 is returned in every case, whereas in the Datalogic SDK,
        // save decides whether the stored configuration is also kept permanently on the device.
        for (Property<?> p : all) {
            manager.configuration.put(p.name, p.value);
        }
        return 0;
    }
}
