/*
 * Shows a list of bitmaps as swipeable pages in a ViewPager, with one indicator dot per real
 * banner, and treats the first and last bitmaps as copies of the opposite real ends. Callers set
 * the corner radius and the click listener, then pass titles, a dot drawable and the bitmaps to
 * updateDatas. show() rebuilds the dots and the adapter, either at once if the view exists or
 * later from onViewCreated. The page-change listener is added once in onCreateView. It keeps the
 * dot for page p lit at index p-1, and when scrolling stops on a copy it jumps without animation
 * to the real page that copy repeats.
 */
package com.bralerix.watemark.widget.carousel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.watemark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners the user swipes through. The first and last bitmaps repeat the opposite real ends, so
 * the pages run in a loop: settling on an end jumps to its real twin. Taps on real banners report
 * their position (1 to n-2).
 */
public class CarouselFragment extends Fragment {
    private ViewPager pager;
    private LinearLayout indicators;
    private float cornerRadius;
    private Object[] titles;
    private int indicatorRes;
    /**
     * Starts empty, so a show() run before updateDatas builds no dots and an adapter with zero
     * pages. updateDatas replaces this list with the caller's list rather than filling it.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private OnCarouselClickListener listener;

    public interface OnCarouselClickListener {
        void onCarouselClick(int position);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carousel, container, false);
        pager = view.findViewById(R.id.vp_banner);
        indicators = view.findViewById(R.id.ll_indicator);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicators.getChildCount(); i++) {
                    // Page p lights dot p-1. The end copies (0 and size-1) match no dot, and the
                    // jump below selects the real twin, which lights its dot through this same
                    // callback.
                    indicators.getChildAt(i).setSelected(i == position - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int last = bitmaps.size() - 1;
                // Reacts only once the swipe has fully settled, and only when there are at least
                // three bitmaps (last > 1). With five bitmaps, last is 4: resting on page 0 moves
                // to page 3, and resting on page 4 moves to page 1. Passing smoothScroll false
                // makes the swap invisible.
                if (state == ViewPager.SCROLL_STATE_IDLE && last > 1) {
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(last - 1, false);
                    } else if (pager.getCurrentItem() == last) {
                        pager.setCurrentItem(1, false);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // indicators and pager exist only from this point on, so data given to updateDatas before
        // the view was made is shown here.
        show();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setOnClickListener(OnCarouselClickListener listener) {
        this.listener = listener;
    }

    /** titles label the real banners (one each, in order); indicatorRes draws one dot per banner. */
    public void updateDatas(Object[] titles, int indicatorRes, ArrayList<Bitmap> bitmaps) {
        this.titles = titles;
        this.indicatorRes = indicatorRes;
        this.bitmaps = bitmaps;
        // Before onCreateView has run there is no pager, so the data is only stored and
        // onViewCreated shows it.
        if (pager != null) {
            show();
        }
    }

    private void show() {
        float density = getResources().getDisplayMetrics().density;
        indicators.removeAllViews();
        // One dot per real banner, covering indices 1 to size-2: five bitmaps give three dots, and
        // two or fewer give none.
        for (int i = 1; i < bitmaps.size() - 1; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(indicatorRes);
            // A 6 dp square with 3 dp on each side, converted to pixels; at density 2 that is 12
            // px wide with 6 px margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density));
            params.setMargins((int) (3 * density), 0, (int) (3 * density), 0);
            indicators.addView(dot, params);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bitmaps.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so this check is
                // identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView banner = new ImageView(container.getContext());
                banner.setScaleType(ImageView.ScaleType.FIT_XY);
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmaps.get(position));
                // cornerRadius is taken in dp and scaled by density here, so setCornerRadius only
                // takes effect if it is called before show() runs.
                drawable.setCornerRadius(cornerRadius * density);
                banner.setImageDrawable(drawable);
                // Maps an end copy to the real page it repeats: with five bitmaps, position 0
                // gives 3 and position 4 gives 1, while other positions stand for themselves. The
                // listener receives this number, so a tap on a copy reports the real banner.
                int real = position == 0 ? bitmaps.size() - 2 : position == bitmaps.size() - 1 ? 1 : position;
                // titles[real - 1] belongs to real page real. A missing array, a short array or a
                // null entry leaves the banner without a content description instead of failing.
                if (titles != null && real - 1 < titles.length && titles[real - 1] != null) {
                    banner.setContentDescription(titles[real - 1].toString());
                }
                banner.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onCarouselClick(real);
                    }
                });
                container.addView(banner);
                return banner;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Starts on the first real page so the user can swipe backward onto the copy at once.
        // getChildAt(0) is present because more than two bitmaps always produce at least one dot.
        if (bitmaps.size() > 2) {
            pager.setCurrentItem(1, false);
            indicators.getChildAt(0).setSelected(true);
        }
    }
}
