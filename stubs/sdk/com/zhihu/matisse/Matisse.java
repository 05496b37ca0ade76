// Stand-in for the Matisse image picker (com.zhihu.matisse.Matisse): hands on to Android's own picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** The limit of the picker started last; the system picker may hand back more than that. */
    static int maxSelectable = Integer.MAX_VALUE;

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    /**
     * The picked images: the result's data Uri and every Uri of its ClipData, without repeats, and
     * no more than the picker's maxSelectable.
     */
    public static List<Uri> obtainResult(Intent data) {
        // Unlike Matisse, which reads its own result extra, this reads the system picker's data
        // Uri and ClipData.
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        Uri single = data.getData();
        if (single != null && !uris.contains(single)) {
            uris.add(0, single);
        }
        while (uris.size() > maxSelectable) {
            uris.remove(uris.size() - 1);
        }
        return uris;
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }
}
