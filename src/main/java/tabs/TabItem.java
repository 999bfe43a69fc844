/*
 * One tab's ID, its title and icon resource IDs, and the factory for its fragment. getFragmentTag
 * builds the fragment tag from the ID, so tab 3 gives TabFragment_3 and IDs must be unique to keep
 * the tags apart.
 */
package tabs;

public class TabItem {
    public int tabId;
    public int titleRes;
    public int normalIconRes;
    public int selectedIconRes;
    public FragmentFactory fragmentFactory;

    public TabItem(int tabId, int titleRes, int normalIconRes, int selectedIconRes, FragmentFactory fragmentFactory) {
        this.tabId = tabId;
        this.titleRes = titleRes;
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
        this.fragmentFactory = fragmentFactory;
    }

    public String getFragmentTag() {
        return "TabFragment_" + tabId;
    }
}
