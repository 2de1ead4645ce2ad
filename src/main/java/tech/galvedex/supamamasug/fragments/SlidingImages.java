/*
 * Feeds a ViewPager one ImageView per URL in the list. instantiateItem inflates sliding_image,
 * lets Picasso load the URL fitted and center-cropped, adds the view to the container and returns
 * that same view as the page's key object, which isViewFromObject and destroyItem rely on.
 */
package tech.galvedex.supamamasug.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import tech.galvedex.supamamasug.R;

/**
 * The details screens' image carousel: a page per image URL.
 */
public class SlidingImages extends PagerAdapter {
    private List<String> images;
    private Context context;

    public SlidingImages(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives zero pages.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.sliding_image, container, false);
        // Picasso loads asynchronously, so the page shows before its image arrives.
        Picasso.get().load(images.get(position)).fit().centerCrop().into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
