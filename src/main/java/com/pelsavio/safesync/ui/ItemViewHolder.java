package com.pelsavio.safesync.ui;

import android.view.View;
import android.widget.ImageView;

import com.hgc.homecloud.R;

/**
 * This class holds 2 ImageView(s) in an item for reusing.
 */
final class ItemViewHolder {

    /** The reference to the whole item view. */
    private View view;


    /** The share icon of the item. */
    private ImageView shareIcon;

    /** The icon of the item. */
    private ImageView icon;

    /**
     * Constructs the holder with an item view.
     * @param view The item view to be held.
     */
    public ItemViewHolder(final View view) {
        // Child views are looked up lazily in the getters and cached, so each findViewById runs at
        // most once per holder while the row view is reused.
        this.view = view;
    }

    /**
     * Getter of the icon of the item, looked up on first use.
     * @return The icon of the item.
     */
    public final ImageView getIcon() {
        if (icon == null) {
            // If the layout has no R.id.icon, the field stays null and the lookup is repeated on
            // every call.
            icon = (ImageView) view.findViewById(R.id.icon);
        }
        return icon;
    }

    /**
     * Getter of the share icon of the item, looked up on first use.
     * @return The share icon of the item.
     */
    public final ImageView getShareIcon() {
        if (shareIcon == null) {
            shareIcon = (ImageView) view.findViewById(R.id.share_icon);
        }
        return shareIcon;
    }
}
