package camera;

/**
 * A camera capture session: its state, guarded by lock, and the controller that opens and stops
 * the session on the device.
 */
public final class CaptureSession {

    /** The ordinals count: OPENING is 3, CLOSED 5 and RELEASING 6. */
    public enum State { UNINITIALIZED, INITIALIZED, GET_SURFACE, OPENING, OPENED, CLOSED, RELEASING, RELEASED }

    /** Opens and stops the session on the device. */
    public interface Controller {
        void start();

        void stop();
    }

    public final Object lock = new Object();
    public final Controller controller;
    public State state = State.INITIALIZED;

    public CaptureSession(Controller controller) {
        this.controller = controller;
    }

    /** Opens the session again through the controller. */
    public void openSession() {
        synchronized (lock) {
            state = State.OPENING;
            controller.start();
        }
    }
}
