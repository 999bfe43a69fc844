/*
 * Carries one public mutable boolean flag, set once by the constructor.
 */
package bean;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
