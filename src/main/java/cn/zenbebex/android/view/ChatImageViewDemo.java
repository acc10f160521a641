package cn.zenbebex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.ImageUtil;
import cn.zenbebex.android.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ChatImageViewDemo extends LinearLayout {

	private Context context;
	private boolean left = true;
	private ImageView imageView;
	private String imgUrl;
	private CircleProgressBar progressBar;

	/**
	 * Only the attribute constructor inflates the layout and finds the child views that setImgUrl
	 * relies on.
	 */
	public ChatImageViewDemo(Context context) {
		super(context);
		this.context = context;
	}

	public ChatImageViewDemo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChatImageViewDemo);
		// Index 0 of the ChatImageViewDemo styleable; when the attribute is absent the bubble is
		// drawn as the other side's (left).
		left = a.getBoolean(0, true);
		a.recycle();
		
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater ll = (LayoutInflater) context
				.getSystemService(inflater);
		ll.inflate(R.layout.chat_image_view_demo, this);
		if(left) 
			setBackgroundResource(R.drawable.selector_msg_text_bubble_other);
		else 
			setBackgroundResource(R.drawable.selector_msg_text_bubble_me);
		

		imageView = (ImageView) findViewById(R.id.imageView1);
		progressBar = (CircleProgressBar) findViewById(R.id.chat_image_progress);
		progressBar.setVisibility(View.VISIBLE);
		
		
	}

	public void setImgUrl(String imgUrl) {
		L.d(imgUrl);
		this.imgUrl = imgUrl;
		// Local files show at once, so the progress bar is hidden first and no listeners are
		// attached.
		if(imgUrl.startsWith("file://")) {
			progressBar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(imgUrl, imageView);
		} else {
			ImageLoader.getInstance().displayImage(imgUrl, imageView,ImageUtil.getOptions(), new ImageLoadingListener() {
	
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}
	
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			},new ImageLoadingProgressListener() {
				
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Integer percent; for example 512 bytes of 2048 gives 25.
					int progress = current * 100/total;
					L.d("current"+current+"  total  "+total);
					progressBar.setProgress(progress);
				}
			});
		}
	}

	public void setLift(boolean left) {
	}

}
