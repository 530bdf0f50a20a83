/*
 * Shows one pager page built from newInstance arguments. onCreateView tags the photo view with its
 * asset path and asks the cache for the image. On a miss, the cache starts an ImageLoadTask, which
 * later sets the image only if the tag still names that path. Caption visibility lives in the
 * arguments, so a setCaptionsVisible call made before the view exists is applied when the view is
 * created.
 */
package com.mivorio.dev616791.app645351;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo pager: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    /**
     * Kept in the arguments, so that the state set before the view exists, or before the page is
     * recreated, still applies.
     */
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageCache imageCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so a page rebuilt from saved state has
        // none, and onCreateView falls back to the application's cache.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ARG_ASSET_PATH);
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(inflater.getContext());
        }

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag must be set before the load starts, because ImageLoadTask compares it with the
        // asset path before showing the result.
        photo.setTag(assetPath);
        BitmapDrawable cached = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // Clearing the tag on a cache hit means a load task still pending for this view will
            // cache its result without replacing the image.
            photo.setTag(null);
        }
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // No animation on first display; this only sets the stored visibility.
        showCaptions(false);
        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        // The value is written to the arguments first; when the view is not created yet,
        // captionPanel is null and onCreateView applies the value later.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            showCaptions(animate);
        }
    }

    private void showCaptions(boolean animate) {
        boolean visible = getArguments().getBoolean(ARG_CAPTIONS_VISIBLE);
        // Animation runs only when the state actually changes: for example, visible true with the
        // panel GONE fades in, while a panel that is already VISIBLE is left as it is.
        if (animate && visible != (captionPanel.getVisibility() == View.VISIBLE)) {
            captionPanel.startAnimation(AnimationUtils.loadAnimation(captionPanel.getContext(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        // GONE rather than INVISIBLE, so hidden captions take no layout space.
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
