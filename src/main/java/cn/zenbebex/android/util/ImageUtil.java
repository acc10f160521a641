/*
 * Builds and caches four image-loader option sets on first use, each with its own placeholder for
 * loading, an empty URI and failure. All of them cache in memory and on disk and follow the EXIF
 * orientation. Every set except the general one draws rounded corners.
 */
package cn.zenbebex.android.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import cn.zenbebex.android.R;

/**
 * Display options for the image loader, built once each.
 */
public class ImageUtil {

    /**
     * Each field stays null until its getter first runs and is then reused for the life of the
     * process.
     */
    private static DisplayImageOptions options;
    private static DisplayImageOptions headOptions;
    private static DisplayImageOptions driverHeadOptions;
    private static DisplayImageOptions myInfoHeadOptions;

    private ImageUtil() {
    }

    /** Car pictures and chat images. */
    public static DisplayImageOptions getOptions() {
        if (options == null) {
            options = build(R.drawable.default_rent_car_life, false);
        }
        return options;
    }

    /** User heads: friends, chat, evaluations. */
    public static DisplayImageOptions getHeadOptions() {
        if (headOptions == null) {
            headOptions = build(R.drawable.head_passenger, true);
        }
        return headOptions;
    }

    /** The driver head in the chat. */
    public static DisplayImageOptions getDriverHeadOptions() {
        if (driverHeadOptions == null) {
            driverHeadOptions = build(R.drawable.ico_ren, true);
        }
        return driverHeadOptions;
    }

    /** The user's own avatar in MyInfo and account safety. */
    public static DisplayImageOptions getMyInfoHeadOptions() {
        if (myInfoHeadOptions == null) {
            myInfoHeadOptions = build(R.drawable.person_info_head_default, true);
        }
        return myInfoHeadOptions;
    }

    /**
     * One placeholder covers all three states, so a failed or empty load looks the same as one
     * still loading.
     */
    private static DisplayImageOptions build(int placeholder, boolean rounded) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
        if (rounded) {
            // RoundedBitmapDisplayer takes its corner radius in pixels, so 20 is not scaled by
            // screen density.
            builder.displayer(new RoundedBitmapDisplayer(20));
        }
        return builder.build();
    }
}
