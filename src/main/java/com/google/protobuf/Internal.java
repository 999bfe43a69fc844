package com.google.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class Internal {

    public static final Charset US_ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static final ByteBuffer EMPTY_BYTE_BUFFER = ByteBuffer.wrap(EMPTY_BYTE_ARRAY);

    public static final CodedInputStream EMPTY_CODED_INPUT_STREAM = CodedInputStream.newInstance(EMPTY_BYTE_ARRAY);

    // Null-check through getClass(), which throws on null
    public static <T> T checkNotNull(T obj) {
        // getClass() throws NullPointerException on null, but with no message, unlike the
        // two-argument overload.
        obj.getClass();
        return obj;
    }

    // Simple null-check
    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }


    public interface EnumLite {
        int getNumber();
    }

    public interface EnumLiteMap<T extends EnumLite> {
        T findValueByNumber(int number);
    }

    public interface EnumVerifier {
        boolean isInRange(int number);
    }

    public interface ProtobufList<E> extends List<E>, RandomAccess {
        ProtobufList<E> mutableCopyWithCapacity(int capacity);

        void makeImmutable();

        boolean isModifiable();
    }

    /**
     * A {@code ProtobufList<Boolean>}.
     */
    public interface BooleanList extends ProtobufList<Boolean> {
    }

    /**
     * A {@code ProtobufList<Integer>}.
     */
    public interface IntList extends ProtobufList<Integer> {

        // Covariant override
        IntList mutableCopyWithCapacity(int capacity);

        void addInt(int element);

        int getInt(int index);
    }

    /**
     * A {@code ProtobufList<Long>}.
     */
    public interface LongList extends ProtobufList<Long> {
    }

    /**
     * A {@code ProtobufList<Double>}.
     */
    public interface DoubleList extends ProtobufList<Double> {
    }

    /**
     * A {@code ProtobufList<Float>}.
     */
    public interface FloatList extends ProtobufList<Float> {
    }

    /**
     * Hash code of a long, computed as in {@link Long#hashCode()}.
     */
    public static int hashLong(long n) {
        // Folds the high 32 bits into the low ones. For example, n = 1L << 32 gives n ^ 1 =
        // 0x1_0000_0001, which casts to 1.
        return (int) (n ^ (n >>> 32));
    }

    /**
     * Hash code of a boolean, computed as in {@link Boolean#hashCode()}.
     */
    public static int hashBoolean(boolean b) {
        // These are the same constants as Boolean.hashCode, so hashes match the boxed values.
        return b ? 1231 : 1237;
    }

    /**
     * Hash code of a byte array; never returns 0.
     */
    public static int hashCode(byte[] bytes) {
        return hashCode(bytes, 0, bytes.length);
    }

    public static int hashCode(byte[] bytes, int offset, int length) {
        // The hash is seeded with the length. An empty range yields 0, which is then mapped to 1.
        int h = partialHash(length, bytes, offset, length);
        // A result of 0 is remapped to 1, so callers never see 0.
        return h == 0 ? 1 : h;
    }

    // Continues a 31-based hash over the given range of bytes.
    public static int partialHash(int h, byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // Bytes are signed, so 0x80..0xFF add -128..-1. Overflow wraps silently.
            h = h * 31 + bytes[i];
        }
        return h;
    }

    public static String toStringUtf8(byte[] bytes) {
        return new String(bytes, UTF_8);
    }

    /**
     * Merges {@code source} into a builder obtained from {@code destination} and returns the result.
     */
    public static Object mergeMessages(Object destination, Object source) {
        // Both arguments must be MessageLite instances, otherwise a ClassCastException is thrown.
        return ((MessageLite) destination).a().Y((MessageLite) source).e();
    }

    public static boolean isValidUtf8(byte[] bytes) {
        return Utf8.isValidUtf8(bytes);
    }

}
