package app.rpc;

/**
 * 带 int 类型标记的取值结果。
 */
public class TypedMessage<T> {

    public int type;
    public T value;

    public TypedMessage(int type, T value) {
        this.type = type;
        this.value = value;
    }

    /** 值为 Boolean 时返回该值，否则返回 false */
    public boolean getBoolean() {
        return value != null && value instanceof Boolean ? (boolean) value : false;
    }

    /** 值为 Long 或 Integer 时返回其数值，否则返回 0 */
    public long getLong() {
        if (value == null) return 0L;
        if (value instanceof Long) return (long) value;
        if (value instanceof Integer) return (int) value;
        return 0L;
    }
}
