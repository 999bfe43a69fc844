/*
 * Supplies the key/label pairs for the status filter tabs on funds pages through one lazily
 * created shared instance. Each getter builds a new four-entry list, so a caller can reorder or
 * edit its list without affecting other callers.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import java.util.LinkedList;
import java.util.List;

public class FundsFilterTabs {

    public static volatile FundsFilterTabs instance;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock mean
     * that concurrent first callers create just one instance.
     */
    public static FundsFilterTabs getInstance() {
        if (instance == null) {
            synchronized (FundsFilterTabs.class) {
                if (instance == null) {
                    instance = new FundsFilterTabs();
                }
            }
        }
        return instance;
    }

    public List<FilterTab> getWalletStateTabs() {
        List<FilterTab> tabs = new LinkedList<>();
        tabs.add(new FilterTab("All States", "All States"));
        tabs.add(new FilterTab("Pending", "Pending"));
        tabs.add(new FilterTab("Success", "Success"));
        tabs.add(new FilterTab("Failed", "Failed"));
        return tabs;
    }

    public List<FilterTab> getSpotStateTabs() {
        List<FilterTab> tabs = new LinkedList<>();
        tabs.add(new FilterTab("All States", "All States"));
        tabs.add(new FilterTab("Pending", "Pending"));
        tabs.add(new FilterTab("Success", "Success"));
        tabs.add(new FilterTab("Failed", "Failed"));
        return tabs;
    }

    public List<FilterTab> getProcessingStateTabs() {
        List<FilterTab> tabs = new LinkedList<>();
        // Unlike the other two lists, the "All States" entry here has an empty key, so selecting
        // it yields "" rather than the label text.
        tabs.add(new FilterTab("", "All States"));
        tabs.add(new FilterTab("Processing", "Processing"));
        tabs.add(new FilterTab("Success", "Success"));
        tabs.add(new FilterTab("Failed", "Failed"));
        return tabs;
    }

    /**
     * Pairs the value a tab filters by (key) with the text shown for it (label).
     */
    public static class FilterTab {
        public String key;
        public String label;

        public FilterTab(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }
}
