package com.google.api.client.util;

import addin.pairing.BaseRequest;
import app.connection.HistoryEnvironment;
import stdio.StdIOThread2;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The user requests to the add-in (an app class, kept in this package): submitted
 * requests get a request code and wait in a queue that the StdIO thread takes them from; each
 * stays known by its code so that its status and result can be looked up.
 */
public final class UserRequestQueue {

    public final HistoryEnvironment environment;
    public final LinkedBlockingQueue<BaseRequest> queue = new LinkedBlockingQueue<>();
    public final HashMap<Integer, BaseRequest> requests = new HashMap<>();
    public int nextCode;

    public UserRequestQueue(HistoryEnvironment environment) {
        this.environment = environment;
    }

    /** Queues the request under a new code and wakes the StdIO thread. */
    public void submit(BaseRequest request) throws InterruptedException {
        synchronized (this) {
            request.requestCode = nextCode++;
            requests.put(request.requestCode, request);
        }
        // a request already done, such as a rejected pairing code, is known by its code but not sent
        if (request.getStatus().isDone())
            return;
        queue.put(request);
        StdIOThread2 thread = environment.localService != null ? environment.localService.ioThread.thread : null;
        if (thread != null)
            thread.sleeper.signal();
    }

    /** The request with this code, or null. */
    public synchronized BaseRequest getRequest(int requestCode) {
        return requests.get(requestCode);
    }

    /** The next request to process, or null when none waits. */
    public BaseRequest nextRequest() {
        return queue.poll();
    }

    /** True when requests wait to be processed. */
    public boolean hasRequests() {
        return !queue.isEmpty();
    }
}
