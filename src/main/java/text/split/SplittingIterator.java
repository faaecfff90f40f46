/*
 * Lazily splits a string at commas, computing each token in hasNext and handing it out from next.
 * NOT_READY makes hasNext compute a token, READY means one is buffered, and DONE ends iteration.
 * FAILED is set while a token is being computed, so an exception thrown mid-computation leaves the
 * iterator unusable. The remaining count from the helper's position limits the number of tokens,
 * and the final token takes the rest of the text. Tokens can be empty, for example the trailing
 * one in "a,".
 */
package text.split;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.common.base.Preconditions;

import billing.client.ResponseHelper;

public final class SplittingIterator implements Iterator {
    /**
     * Token buffered by hasNext until next returns it.
     */
    public String next;
    public final CharMatcher matcher;
    public SplitState state;
    public int offset;
    public final CharMatcher trimmer;
    /**
     * Tokens left before the last one swallows the rest of the text. A starting value of 0 or
     * below never reaches 1, so splitting is then not limited.
     */
    public int remaining;
    public final String text;

    public SplittingIterator(final ResponseHelper responseHelper, final String text, final CharMatcher matcher) {
        this.matcher = matcher;
        this.state = SplitState.NOT_READY;
        this.offset = 0;
        this.trimmer = (CharMatcher)responseHelper.target;
        this.remaining = responseHelper.position;
        this.text = text;
    }

    @Override
    public final boolean hasNext() {
        final SplitState state = this.state;
        if (state == SplitState.FAILED) {
            throw new IllegalStateException();
        }
        // Ordinal 0 is READY, which returns true at once without recomputing; ordinal 2 is DONE,
        // which returns false.
        final int ordinal = state.ordinal();
        boolean hasNext = true;
        if (ordinal != 0) {
            if (ordinal != 2) {
                this.state = SplitState.FAILED;
                final int start = this.offset;
                String token;
                while (true) {
                    int end = this.offset;
                    // An offset of -1 means the previous token ended the text. Example for "a,b":
                    // the first call yields "a" and sets offset 2, the second yields "b" and sets
                    // -1, and the third reaches here and reports DONE.
                    if (end == -1) {
                        this.state = SplitState.DONE;
                        token = null;
                        break;
                    }
                    final CharMatcher matcher = this.matcher;
                    final String text = this.text;
                    final int length = text.length();
                    // Offset must lie in 0..length; it equals length right after a trailing comma.
                    Preconditions.checkPositionIndex(end, length);
                    // look for the next separator at or after the current offset
                    while (true) {
                        if (end >= length) {
                            end = -1;
                            break;
                        }
                        final char c = text.charAt(end);
                        matcher.getClass();
                        if (c == ',') {
                            break;
                        }
                        ++end;
                    }
                    // With no further comma, the token runs to the end of the text and the offset
                    // is marked finished.
                    if (end == -1) {
                        end = text.length();
                        this.offset = -1;
                    }
                    else {
                        // Resume just past the comma on the next call.
                        this.offset = end + 1;
                    }
                    int offset = this.offset;
                    if (offset == start) {
                        ++offset;
                        this.offset = offset;
                        if (offset > text.length()) {
                            this.offset = -1;
                        }
                        continue;
                    }
                    final CharMatcher trimmer = this.trimmer;
                    // the trimmer matches no character, so the bounds stay as they are
                    if (start < end) {
                        text.charAt(start);
                        trimmer.getClass();
                    }
                    if (end > start) {
                        text.charAt(end - 1);
                        trimmer.getClass();
                    }
                    final int remaining = this.remaining;
                    // Example with remaining 2 on "a,b,c": the first token "a" drops remaining to
                    // 1, then the second becomes "b,c" and ends iteration.
                    if (remaining == 1) {
                        end = text.length();
                        this.offset = -1;
                        if (end > start) {
                            text.charAt(end - 1);
                            trimmer.getClass();
                        }
                    }
                    else {
                        this.remaining = remaining - 1;
                    }
                    token = text.subSequence(start, end).toString();
                    break;
                }
                this.next = token;
                if (this.state != SplitState.DONE) {
                    this.state = SplitState.READY;
                }
                else {
                    hasNext = false;
                }
                return hasNext;
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        // Resetting to NOT_READY makes the following hasNext compute a fresh token instead of
        // returning the one just handed out.
        this.state = SplitState.NOT_READY;
        final String next = this.next;
        // The buffered reference is cleared once handed out.
        this.next = null;
        return next;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
