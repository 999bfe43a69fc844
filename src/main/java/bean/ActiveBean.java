/*
 * Holds one public boolean active flag, also readable through getActive.
 */
package bean;

public class ActiveBean {
    public boolean active;

    public ActiveBean(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }
}
