/*
 * Maps internal market category keys to display labels, filling a shared static map on first
 * lookup and passing unknown keys through unchanged.
 */
package app.market;

import java.util.HashMap;
import java.util.Map;

public class CategoryLabels {
    /**
     * Public and mutable, so entries put here by other code before the first lookup stop getLabel
     * from ever calling initLabels.
     */
    public static final Map<String, String> LABELS = new HashMap<>();

    public static String getLabel(String nameStr) {
        // The map is filled lazily: the first getLabel call on an empty map runs initLabels, and
        // later calls reuse it.
        if (LABELS.isEmpty()) {
            initLabels();
        }
        if (LABELS.containsKey(nameStr)) {
            return LABELS.get(nameStr);
        }
        // Unknown keys come back as given, e.g. "Foo" returns "Foo" while "Defi" returns "DeFi".
        return nameStr;
    }

    /**
     * Calling this again only overwrites the same keys with the same values. Several keys share
     * one label, such as USDC_Perpetual and USDC_Futures both giving "USDC-M".
     */
    public static void initLabels() {
        LABELS.put("Hot", "Hot");
        LABELS.put("Seed", "Seed");
        LABELS.put("Polkadot", "Polkadot");
        LABELS.put("Megadrop", "Megadrop");
        LABELS.put("Launchpool", "Launchpool");
        LABELS.put("BNB_Chain", "BNB_Chain");
        LABELS.put("Launchpad", "Launchpad");
        LABELS.put("Infrastructure", "Infrastructure");
        LABELS.put("AI", "AI");
        LABELS.put("Gaming", "Gaming");
        LABELS.put("Fan_Token", "Fan Token");
        LABELS.put("Metaverse", "Metaverse");
        LABELS.put("NFT", "NFT");
        LABELS.put("Defi", "DeFi");
        LABELS.put("Layer1_Layer2", "Layer 1 / Layer 2");
        LABELS.put("Meme", "Meme");
        LABELS.put("Solana", "Solana");
        LABELS.put("Payments", "Payments");
        LABELS.put("Liquid_Staking", "Liquid Staking");
        LABELS.put("Inverse_Perpetual", "Inverse Perpetual");
        LABELS.put("USDT_Perpetual", "USDT-M");
        LABELS.put("USDT_Spot", "USDT");
        LABELS.put("USDC_Perpetual", "USDC-M");
        LABELS.put("USDC_Futures", "USDC-M");
        LABELS.put("USDC_Spot", "USDC");
        LABELS.put("Coin_M_Perpetual", "COIN-M");
        LABELS.put("USDC_Options", "USDC Options");

        LABELS.put("All", "All");
        LABELS.put("Storage", "Storage");
        LABELS.put("Monitoring", "Monitoring");
        LABELS.put("New", "New");
        LABELS.put("RWA", "RWA");
        LABELS.put("Pow", "POW");

        LABELS.put("Inverse_Futures", "Inverse Futures");
        LABELS.put("USDTPerpetual", "USDT Perpetual");
    }
}
