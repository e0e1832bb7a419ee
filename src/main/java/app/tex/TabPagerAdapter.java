package app.tex;

import androidx.fragment.app.d_2;
import androidx.fragment.app.i_2;
import androidx.fragment.app.n_2;

import com.selvivex.android.txts2tex.Tab1;

import java.util.ArrayList;

public class TabPagerAdapter extends n_2
{


    // Count number of tabs
    int count;
    private ArrayList<String> titles;

    public TabPagerAdapter(i_2 fm, int count, ArrayList<String> titles)
    {
        super(fm);
        this.count= count;
        this.titles= titles;

    }

    /**
     * Returns the count given at construction, so titles needs at least that many entries.
     */
    @Override public int c() { return count; }

    @Override public CharSequence e(int position)
    // get pages names
    {
        return titles.get(position);
    }

    /**
     * Every call builds a new Tab1 page for the given position.
     */
    @Override public d_2 p(int position)
    {

        new Tab1();
        return Tab1.newInstance(position);
    }


}
