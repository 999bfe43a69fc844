package tabs;

public class TabItem {
    public int tabId;
    public int index;
    public int flags;
    public int order;
    public FragmentFactory fragmentFactory;

    public TabItem(int tabId, int index, int flags, int order, FragmentFactory fragmentFactory) {
        this.tabId = tabId;
        this.index = index;
        this.flags = flags;
        this.order = order;
        this.fragmentFactory = fragmentFactory;
    }

    /**
     * The tag depends only on tabId, so 3 gives "TabFragment_3". Tab ids must be unique for tag
     * lookups to work.
     */
    public String getFragmentTag() {
        return "TabFragment_" + tabId;
    }
}
