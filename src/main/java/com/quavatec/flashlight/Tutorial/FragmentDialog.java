/*
 * Builds the tutorial dialog from fragment_tutorial: an inline adapter gives the pager one centred
 * TextView per string in PAGES, and the close button dismisses the dialog even after the state is
 * saved.
 */
package com.quavatec.flashlight.Tutorial;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatec.flashlight.R;

/**
 * The tutorial: three pages in a ViewPager and a close button.
 */
public class FragmentDialog extends DialogFragment {

    /**
     * The pages in order; adding an id here adds a page, as getCount and instantiateItem both read
     * this array.
     */
    private static final int[] PAGES = {R.string.tutorial_page_1, R.string.tutorial_page_2, R.string.tutorial_page_3};

    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.tutorial_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                // Identity works because instantiateItem returns the page view itself as its key.
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                TextView page = new TextView(pager.getContext());
                page.setText(PAGES[position]);
                page.setGravity(Gravity.CENTER);
                // The one-argument setTextSize is in scaled pixels, while the padding below is in
                // raw pixels.
                page.setTextSize(18);
                page.setPadding(24, 24, 24, 24);
                pager.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object object) {
                // ViewPager keeps only the current page and its neighbours attached; others are
                // removed here and rebuilt when shown again.
                pager.removeView((View) object);
            }
        });
        view.findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Flashlight dismisses the tutorial in onStop, when the state may already be saved.
     */
    @Override
    public void dismiss() {
        // dismissAllowingStateLoss does not throw when called after onSaveInstanceState, as a
        // plain dismiss would.
        dismissAllowingStateLoss();
    }
}
