/*
 * Lets the banner widget load each slide through Picasso, using the path object's toString as the
 * image URL; a null path throws.
 */
package oblano.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Picasso 加载图片简单用法
        String url = path.toString();
        Picasso.with(context).load(url).into(imageView);
    }

}
