/*
 * Holds one message payload, either a String or a byte array, together with optional ports. The
 * payload is tagged with a type so that getString can refuse to read a byte-array message.
 */
package webkit.compat;

import java.util.Objects;

public class WebMessage {

    private final String stringData;

    private final byte[] arrayBufferData;

    private final MessagePort[] ports;

    private final int type;

    public WebMessage(String data, MessagePort[] ports) {
        this.stringData = data;
        this.arrayBufferData = null;
        this.ports = ports;
        this.type = TYPE_STRING;
    }

    private static final int TYPE_STRING = 0;

    private static final int TYPE_ARRAY_BUFFER = 1;

    private void checkType(int expectedType) {
        if (expectedType != type) {
            throw new IllegalStateException("Wrong data accessor type detected. "
                    + typeName(type) + " expected, but got " + typeName(expectedType));
        }
    }

    private String typeName(int t) {
        return switch (t) {
            case TYPE_STRING -> "String";
            case TYPE_ARRAY_BUFFER -> "ArrayBuffer";
            default -> "Unknown";
        };
    }

    public String getString() {
        // On a byte-array message this throws IllegalStateException instead of returning null.
        checkType(TYPE_STRING);
        return stringData;
    }

    public WebMessage(byte[] arrayBufferData, MessagePort[] ports) {
        // A byte-array message must carry data and fails at once with NullPointerException, while
        // the String constructor accepts null.
        this.arrayBufferData = Objects.requireNonNull(arrayBufferData);
        this.stringData = null;
        this.ports = ports;
        this.type = TYPE_ARRAY_BUFFER;
    }

}
