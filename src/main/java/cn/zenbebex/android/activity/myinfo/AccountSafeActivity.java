/*
 * Lists account entries and lets the user replace their head image. Tapping the head row offers
 * gallery or camera, and either result goes to crop. The crop screen returns a bitmap, which is
 * JPEG-encoded, Base64-encoded and posted with the chosen file name, user id and key. On success,
 * the returned image address is shown in img_head and stored in preferences. Each entry row, like
 * the head row, shows a "new" marker until its first tap is saved. The camera file name is kept in
 * the saved instance state, because the camera can return after this activity has been recreated.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.order.MyLikeActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.CommonUtils;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.ImageUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.CommonItemView;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账户安全
 */
public class AccountSafeActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "ChangePersonInfoActivity";
	/* 请求码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Set to a timestamped name when the camera is launched, and read back when the camera
	 * returns, so the two must match. Because it is static, every instance of this activity shares
	 * it.
	 */
	private static String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	/**
	 * Sent as ImagefileName with the upload. Only the gallery path changes it; camera shots reuse
	 * the last value, which starts as "temp.jpg".
	 */
	private String fileName = "temp.jpg";
	private Bitmap bitmap;

	private MApplication app;
	private SharePreferenceUtil spUtil;
	private ImageLoader imageLoader;
	private Dialog mDialog;

	private RelativeLayout rl_img_head;
	private ImageView img_head, iv_new, iv_next;

	private CommonItemView civ_account_detail;// 账户详情
	private CommonItemView civ_manage_passwd;// 密码管理
	private CommonItemView civ_my_like;// 我喜欢的
	private CommonItemView civ_service_evaluate; // 评价服务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safe);
		// Restores the camera file name after recreation. Without this, the camera result would be
		// looked up under the default name.
		if (savedInstanceState != null && savedInstanceState.getString("photo_file_name") != null) {
			PHOTO_FILE_NAME = savedInstanceState.getString("photo_file_name");
		}

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putString("photo_file_name", PHOTO_FILE_NAME);
	}

	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		imageLoader = app.getImageLoader();
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.account_safe);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		// Before the first tap, the "new" badge shows and the arrow is INVISIBLE but still takes
		// its space. After the first tap, the badge is gone and the arrow shows.
		if (spUtil.getHasClickImgHead()) {
			iv_new.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);
		} else {
			iv_next.setVisibility(View.INVISIBLE);
			iv_new.setVisibility(View.VISIBLE);
		}

		civ_account_detail = (CommonItemView) findViewById(R.id.civ_account_detail);
		civ_account_detail.setOnClickListener(this);
		if (!spUtil.getHasClickAccountDetial())
			civ_account_detail.setIvNewVisibility(View.VISIBLE);

		civ_manage_passwd = (CommonItemView) findViewById(R.id.civ_manage_passwd);
		civ_manage_passwd.setOnClickListener(this);
		if (!spUtil.getHasClickPasswdManage())
			civ_manage_passwd.setIvNewVisibility(View.VISIBLE);

		civ_my_like = (CommonItemView) findViewById(R.id.civ_my_like);
		civ_my_like.setOnClickListener(this);
		if (!spUtil.getHasClickMyLike())
			civ_my_like.setIvNewVisibility(View.VISIBLE);

		civ_service_evaluate = (CommonItemView) findViewById(R.id.civ_service_evaluate);
		civ_service_evaluate.setOnClickListener(this);
		if (!spUtil.getHasClickEvauateService())
			civ_service_evaluate.setIvNewVisibility(View.VISIBLE);

		rl_img_head = (RelativeLayout) findViewById(R.id.rl_img_head);
		rl_img_head.setOnClickListener(this);
		img_head = (ImageView) findViewById(R.id.img_head);
		// Shows the last uploaded head image stored in preferences. An empty value leaves the
		// layout's own image.
		String uri = spUtil.getHeadImg();
		if (!TextUtils.isEmpty(uri)) {
			imageLoader.displayImage(uri, img_head, ImageUtil.getMyInfoHeadOptions());

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_img_head:// 上传头像
			spUtil.setHasClickImgHead(true);
			iv_new.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);

			// The dialog's ok action opens the gallery and its cancel action opens the camera.
			// Both come back through onActivityResult.
			DialogUtil.getChooseHeadImgDialog(this, new DialogUtil.OnClickButtonListener() {

				@Override
				public void ok(Bundle bundle) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}

				@Override
				public void cancel() {
					// Without external storage, no EXTRA_OUTPUT is set, and the camera result then
					// shows the no-storage message in onActivityResult.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (CommonUtils.hasSdcard()) {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
						// Gives a name of the form yyyyMMdd_HHmmss.jpg. The same name is turned
						// back into a File when the camera returns.
						PHOTO_FILE_NAME = sDateFormat.format(new Date()) + ".jpg";
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
					}
					startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
				}
			}).show();
			break;
		case R.id.civ_account_detail:
			spUtil.setHasClickAccountDetial(true);
			civ_account_detail.setIvNewVisibility(View.GONE);
			Intent intent = new Intent(this, ChangePersonInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.civ_manage_passwd:
			spUtil.setHasClickPasswdManage(true);
			civ_manage_passwd.setIvNewVisibility(View.GONE);
			intent = new Intent(this, ManagePasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.civ_my_like:
			spUtil.setHasClickMyLike(true);
			civ_my_like.setIvNewVisibility(View.GONE);
			intent = new Intent(this, MyLikeActivity.class);
			startActivity(intent);
			break;
		case R.id.civ_service_evaluate:
			spUtil.setHasClickEvauateService(true);
			civ_service_evaluate.setIvNewVisibility(View.GONE);
			intent = new Intent(this, EvaluateServiceFragmentActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch checks only for non-null data, not resultCode.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				String DCIMPath = "";
				// 取最近修改的图片作为备用
				Cursor cr = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
						MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
				// Only the first row, the most recently modified image, is read. An empty result
				// leaves DCIMPath empty.
				if (cr.moveToNext()) {
					DCIMPath = cr.getString(cr.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
				cr.close();
				// Tries the picked Uri first, then the newest image, then shows a message. For
				// example, a Uri whose path resolves to /x/y/pic.png gives fileName "pic.png"; an
				// unresolved path gives getFileName(null), which is "temp.jpg".
				if (uri != null) {
					fileName = getFileName(getRealPathFromURI(data.getData()));
					crop(uri);
				} else if (!TextUtils.isEmpty(DCIMPath)) {
					fileName = getFileName(DCIMPath);
					crop(Uri.fromFile(new File(DCIMPath)));
				} else {
					T.showShort(getApplicationContext(), "未能获取到图片");
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// Only RESULT_CANCELED is rejected. The photo is read from the file in
			// PHOTO_FILE_NAME, set at launch or restored in onCreate.
			if (resultCode != RESULT_CANCELED) {
				if (CommonUtils.hasSdcard()) {
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				} else {
					T.showShort(getApplicationContext(), "未找到存储卡，无法存储照片！");
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				try {
					// crop requests return-data, so the cropped image arrives as a Bitmap extra
					// sized by outputX and outputY of 250, not as a file.
					bitmap = data.getParcelableExtra("data");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Compresses at full JPEG quality. Base64.DEFAULT inserts line breaks into the
					// text sent as the filestream field.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					byte[] arr = Base64.encode(out.toByteArray(), Base64.DEFAULT);
					String photo = new String(arr);

					// Credentials are read from preferences at upload time rather than kept in
					// fields.
					String userId = spUtil.getUserid();
					String verifyCode = spUtil.getkey();
					mDialog = DialogUtil.getLoadingDialog(this);
					mDialog.show();
					RequestParams params = new RequestParams();
					params.put("ImagefileName", fileName);
					params.put("filestream", photo);
					params.put("userid", userId);
					params.put("verifyCode", verifyCode);
					String url = URLManage.FileUploadImage();
					HttpUtil.post(url, params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
							super.onFailure(statusCode, headers, responseBody, e);
							if (mDialog != null) {
								mDialog.dismiss();
							}
							if (statusCode == 0) {
								T.showShort(getApplicationContext(), R.string.http_failure);
							} else {
								T.showShort(getApplicationContext(), R.string.server_failure);
							}
						}

						@Override
						public void onSuccess(JSONObject json) {
							L.i("json", json.toString());
							if (mDialog != null) {
								mDialog.dismiss();
							}
							try {
								// getInt throws if resultcode is missing, and the catch below only
								// logs it.
								int resultcode = json.getInt("resultcode");
								if (resultcode == 0) {
									// The data field holds the new image address. It is both shown
									// and saved, so initView displays it next time.
									imageLoader.displayImage(json.optString("data"), img_head,
											ImageUtil.getMyInfoHeadOptions());
									spUtil.setHeadImg(json.optString("data"));
									T.showShort(getApplicationContext(), "头像上传成功");
								} else {
									String msg = json.getString("msg");
									T.showShort(getApplicationContext(), msg);
								}
							} catch (Exception e) {
								L.e(e.toString());
							}
						}
					});
				} catch (Exception e) {
					// A missing bitmap extra or a compress failure ends here, before the loading
					// dialog is created, with the same message as a failed pick.
					e.printStackTrace();
					T.showShort(getApplicationContext(), "未能获取到图片");
				}
			}
		}
	}

	/**
	 * Returns the DATA column for a content Uri, or null when there is no cursor, no such column
	 * or no row. managedQuery leaves the cursor to the activity, so it is not closed here.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index == -1 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}

	/**
	 * Returns the text after the last '/'. A null path or a path with no '/' gives "temp.jpg".
	 */
	public String getFileName(String apath) {
		if (apath == null)
			return "temp.jpg";
		// For example, "/sdcard/DCIM/a.jpg" has its last '/' at 12, giving substring(13, 18),
		// which is "a.jpg". A path ending in '/' gives "".
		int start = apath.lastIndexOf("/");
		int end = apath.length();
		if (start != -1 && end != -1) {
			return apath.substring(start + 1, end);
		} else
			return "temp.jpg";
	}

	private void crop(Uri uri) {
		// Asks for a 1:1 crop with a 250x250 output returned inline. onActivityResult reads it as
		// the "data" extra under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upload handlers null-check mDialog because it is cleared here.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
