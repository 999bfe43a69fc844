/*
 * Lazily creates one shared UserManager behind UserAccount, using double-checked locking on a
 * volatile field.
 */
package alert;

public class UserManagerProvider {

  public static volatile UserAccount instance;

  public static UserAccount getInstance() {
    if (instance == null) {
      synchronized (UserAccount.class) {
        if (instance == null) {
          instance = new UserManager();
        }
      }
    }
    return instance;
  }
}
