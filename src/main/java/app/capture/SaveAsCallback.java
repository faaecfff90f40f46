/*
 * Notified when a save-as request is made and when it completes.
 */
package app.capture;

public interface SaveAsCallback
{
	void onSaveAsRequested(SaveAsParams params);

	void onSaveAsCompleted(SaveAsParams params);
}
