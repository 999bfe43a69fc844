/*
 * Carries one public boolean switchOn, set once by the constructor.
 */
package bean;

public class SwitchBean {
    public boolean switchOn;

    public SwitchBean(boolean switchOn) {
        this.switchOn = switchOn;
    }
}
