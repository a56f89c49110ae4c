/*
 * Fills a ViewPager with one stretched ImageView per tutorial and loads each page's picture from
 * its imageUrl through the shared ImageLoader. The constructor sets up the loader. instantiateItem
 * creates and adds each page, and destroyItem removes it. The ImageView itself is the page key
 * that isViewFromObject compares.
 */
package app.study;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.selnenia.magnifier.bean.TutorialDetailedBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    public List<TutorialDetailedBean> tutorials;
    public Context context;

    public BannerAdapter(Context context, List<TutorialDetailedBean> tutorials) {
        this.context = context;
        this.tutorials = tutorials;
        // The loader singleton gets a default configuration built from the context before any page
        // asks it for an image.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
    }

    @Override
    public int getCount() {
        return tutorials.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Because getCount equals the list size, position stays below the size. With 3 tutorials,
        // page 2 reads index 2 % 3 = 2. An empty list yields no pages.
        ImageLoader.getInstance().displayImage(tutorials.get(position % tutorials.size()).imageUrl, imageView);
        //最后设置imageview的缩放方式,fit_xy为拉伸填满整个视图
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
