/*
 * Maps a payment plan key to its display label; each call puts the seven fixed pairs into the
 * shared map before the lookup, and an unknown key returns null.
 */
package appconfig;

import java.util.HashMap;
import java.util.Map;

public class PaymentLabels {
    public static Map<String, String> labels = new HashMap<>();

    public static String getLabel(String value) {
        labels.put("Forever", "One-time Payment");
        labels.put("PerMonth", "Monthly Payment");
        labels.put("PerQuarter", "Quarterly Payment");
        labels.put("PerYear", "Annually Payment");
        labels.put("Free", "Free Lifetime");
        labels.put("AffiliateAutoSub", "Affiliate Lifetime");
        labels.put("OnlyAffiliateJoin", "Only Affiliate Join");

        return labels.get(value);
    }
}
