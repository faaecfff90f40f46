/*
 * Callback interface whose single method signals completion without arguments.
 */
package app.scan3;

public interface ScanDoneListener
{
    void onDone();
}
