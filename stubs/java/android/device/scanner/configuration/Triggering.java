// Stand-in for the Urovo scan service API (android.device), which only Urovo devices carry in their system image.
package android.device.scanner.configuration;

public enum Triggering {
    HOST, CONTINUOUS, PULSE;

    public int toInt() {
        return ordinal();
    }
}
