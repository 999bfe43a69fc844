/*
 * Holds the top menu's routes mapped to display labels, plus a list of favorite routes. A single
 * shared instance is created lazily by getInstance. The constructor fills the route map in a fixed
 * order and resets the favorites list.
 */
package app.home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class TopMenuConfig {
    /**
     * This field is volatile so a thread that sees it non-null also sees a fully built object.
     * getInstance checks it once without the lock and again inside the lock.
     */
    public static volatile TopMenuConfig instance;
    public Map<String, String> items;
    public static ArrayList<String> favorites = new ArrayList<>();

    public TopMenuConfig() {
        // A LinkedHashMap keeps insertion order, so iterating getItems yields the routes in the
        // order they are put below, ending with more.
        items = new LinkedHashMap<>();
        // Add all available items
        items.put("deposit", "Deposit");
        items.put("withdraw", "Withdraw");
        items.put("transfer", "Transfer");  
        items.put("settings", "Settings");
        items.put("rewards", "Rewards");
        items.put("referrals", "Referrals");
        items.put("quest", "Quest");
        items.put("tournaments", "Tournaments");
        items.put("faq", "FAQ");
        items.put("crypto", "Buy Crypto");
        items.put("markets", "Markets");           
        items.put("convert", "Convert");
        items.put("blog", "Blog");
        items.put("vip", "VIP Program");
        items.put("more", "More");
        
        // Set initial favorites
        favorites = new ArrayList<>(Arrays.asList("crypto", "transfer", "rewards", "quest", "tournaments"));
    }

    public static TopMenuConfig getInstance() {
        if (instance == null) {
            synchronized (TopMenuConfig.class) {
                if (instance == null) {
                    instance = new TopMenuConfig();
                }
            }
        }
        return instance;
    }

    public ArrayList<String> getFavorites() {
        return favorites;
    }

    /**
     * Returns null for a route that is not in the map.
     */
    public String getLabel(String route) {
        return items.get(route);
    }

    public Map<String, String> getItems() {
        return items;
    }
}
