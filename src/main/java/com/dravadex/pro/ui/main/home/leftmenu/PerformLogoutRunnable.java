/*
 * Runnable posted with a delay on logoutHandler that calls the menu's logout() when it runs.
 */
package com.dravadex.pro.ui.main.home.leftmenu;

public class PerformLogoutRunnable implements Runnable {
    private final HomeLeftMenuActivity activity;
    
    public PerformLogoutRunnable(HomeLeftMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.logout();
    }
}
