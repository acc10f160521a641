/*
 * Shows either a first-run intro pager or a timed splash screen before the main screen. On first
 * launch it clears the stored first-run flag and shows four intro images in a swipeable pager with
 * a dot indicator; nothing in this class moves on from that pager. On later launches it shows the
 * splash, asks the server for splash settings, and after one second starts MainActivity, passing
 * on any "msg" extra. A newer splash image named by the server is downloaded in the background to
 * the private file load.png, and the stored version is raised, so the image appears from the next
 * launch on.
 */
package cn.zenbebex.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.fragment.IntroPageFragment;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.L;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoActivity extends FragmentActivity {
	/**
	 * Intro pages in order; the adapter wraps positions past the end back onto this array with a
	 * modulo.
	 */
	protected final int[] CONTENT = new int[] { R.drawable.loade1,
			R.drawable.loade2, R.drawable.loade3, R.drawable.loade4, };
	private Bitmap bitmap;
	private MApplication app;

	/**
	 * Version of the last downloaded splash, read once in onCreate and compared with the server's
	 * Version.
	 */
	private int version;

	private Dialog mDialog;
	/**
	 * Runs the delayed jump to MainActivity; onDestroy clears it so that jump cannot fire after
	 * the activity is gone.
	 */
	private final Handler mHandler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		// Frees the splash bitmap's pixel memory once the activity whose background drew it is
		// destroyed.
		if (bitmap != null)
			bitmap.recycle();

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MApplication.getInstance();
		 version = app.getmSpUtil().getLoadVersion();
		// The flag is cleared before the intro is built, so the intro appears on one launch only,
		// even if the user leaves it early.
		if (app.getmSpUtil().getFirst()) {
			app.getmSpUtil().setFirst(false);
			setContentView(R.layout.simple_circles);
			mAdapter = new IntroPagerAdapter(getSupportFragmentManager());

			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);

			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
		} else {

			setContentView(R.layout.activity_logo);
			RelativeLayout background=(RelativeLayout) findViewById(R.id.relative);
			// Starts the async theme request first; its reply may later replace the background
			// chosen just below.
			getLoadTheme(background);
			
			
			// A missing load.png makes openFileInput throw, which lands here and leaves bitmap
			// null, so the bundled logo is used.
			try {
				bitmap = decodeCachedSplash();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap == null)
				background.setBackgroundResource(R.drawable.logo);
			else
			 background.setBackgroundDrawable(new BitmapDrawable(bitmap));

			// One second after setup MainActivity opens with the incoming "msg" extra copied over,
			// and finish() takes the splash off the back stack.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(LogoActivity.this,
							MainActivity.class);
					if (getIntent().hasExtra("msg"))
						intent.putExtra("msg",
								getIntent().getStringExtra("msg"));
					startActivity(intent);
					finish();
				}
			}, 1000);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class IntroPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Page count, starting at the four CONTENT images.
		 */
		private int mCount = CONTENT.length;

		public IntroPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Wraps with modulo: with a count of 6, positions 4 and 5 show loade1 and loade2
			// again.
			return IntroPageFragment.newInstance(CONTENT[position % CONTENT.length]);
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			// Counts outside 1 to 10 are ignored; accepted ones refresh the pager.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
	}

	IntroPagerAdapter mAdapter;

	ViewPager mPager;

	PageIndicator mIndicator;

	
	/**
	 * Fetches splash settings and applies them to background. Only a resultcode of 0 with a
	 * non-empty ImageUrl is acted on: a Version above the stored one starts a download, otherwise
	 * the cached image is reused; any other resultcode shows the bundled logo. Parse errors, such
	 * as an empty data array, are only logged.
	 */
	void getLoadTheme(final RelativeLayout background) {
		String urlString = URLManage.GetAppLoad();
		RequestParams params = new RequestParams();
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				if (null != mDialog) {
					mDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(JSONArray arg0) {
				if (null != mDialog) {
					mDialog.dismiss();
				}
			}
			@Override
			public void onFailure(Throwable t) {
				if (null != mDialog) {
					mDialog.dismiss();
				}
			}
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (null != mDialog) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					if(resultcode==0){
						// Only the first entry of the data array is read.
						JSONObject info = json.getJSONArray("data").getJSONObject(0);
						final String imageUrl = info.getString("ImageUrl");
						int  loadversion= info.getInt("Version");
						
						if (!TextUtils.isEmpty(imageUrl)){
							// The stored version is raised once the new image has been downloaded.
							if(loadversion>version){
								// getNetBitmap does blocking network and file I/O, so it runs on
								// its own thread; the new image is only saved now, not shown.
								new Thread() {
									public void run() {
										if (getNetBitmap(imageUrl, "load.png",
												LogoActivity.this) != null)
											app.getmSpUtil().setLoadVersion(loadversion);
									}

								}.start();
							}else{
								//load已存在下载过
								if(bitmap==null){
									// Retries the cache when onCreate could not read it; if the
									// file is still missing, the throw skips to the catch below
									// and the logo set in onCreate stays.
									bitmap = decodeCachedSplash();
									 background.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
								
								if (bitmap == null)
								 background.setBackgroundResource(R.drawable.logo);
							}
						}
					}else{
						 background.setBackgroundResource(R.drawable.logo);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}

		});
	}

	/**
	 * Downloads and decodes the image at strUrl, then writes it as full-quality PNG into the app's
	 * private file fileName (mode 0 is MODE_PRIVATE, which overwrites). Returns the decoded
	 * bitmap, or null if any step throws, so callers treat null as failure. The finally block
	 * closes both streams and disconnects whether or not the copy worked.
	 */
	private static Bitmap getNetBitmap(String strUrl, String fileName,
			Context context) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.connect();
			in = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			out = context.openFileOutput(fileName, 0);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (con != null)
				con.disconnect();
		}
		return bitmap;
	}

	/** Decodes the splash image that getNetBitmap saved; opening it throws until one has been. */
	private Bitmap decodeCachedSplash() throws IOException {
		InputStream is = openFileInput("load.png");
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Closes c, ignoring null and close errors, so it can run in finally on streams already closed
	 * or never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
