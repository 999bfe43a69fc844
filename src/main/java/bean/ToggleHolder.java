/*
 * Carries one public boolean toggle, set once by the constructor.
 */
package bean;

public class ToggleHolder {
    public boolean toggle;

    public ToggleHolder(boolean toggle) {
        this.toggle = toggle;
    }
}
