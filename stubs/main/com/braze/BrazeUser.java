// Stand-in for the Braze SDK's current user (com.braze.BrazeUser); holds the values in memory.
package com.braze;

import java.util.HashMap;
import java.util.Map;

public class BrazeUser {
    String userId;
    private String email;
    private final Map<String, String> aliases = new HashMap<>();

    public boolean setEmail(String email) {
        this.email = email;
        return true;
    }

    public boolean addAlias(String alias, String label) {
        aliases.put(label, alias);
        return true;
    }
}
