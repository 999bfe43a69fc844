/*
 * Builds a tab's fragment; TabController calls it whenever it needs a new instance for that tab.
 */
package tabs;

public interface FragmentFactory {
    TabFragment createFragment();
}
