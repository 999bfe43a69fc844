/*
 * Supplies a ViewPager2 with one MessageListFragment per category string. The page count is the
 * list size, and each page is built from the category at its position.
 */
package app.message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStateAdapter {

    public List<String> categories;

    public CategoryPagerAdapter(FragmentActivity fragmentActivity, List<String> categories){
        super(fragmentActivity);
        this.categories = categories;
    }

    @Override
    public Fragment createFragment(int position) {
        return MessageListFragment.newInstance(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
