/*
 * Holds a shortcut setup as plain fields: a flag for the dashboard shortcut and a list of shortcut
 * entries, each pairing a code with a sort order. The class and its nested type carry @Keep, so
 * code shrinking does not remove or rename them.
 */
package com.dravadex.pro.manager.home.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ShortcutConfig {
    private boolean enableDashboardShortcut;

    private List<Shortcut> shortcuts;

    public List<Shortcut> getShortcuts() {
        return shortcuts;
    }

    public boolean isEnableDashboardShortcut() {
        return enableDashboardShortcut;
    }

    public void setEnableDashboardShortcut(boolean enableDashboardShortcut) {
        this.enableDashboardShortcut = enableDashboardShortcut;
    }

    public void setShortcuts(List<Shortcut> shortcuts) {
        this.shortcuts = shortcuts;
    }

    @Keep
    public static class Shortcut {
        private String shortcutCode;
        /**
         * A double, so an order such as 1.5 can sit between 1 and 2; nothing in this class sorts
         * the list.
         */
        private double sortOrder;

        public String getShortcutCode() {
            return shortcutCode;
        }

        public double getSortOrder() {
            return sortOrder;
        }

        public void setShortcutCode(String shortcutCode) {
            this.shortcutCode = shortcutCode;
        }

        public void setSortOrder(double sortOrder) {
            this.sortOrder = sortOrder;
        }
    }
}
