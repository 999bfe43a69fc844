package alert;

/**
 * Lazily creates the single UserManager and returns it on later calls.
 */
public class UserManagerProvider {

  public static UserAccount instance;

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
