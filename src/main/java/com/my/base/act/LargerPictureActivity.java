/*
 * Shows a list of picture URLs full screen, one per page. open packs the URLs and starting index
 * into an Intent; onCreate builds a black ViewPager whose adapter makes one ImageView per page and
 * loads its URL through MyImage. The pager creates and removes these pages itself as the user
 * swipes.
 */
package com.my.base.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.base.utils.MyImage;

import java.util.ArrayList;

/**
 * Full-screen pictures, one per page, opened at index. A tap on a picture closes the screen.
 */
public class LargerPictureActivity extends Activity {

    public static void open(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, LargerPictureActivity.class);
        // The keys "urls" and "index" must match the ones onCreate reads.
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the anonymous adapter can use it; the screen needs the "urls" extra that open
        // sets.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, since instantiateItem returns the view
                // it adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(LargerPictureActivity.this);
                MyImage.load(LargerPictureActivity.this, urls.get(position), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The pager shows only views the adapter adds to the container, and destroyItem
                // later removes this same view.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter because the pager can only move to a page once it has an adapter;
        // with no "index" extra it opens on page 0.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
