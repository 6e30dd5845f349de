/*
 * Supplies the five tabs of a support-library ViewPager: getItem builds a fresh fragment for each
 * position, while getCount and getPageTitle read a static title array loaded from string
 * resources.
 */
package com.ixdarel.supercallrecorder;

import android.content.Context;

class CallPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    /**
     * Static, so every adapter shares the titles from the latest constructor or refreshTabTitles
     * call, and getCount follows the array's length.
     */
    private static String tabTitles[];

    CallPagerAdapter(Context context, android.support.v4.app.FragmentManager fm)
    {
        super(fm);
        tabTitles = new String[] { context.getString(R.string.all_calls), context.getString(R.string.incoming_calls),
             context.getString(R.string.outgoing_calls), context.getString(R.string.by_date_calls),
                context.getString(R.string.by_name_calls)

        };
    }

    /**
     * Reloads the same five resource strings from the given context without building a new
     * adapter.
     */
    static void refreshTabTitles(Context context)
    {
        tabTitles = new String[] { context.getString(R.string.all_calls), context.getString(R.string.incoming_calls),
                context.getString(R.string.outgoing_calls), context.getString(R.string.by_date_calls),
                context.getString(R.string.by_name_calls)

        };
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Any position from 4 up falls through to the contact list page.
        if (position == 0)
            return new CallListFragment();
        else if (position == 1)
            return new IncomingFragment();
        else if (position == 2)
            return new OutgoingFragment();
        else if (position == 3)
            return new DateRecordingsFragment();
        else
            return new ContactRecordingsFragment();
    }

    // Returns the page title
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the array, e.g. position 6 with 5 titles shows
        // title 1.
        return CallPagerAdapter.tabTitles[position % tabTitles.length].toUpperCase();
    }

}
