// Stand-in for Banner's default page animation (com.youth.banner.transformer.DefaultTransformer): a plain slide.
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0f);
        page.setAlpha(1f);
    }
}
