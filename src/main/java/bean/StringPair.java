/*
 * Holds a key and value string; constructor arguments keyName and depthName fill key and value.
 */
package bean;

public class StringPair {
    public String key;
    public String value;

    public StringPair(String keyName, String depthName) {
        this.key = keyName;
        this.value = depthName;
    }
}
