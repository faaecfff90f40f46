package app.cf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.prefs.PrefType;
import config.QueueMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holder with several roles. Built with a QueueMode it is a packet queue: put and take block, and
 * addPacket applies the mode once capacity (greater than 0) packets are held.
 */
public final class CounterPair {
    public QueueMode mode;
    public int capacity;
    public LinkedBlockingQueue<Object> items;

    /** Job queue role: the next job id, the last submitted job and the executor that runs the jobs. */
    public int counter;
    public Object pendingTask;
    public Object executor;

    /** A job queue that runs its jobs on the given number of threads. */
    public CounterPair(byte kind, int threads) {
        this.executor = Executors.newFixedThreadPool(threads);
    }

    public CounterPair(QueueMode mode, int capacity) {
        this.mode = mode;
        this.capacity = capacity;
        this.items = new LinkedBlockingQueue<>();
    }

    public void put(Object item) throws InterruptedException {
        items.put(item);
    }

    public Object take() throws InterruptedException {
        return items.take();
    }

    /** The oldest item, or null when empty. */
    public Object dequeue() {
        return items.poll();
    }

    public void clear() {
        items.clear();
    }

    /** Adds a packet; returns the new size, -1 when it was discarded or -2 when it replaced the oldest. */
    public synchronized int addPacket(byte[] packet) {
        if (capacity > 0 && mode != QueueMode.GROW && items.size() >= capacity) {
            if (mode == QueueMode.DISCARD) return -1;
            items.poll();
            items.offer(packet);
            return -2;
        }
        items.offer(packet);
        return items.size();
    }

    /** Page role: the container view of the pages, how a page is brought in, and the pages by tag. */
    public int containerId;
    public PageTransitionMode transition;
    public final java.util.LinkedHashMap<String, PageLocator> locators = new java.util.LinkedHashMap<>();

    public CounterPair(int containerId, PageTransitionMode transition, PageLocator[] pages) {
        this.containerId = containerId;
        this.transition = transition;
        for (PageLocator page : pages) {
            locators.put(page.tag, page);
        }
    }

    /** Preference field role: the key, the value type and the resource holding the default (0: none). */
    public String key;
    public PrefType type;
    public int defaultResId;

    public CounterPair(String key, PrefType type, int defaultResId, int kind) {
        this.key = key;
        this.type = type;
        this.defaultResId = defaultResId;
    }

    /** The default value from the resource, typed by {@link #type}; null without a resource. */
    public Object getDefaultValue(Context context) {
        if (defaultResId == 0) return null;
        final Resources res = context.getResources();
        switch (type) {
            case BOOLEAN: return res.getBoolean(defaultResId);
            case INTEGER: return res.getInteger(defaultResId);
            case STRING_SET: return new HashSet<>(Arrays.asList(res.getStringArray(defaultResId)));
            default: return res.getString(defaultResId);
        }
    }

    @SuppressWarnings("unchecked")
    public Object readValue(SharedPreferences prefs, Object defaultValue) {
        switch (type) {
            case BOOLEAN: return prefs.getBoolean(key, defaultValue != null && (Boolean) defaultValue);
            case INTEGER: return prefs.getInt(key, defaultValue != null ? (Integer) defaultValue : 0);
            case STRING_SET: return prefs.getStringSet(key, (Set<String>) defaultValue);
            default: return prefs.getString(key, (String) defaultValue);
        }
    }

    public Object read(SharedPreferences prefs, Object defaultValue) {
        return readValue(prefs, defaultValue);
    }

    /** Puts the value under {@link #key} by {@link #type}; null removes the key. */
    @SuppressWarnings("unchecked")
    public void writeValue(SharedPreferences.Editor editor, Object value) {
        if (value == null) {
            editor.remove(key);
            return;
        }
        switch (type) {
            case BOOLEAN: editor.putBoolean(key, value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString())); break;
            case INTEGER: editor.putInt(key, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString())); break;
            case STRING_SET: editor.putStringSet(key, (Set<String>) value); break;
            default: editor.putString(key, value.toString());
        }
    }

    public void write(SharedPreferences.Editor editor, Object value) {
        writeValue(editor, value);
    }
}
