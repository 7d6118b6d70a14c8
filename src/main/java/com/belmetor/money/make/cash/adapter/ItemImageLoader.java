package com.belmetor.money.make.cash.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belmetor.money.make.cash.R;
import com.bumptech.glide.Glide;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads an item's image_url into a row's ImageView. The value is an http(s) URL, a bundled file
 * name such as "referral.png" (the drawable of the same name without extension) or a drawable id
 * in decimal; anything unknown shows the guest picture.
 */
final class ItemImageLoader {

    private ItemImageLoader() {
    }

    static void load(ImageView imageView, String imageUrl) {
        Context context = imageView.getContext();

        if (StringUtils.startsWithIgnoreCase(imageUrl, "http")) {
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.guest)
                    .error(R.drawable.guest)
                    .into(imageView);
            return;
        }

        int drawableId = R.drawable.guest;
        if (StringUtils.isNumeric(imageUrl)) {
            try {
                drawableId = Integer.parseInt(imageUrl);
            } catch (NumberFormatException e) {
                drawableId = R.drawable.guest;
            }
        } else if (StringUtils.isNotBlank(imageUrl)) {
            String drawableName = StringUtils.lowerCase(StringUtils.substringBeforeLast(imageUrl.trim(), "."));
            int found = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            if (found != 0) {
                drawableId = found;
            }
        }

        // Glide 3 decodes bitmaps only, so an XML drawable comes through the placeholder and
        // error drawables, which are the same resource.
        Glide.with(context)
                .load(drawableId)
                .placeholder(drawableId)
                .error(drawableId)
                .into(imageView);
    }
}
