/*
 * Supplies one inflated page per image to a ViewPager, loading each image into its ImageView with
 * Picasso from either a URL string or a local File. instantiateItem adds the page view to the
 * container and returns that same view as the page key, isViewFromObject matches pages by
 * identity, and destroyItem removes the view again. Taps on an image are forwarded with their
 * position to the listener given to setOnItemClickListener, which must be set before any page is
 * tapped.
 */
package oblano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import oblano.barrierfree.R;

import java.io.File;
import java.util.List;

/**
 * ViewPager适配器
 */
public class ImagePagerAdapter<T> extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<T> images;

    public ImagePagerAdapter(Context context, List<T> images) {
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_image_pager, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imagePage);
        // The source type is chosen from the first element only, so the list should hold only
        // Strings or only Files. A mixed list would make the cast on a later element throw, and a
        // list of any other type shows pages with no image loaded.
        if(images.get(0) instanceof String){//网络图片
            Picasso.with(context).load((String) images.get(position)).into(imageView);
        }else if(images.get(0) instanceof File){//本地图片
            Picasso.with(context).load((File) images.get(position)).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(imageView, position);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

}
