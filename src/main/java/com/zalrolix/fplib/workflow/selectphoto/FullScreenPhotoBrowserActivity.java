/*
 * A full screen photo pager. Each page is an ImageView that the Universal Image Loader fills from
 * the URL list. The title tracks the selected page, both when the pager first opens and on every
 * swipe. The up arrow closes the screen.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;

/**
 * Shows photos full screen, one a page, from extras "ImageUrlList" starting at "CurrentPosition";
 * the title tells which of how many.
 */
public class FullScreenPhotoBrowserActivity extends BaseActivity {
    public ViewPager pager;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fplib_activity_fullscreen_browser);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        urls = getIntent().getStringArrayListExtra("ImageUrlList");
        // A missing list becomes an empty one, so the adapter's count and the title can still read
        // it.
        if (urls == null) urls = new ArrayList<>();
        pager = findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView itself that instantiateItem returns.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Every page is a fresh view that fills the pager, and FIT_CENTER shows the whole
                // photo.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(urls.get(position), image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the page's view when the pager no longer keeps it.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        int position = getIntent().getIntExtra("CurrentPosition", 0);
        // The jump to the starting page is made without animation.
        pager.setCurrentItem(position, false);
        // The title is set directly, because at position 0 the pager does not move and so reports
        // no page change.
        showTitle(position);
    }

    private void showTitle(int position) {
        // For example, position 2 of 5 URLs passes 3 and 5 to the format string.
        setTitle(getString(R.string.fplib_photo_of, position + 1, urls.size()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the browser.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
