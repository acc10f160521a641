/*
 * Displays one image URL full screen through the application's shared image loader. The "flag"
 * extra chooses the display options, and with them the placeholder that appears while the image
 * loads or when it fails. Tapping anywhere on the frame finishes the activity.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows a chat picture full size. Extras: "imgUrl" and "flag" ("0" a picture message, "1" the
 * driver's head, "2" the user's head; the heads keep their own placeholders). A tap closes it.
 */
public class ImgShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_img_show);
        String imgUrl = getIntent().getStringExtra("imgUrl");
        String flag = getIntent().getStringExtra("flag");
        DisplayImageOptions options;
        // A missing or unknown flag falls through to the general picture options.
        if ("1".equals(flag)) {
            options = ImageUtil.getDriverHeadOptions();
        } else if ("2".equals(flag)) {
            options = ImageUtil.getHeadOptions();
        } else {
            options = ImageUtil.getOptions();
        }
        ImageView iv_img_show = (ImageView) findViewById(R.id.iv_img_show);
        MApplication.getInstance().getImageLoader().displayImage(imgUrl, iv_img_show, options);
        findViewById(R.id.fl_img_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
