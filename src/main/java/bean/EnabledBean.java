/*
 * Wraps one public enabled flag, set at construction and read through getEnabled.
 */
package bean;

public class EnabledBean {
    public boolean enabled;

    public EnabledBean(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
