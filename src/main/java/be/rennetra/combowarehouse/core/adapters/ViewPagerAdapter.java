/*
 * Keeps two parallel lists, fragments and titles, which addFragment always grows together, so one
 * position indexes both. getItem and getPageTitle read them by position, and getCount is the
 * fragment list's size. The callers shown add every fragment before the adapter is attached to the
 * pager.
 */
package be.rennetra.combowarehouse.core.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the tab screens. Fragments appear in the order they are added, each with its
 * tab title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    /**
     * The single-argument FragmentPagerAdapter constructor is deprecated; the annotation only
     * silences that warning.
     */
    @SuppressWarnings("deprecation")
    public ViewPagerAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside the added range throws IndexOutOfBoundsException from the list.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
