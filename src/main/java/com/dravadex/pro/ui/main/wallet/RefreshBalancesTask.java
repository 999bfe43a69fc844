/*
 * Runnable that calls refreshBalances on the given wallet fragment, for use with a delayed Handler
 * post.
 */
package com.dravadex.pro.ui.main.wallet;

public class RefreshBalancesTask implements Runnable {
    public final WalletHomeFragment fragment;

    public RefreshBalancesTask(WalletHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshBalances();
    }
}
