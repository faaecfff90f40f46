package app.handler;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread callback of a provider. A message that carries a Runnable is run here; any other
 * message is passed on to the handler.
 */
public final class HandlerCallback implements Handler.Callback {
    public final Object owner;

    public HandlerCallback(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
            return true;
        }
        return false;
    }
}
