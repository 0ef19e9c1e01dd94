/*
 * Lazily splits text into lines at \n, \r or \r\n, yielding each line without its break as a
 * String. hasNext scans ahead once and caches the result in state, lineEnd and nextBreak; next
 * consumes that cache and moves position past the break.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineSplitIterator implements Iterator, MappedMarker {
    public final CharSequence text;
    /**
     * 0 means nothing computed yet, 1 means a line is cached, 2 means the text is exhausted.
     */
    public byte state;
    public int position;
    public int lineEnd;
    /**
     * Length of the break after the cached line, 1 or 2, or -1 when that line ran to the text end,
     * which makes the following hasNext report the end.
     */
    public int nextBreak;

    public LineSplitIterator(CharSequence charSequence) {
        this.text = charSequence;
    }

    public final boolean hasNext() {
        byte currentState = state;
        if (currentState != 0) {
            return currentState == 1;
        }
        int breakLength = nextBreak;
        if (breakLength < 0) {
            state = 2;
            return false;
        }
        CharSequence charSequence = text;
        // Starts at the text length so a last line without a break ends at the text end; an empty
        // text thus yields one empty line.
        int length = charSequence.length();
        int textLength = charSequence.length();
        int index = position;
        while (true) {
            if (index >= textLength) {
                breakLength = -1;
                break;
            }
            char charAt = charSequence.charAt(index);
            if (charAt == '\n' || charAt == '\r') {
                breakLength = 2;
                // A "\r\n" pair counts as one two-character line break
                if (charAt != '\r' || index + 1 >= charSequence.length() || charSequence.charAt(index + 1) != '\n') {
                    breakLength = 1;
                }
                length = index;
                break;
            } else {
                index++;
            }
        }
        // Example "a\r\nb": first call caches lineEnd 1 and nextBreak 2, next returns "a" and
        // moves position to 3; the second scan finds no break, returns "b" with nextBreak -1. A
        // trailing break such as "a\n" yields a final "".
        state = 1;
        nextBreak = breakLength;
        lineEnd = length;
        return true;
    }

    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = 0;
        int end = lineEnd;
        int start = position;
        position = nextBreak + end;
        return text.subSequence(start, end).toString();
    }

    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
