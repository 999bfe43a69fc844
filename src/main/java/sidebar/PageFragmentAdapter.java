/*
 * Feeds ViewPager2 its pages from a caller-supplied fragment list: createFragment returns the
 * stored instance at that position instead of building one, and the page count is the list's size.
 */
package sidebar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ui.BaseFragment;

import java.util.List;

public class PageFragmentAdapter extends FragmentStateAdapter {
    public final List<BaseFragment> fragments;

    public PageFragmentAdapter(@NonNull FragmentActivity fragmentActivity, List<BaseFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
