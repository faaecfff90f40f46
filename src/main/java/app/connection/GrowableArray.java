/*
 * Holds one of several unrelated payloads, chosen by the final kind field that each constructor
 * sets, and reuses data, size and shared differently for each. As a list (kind 3), add grows the
 * Object array through ensureCapacity, and snapshot marks it shared so that the next growth or
 * write clones it first. As an animation listener (kind 2), it shows the context view on start and
 * applies the visibility held in size on end, unless the animation was cancelled. As counters
 * (kind 0), toString prints the HistorySummary held in data.
 */
package app.connection;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import com.google.common.collect.ImmutableList;
import app.db.job.HistorySummary;

// Multi-purpose holder; the meaning of its fields depends on kind
// (0: history counters, 1: digest, 2: context view animation, 3: growable array, 4: floating action button).
public final class GrowableArray implements ViewPropertyAnimatorListener
{
    public Object data;
    public int size;
    public boolean shared;

    public final int kind;

    @Override
    public void onAnimationEnd(View view)
    {
        // A cancel before the end leaves shared true, so the stored visibility is not applied.
        if (shared)
            return;

        ActionBarContextView dscl = ((ActionBarContextView) data);
        dscl.setVisibility(size);
    }

    @Override
    public void onAnimationCancel(View view) {
        shared = true;
    }

    @Override
    public void onAnimationStart(View view)
    {
        ((ActionBarContextView) data).setVisibility(View.VISIBLE);
        shared = false;
    }

    public void add(Object value) {
        // Throws NullPointerException for a null value, so the array never holds nulls, which the
        // ImmutableList built in snapshot would reject.
        value.getClass();
        ensureCapacity(size + 1);
        ((Object[]) data)[size++] = value;
    }

    public void ensureCapacity(int minCapacity)
    {
        Object[] dscl = ((Object[]) data);
        int length = dscl.length;

        if (length < minCapacity)
        {
            // Grows by half plus one, so a request for 5 from length 4 gives 7. When that is still
            // too small, the next power of two at or above minCapacity is used: minCapacity 20
            // gives highestOneBit(19) = 16, so the new capacity is 32.
            int newCapacity = length + (length >> 1) + 1;
            if (newCapacity < minCapacity)
            {
                int tmp = Integer.highestOneBit(minCapacity - 1);
                newCapacity = tmp + tmp;
            }
            // A sum past Integer.MAX_VALUE wraps to a negative value and is clamped here.
            if (newCapacity < 0)
                newCapacity = Integer.MAX_VALUE;

            data = Arrays.copyOf(dscl, newCapacity);
            shared = false;
        }
        else if (shared)
        {
            // After a snapshot the array is cloned before add writes into it, even when no growth
            // is needed.
            data = dscl.clone();
            shared = false;
        }
    }

    public ImmutableList<Object> snapshot()
    {
        shared = true;
        Object[] dscl = ((Object[]) data);
        int count = size;
        return count == 0 ? ImmutableList.of() : ImmutableList.copyOf(Arrays.asList(dscl).subList(0, count));
    }

    public GrowableArray(MessageDigest digest, int iterationCount) {
        kind = 1;
        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        this.data = digest;
        this.size = iterationCount;
    }

    public GrowableArray(FloatingActionButton fab) {
        kind = 4;
        this.shared = false;
        this.size = 0;
        this.data = fab;
    }

    public GrowableArray() {
        kind = 3;
        this.data = new Object[4];
        this.size = 0;
    }

    public GrowableArray(int kind) {
        this.kind = kind;
    }

    public GrowableArray(ActionBarContextView contextView) {
        this.kind = 2;
        this.data = contextView;
        this.shared = false;
    }

    @Override
    public String toString()
    {
        switch (kind)
        {
            case 0:
                HistorySummary summary = (HistorySummary) data;
                int capacity = summary.total;
                // With shared true the confirmed count is shown, otherwise the sent count: sent 3
                // of total 10 prints "3/10".
                int sent = shared ? summary.confirmed : summary.sent;

                return String.format(Locale.US, "%s/%s", sent, capacity);
        }

        return super.toString();
    }
}
