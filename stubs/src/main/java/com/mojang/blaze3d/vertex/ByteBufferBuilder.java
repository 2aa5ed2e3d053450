// Stand-in for Minecraft 26.x ByteBufferBuilder: a growable heap byte buffer (no native memory).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocate(Math.max(capacity, 16)).order(ByteOrder.nativeOrder());
    }

    /** A builder sized for exactly {@code size} bytes. */
    public static ByteBufferBuilder exactlySized(int size) {
        return new ByteBufferBuilder(size);
    }

    /** Room for {@code bytes} more bytes, growing the buffer when needed. */
    ByteBuffer reserve(int bytes) {
        if (buffer.remaining() < bytes) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + bytes))
                    .order(ByteOrder.nativeOrder());
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
        return buffer;
    }

    /** A copy of everything written since {@code start}. */
    ByteBuffer copyFrom(int start) {
        ByteBuffer view = buffer.duplicate();
        view.flip().position(start);
        ByteBuffer copy = ByteBuffer.allocate(view.remaining()).order(ByteOrder.nativeOrder());
        copy.put(view).flip();
        return copy;
    }

    int position() {
        return buffer.position();
    }

    @Override
    public void close() {
        buffer.clear();
    }
}
