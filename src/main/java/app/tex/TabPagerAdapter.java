/*
 * Supplies a fixed number of pager pages, each a fragment created by Tab1.newInstance with its
 * position. Page titles come from the titles list, which needs at least count entries, since
 * getPageTitle reads titles.get(position).
 */
package app.tex;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selvivex.android.txts2tex.Tab1;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter
{


    // Count number of tabs
    int count;
    private ArrayList<String> titles;

    public TabPagerAdapter(FragmentManager fm, int count, ArrayList<String> titles)
    {
        super(fm);
        this.count= count;
        this.titles= titles;

    }

    @Override public int getCount() { return count; }

    @Override public CharSequence getPageTitle(int position)
    // get pages names
    {
        return titles.get(position);
    }

    @Override public Fragment getItem(int position)
    {

        return Tab1.newInstance(position);
    }


}
