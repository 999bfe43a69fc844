/*
 * Runs on the list's UI thread and passes a loaded asset list to the wallet fragment's adapter.
 */
package app.spot.ui;

import java.util.List;

class WalletRefreshTask implements Runnable {
    private final SpotWalletFragment fragment;
    private final List assets;

    WalletRefreshTask(SpotWalletFragment fragment, List list) {
        this.fragment = fragment;
        this.assets = list;
    }

    @Override
    public void run() {
        this.fragment.walletAdapter.setAssets(this.assets);
    }
}
