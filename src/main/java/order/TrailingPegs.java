package order;

public class TrailingPegs {
    //判断 trailing stop peg和trailinh take profit
    public static boolean isTrailingPegType(String type) {
        // Case-sensitive; null yields false because the literals sit on the left.
        return "TrailingStopPeg".equals(type) || "TrailingTakeProfitPeg".equals(type);
    }
}
