package cn.zenbebex.android.app;

import android.app.Application;

import cn.zenbebex.android.MainActivity;
import cn.zenbebex.android.R;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.db.QuickDB;
import cn.zenbebex.android.fragment.OrderFragment;
import cn.zenbebex.android.util.Conf;
import cn.zenbebex.android.util.SharePreferenceUtil;

import com.baidu.frontia.Frontia;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: keeps the shared preferences helper, the local databases, the image loader and
 * the emoticon map, and initialises the map SDK and Frontia once per process.
 */
public class MApplication extends Application {

    /** Name of the preferences file behind getmSpUtil(). */
    private static final String SP_FILE_NAME = "zenbebex";

    private static MApplication mInstance;

    /** The tab host while it is alive; MainActivity sets and clears it. */
    public MainActivity mainActivity;

    /** The current-orders tab, set by OrderFragment so other screens can call RefreshData. */
    public OrderFragment orderFragment;

    private SharePreferenceUtil mSpUtil;
    private DataCacheDB mDataCacheDB;
    private QuickDB mQuickDB;
    private DisplayImageOptions mRentCarLifeOptions;
    private Map<String, Integer> mFaceMap;

    public static MApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // 百度地图须在任何 MapView 创建之前初始化
        SDKInitializer.initialize(this);
        // WebViewActivity 的分享直接调用 Frontia.getSocialShare()
        Frontia.init(this, Conf.APIKEY);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public synchronized SharePreferenceUtil getmSpUtil() {
        if (mSpUtil == null) {
            mSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
        }
        return mSpUtil;
    }

    public synchronized DataCacheDB getDataCacheDB() {
        if (mDataCacheDB == null) {
            mDataCacheDB = new DataCacheDB(this);
        }
        return mDataCacheDB;
    }

    public synchronized QuickDB getQuickDB() {
        if (mQuickDB == null) {
            mQuickDB = new QuickDB(this);
        }
        return mQuickDB;
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Options for the rent-car-life article images: the default article picture while loading, for
     * an empty uri and on failure; cached in memory and on disk.
     */
    public synchronized DisplayImageOptions getRentCarLifeDisplayImageoptions() {
        if (mRentCarLifeOptions == null) {
            mRentCarLifeOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_rent_car_life)
                    .showImageForEmptyUri(R.drawable.default_rent_car_life)
                    .showImageOnFail(R.drawable.default_rent_car_life)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return mRentCarLifeOptions;
    }

    /**
     * Emoticon token, brackets included (as MessageAdapter matches it), to its drawable id.
     */
    public synchronized Map<String, Integer> getFaceMap() {
        if (mFaceMap == null) {
            mFaceMap = new HashMap<String, Integer>();
            mFaceMap.put("[smile]", R.drawable.core_face_smile);
        }
        return mFaceMap;
    }
}
