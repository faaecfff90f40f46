// Stand-in for the Urovo scan service API (android.device), which only Urovo devices carry in their system image.
package android.device.scanner.configuration;

public enum Symbology {
    NONE, AZTEC, CODABAR, INTERLEAVED25, CODE128, CODE39, CODE93, DATAMATRIX, EAN13, EAN8, PDF417,
    QRCODE, UPCA, UPCE, MAXICODE;

    public int toInt() {
        return ordinal();
    }

    public static Symbology fromInt(int value) {
        Symbology[] all = values();
        return value >= 0 && value < all.length ? all[value] : NONE;
    }
}
