/*
 * Presents a sequence of ByteBuffers as one InputStream, reading each buffer from its position to
 * its limit. Array-backed buffers are read through their backing array; the others are read
 * through UnsafeUtil at their address offset. read returns -1 once currentIndex reaches the buffer
 * count c.
 */
package com.google.protobuf;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class z_2 extends InputStream {

    public Iterator<ByteBuffer> iterator;
    public int c;
    public int currentIndex;
    public ByteBuffer b;
    public int e;
    public boolean f;
    public byte[] currentArray;
    public int currentArrayOffset;
    public long i;

    public z_2(Iterable<ByteBuffer> buffers) {
        iterator = buffers.iterator();
        c = 0;
        // Counts the buffers in a separate pass, so the Iterable must yield the same buffers a
        // second time for c to match the iterator.
        for (ByteBuffer buffer : buffers) {
            c++;
        }
        // Starts at -1 so the first getNextByteBuffer call brings it to 0.
        currentIndex = -1;

        if (!getNextByteBuffer()) {
            // With no buffers, currentIndex and c are both 0, so the first read returns -1.
            b = Internal.EMPTY_BYTE_BUFFER;
            currentIndex = 0;
            e = 0;
            i = 0;
        }
    }

    // Iterates to the next byte buffer
    public final boolean getNextByteBuffer() {
        // Incremented even when no buffer is left, which is how currentIndex reaches c. With two
        // buffers, the call after the second one is used up moves it to 2 and the stream ends.
        currentIndex++;

        if (!iterator.hasNext()) {
            return false;
        }

        b = iterator.next();
        // e is an absolute index into the buffer, starting at its position and compared against
        // its limit, not a count of bytes read.
        e = b.position();

        if (b.hasArray()) {
            f = true;
            currentArray = b.array();
            currentArrayOffset = b.arrayOffset();
        } else {
            f = false;
            i = UnsafeUtil.addressOffset(b);
            currentArray = null;
        }

        return true;
    }

    public final void b(int bytesRead) {
        e += bytesRead;

        // Reaching the limit moves to the next buffer at once, so the next read starts in that
        // buffer.
        if (e == b.limit()) {
            getNextByteBuffer();
        }
    }

    @Override
    public int read() {
        if (currentIndex == c) {
            return -1;
        }

        if (f) {
            // arrayOffset is added because the buffer may start partway into its backing array.
            int result = currentArray[e + currentArrayOffset] & 0xFF;
            b(1);
            return result;
        } else {
            int result = UnsafeUtil.getByte(e + i) & 0xFF;
            b(1);
            return result;
        }
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (currentIndex == c) {
            return -1;
        }

        int limit = b.limit();
        int currentRemaining = limit - e;

        // A single call never crosses into the next buffer: with 10 bytes left and len 64, it
        // returns 10, and the next call continues in the next buffer.
        if (len > currentRemaining) {
            len = currentRemaining;
        }

        if (f) {
            System.arraycopy(currentArray, e + currentArrayOffset, bytes, off, len);
            b(len);
        } else {
            // For buffers without an array, the buffer's own position is saved here and passed
            // back to Java8Compatibility.c after the get.
            int currentPosition = b.position();
            Java8Compatibility.c(b, e);
            b.get(bytes, off, len);
            Java8Compatibility.c(b, currentPosition);
            b(len);
        }
        return len;
    }
}
