/*
 * Maps named tabs to fragments for a pager backed by FragmentStatePagerAdapter. The page count is
 * the number of tab names. Each page is chosen by the tab's name rather than its index, and the
 * fragment list is read at fixed slots that depend on whether BaseOnActivity reports PrompPlus
 * mode.
 */
package fenvolix.com.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import fenvolix.com.android.BaseObject.BaseOnActivity;

public class FragmentPager extends FragmentStatePagerAdapter {
    private ArrayList<String> menuTabs = null;
    private ArrayList<Fragment> fragmentArrayList = null;
    private FragmentManager fragmentManager = null;
    private Fragment mFragmentAtPos0;

    public void setMenuTabs(ArrayList<String> menuTabs) {
        this.menuTabs = menuTabs;
    }

    public void setTabFragment(ArrayList<Fragment> fragmentArrayList) {
        this.fragmentArrayList = fragmentArrayList;
    }

    public FragmentPager(FragmentManager fm, ArrayList<String> menuTabs, ArrayList<Fragment> fragmentArrayList) {
        super(fm);
        this.fragmentManager = fm;
        this.menuTabs = menuTabs;
        this.fragmentArrayList = fragmentArrayList;

    }

    @Override
    public Fragment getItem(int position) {
        // In PrompPlus mode five names map to slots 0 to 4. Otherwise only purchase and account
        // are mapped, to slots 0 and 1. For example, outside that mode the tabs [TAB_PURCHASE,
        // "TAB_ACCOUNT "] give page 1 the fragment in slot 1.
        if (BaseOnActivity.getInstance().isPrompPlus()) {
            if (menuTabs.get(position).equals("TAB_PRODUCT")) {
                return fragmentArrayList.get(0);
            } else if (menuTabs.get(position).equals("TAB_CART")) {
                return fragmentArrayList.get(1);
            } else if (menuTabs.get(position).equals("TAB_PURCHASE")) {
                return fragmentArrayList.get(2);
            } else if (menuTabs.get(position).equals("TAB_QUOTATION")) {
                return fragmentArrayList.get(3);
            } else if (menuTabs.get(position).equals("TAB_ACCOUNT ")) {
                return fragmentArrayList.get(4);
            }
        } else {
            if (menuTabs.get(position).equals("TAB_PURCHASE")) {
                return fragmentArrayList.get(0);
            } else if (menuTabs.get(position).equals("TAB_ACCOUNT ")) {
                return fragmentArrayList.get(1);
            }
        }
        // Any name not matched above yields null.
        return null;
    }

    @Override
    public int getCount() {
        return menuTabs.size();
    }
}
