// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse.SelectionCreator): starts Android's image picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * forResult starts Intent.ACTION_GET_CONTENT for "image/*" (EXTRA_MIME_TYPES from the chosen
 * types, EXTRA_ALLOW_MULTIPLE when more than one may be picked) with startActivityForResult of the
 * fragment, or else of the activity. Matisse.obtainResult keeps no more than maxSelectable of the
 * result. Counting, capture, orientation and engine are accepted; the
 * system picker has its own.
 */
public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // No check here, though Matisse throws IllegalArgumentException below 1; a limit of 0 or
        // less makes obtainResult return nothing.
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (mimeTypes != null && !mimeTypes.isEmpty()) {
            String[] types = new String[mimeTypes.size()];
            int i = 0;
            for (MimeType type : mimeTypes) {
                types[i++] = type.toString();
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        Matisse.maxSelectable = maxSelectable;
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Fragment fragment = matisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
            return;
        }
        Activity activity = matisse.getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
