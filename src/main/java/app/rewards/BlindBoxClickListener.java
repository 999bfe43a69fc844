/*
 * Receives the adapter position of a box whose Claimed button was tapped.
 */
package app.rewards;

public interface BlindBoxClickListener {
    void onItemClick(int position);
}
