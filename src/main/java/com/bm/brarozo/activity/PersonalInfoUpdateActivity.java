/*
 * Lets a user fill in their real name, email, company and buyer demand, and replace their
 * portrait. On creation it makes sure two external-storage folders exist, wires the views and
 * masks the stored phone number. It then fires two FinalHttp posts that load the current portrait
 * and the profile fields. Each post shows a loading dialog in onStart and dismisses it in
 * onSuccess or onFailure. Submitting validates the fields and posts them back, while the portrait
 * path runs through a picker dialog, camera or gallery, the system crop activity and
 * onActivityResult, which writes the cropped bitmap to cropFile and uploads it; every request
 * identifies the user by the launching intent's "user_id" extra.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.User;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.InputMessageVerify;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.brarozo.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for both the submit button and the portrait button through one switch on the view
 * id.
 */
public class PersonalInfoUpdateActivity extends Activity implements
		View.OnClickListener {
	/* 中部控件 */
	private TextView tv_public_title = null;// 标题
	private ImageView iv_left_return = null;// 左边返回按钮

	/* 上部控件 */
	private ImageView iv_user_portrait = null;// 用户头像
	private TextView tv_user_name = null;// 用户名

	/**
	 * Starts either a direct upload or the picker dialog, depending on isUploading; after a
	 * successful upload it is reset to its orange "上传头像" look.
	 */
	private Button but_uploading = null;// 上传头像的事件

	// 拍照获得的图片
	private File cameraFile = new File(Environment
			.getExternalStorageDirectory() + "/brarozo/camera/", "camera.jpg");

	// 裁剪过的图片
	private File cropFile = new File(Environment
			.getExternalStorageDirectory() + "/brarozo/crop/", "crop.jpg");

	/** 请求码 **/
	private static final int PHOTO_REQUEST_CAMERA = 100;// 拍照
	/**
	 * The three request codes must stay distinct, since onActivityResult tells the camera, gallery
	 * and crop results apart only by them.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 200;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 300;// 裁剪

	/* 判断是否是上传头像，一开始默认是修改头像 */
	private boolean isUploading = false;

	/**
	 * The private "user" store, read here for "user_phone" and written with "user_pic" after a
	 * successful upload.
	 */
	private SharedPreferences preferences = null;

	/* 编辑框 */
	private EditText et_true_name = null;// 真实姓名
	private EditText et_email = null;// 邮箱
	private EditText et_company = null;// 公司
	private EditText et_buyer_demand = null;// 买家需求

	private Button but_submit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_update);
		// Both folders are created before any camera or crop intent is told to write into them;
		// mkdirs also creates the shared parent folder, and its result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/brarozo/camera/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dir2 = new File(Environment.getExternalStorageDirectory()
				+ "/brarozo/crop/");
		if (!dir2.exists()) {
			dir2.mkdirs();
		}
		initWidgetData();
	}

	// 初始化数据
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("完善个人信息");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		et_true_name = (EditText) findViewById(R.id.personal_info_update_true_name);
		// Each field gets its own MaxInputTextLengthWatchr limit: 10 for the name, 30 for the
		// email, 20 for the company and 30 for the demand.
		et_true_name.addTextChangedListener(new MaxInputTextLengthWatchr(10,
				et_true_name));
		et_email = (EditText) findViewById(R.id.personal_info_update_email);
		et_email.addTextChangedListener(new MaxInputTextLengthWatchr(30,
				et_email));
		et_company = (EditText) findViewById(R.id.personal_info_update_company);
		et_company.addTextChangedListener(new MaxInputTextLengthWatchr(20,
				et_company));
		et_buyer_demand = (EditText) findViewById(R.id.personal_info_update_buyer_demand);
		et_buyer_demand.addTextChangedListener(new MaxInputTextLengthWatchr(30,
				et_buyer_demand));
		but_submit = (Button) findViewById(R.id.personal_info_update_submit);
		// Submit and upload share this activity's onClick, which branches on the view id.
		but_submit.setOnClickListener(this);
		iv_user_portrait = (ImageView) findViewById(R.id.personal_info_update_imageView_user_portrait);
		tv_user_name = (TextView) findViewById(R.id.personal_info_update_textView_user_name);
		but_uploading = (Button) findViewById(R.id.personal_info_update_button_uploading_user_portrait);
		but_uploading.setOnClickListener(this);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String phone = preferences.getString("user_phone", null);
		// Keeps the first three and last four characters, so "13812345678" shows as "138****5678";
		// with no stored phone the name view keeps its layout text.
		if (phone != null) {
			tv_user_name.setText(phone.substring(0, 3) + "****"
					+ phone.substring(phone.length() - 4, phone.length()));
		}
		// The loading placeholder stays until the portrait request replaces it.
		iv_user_portrait.setImageResource(R.drawable.ic_http_pic_load);
		// Both requests run at the same time, each with its own loading dialog.
		getUserInfo();
		getPersonalInfo();
	}

	/** 进入个人资料时，获取用户的头像 **/
	private void getUserInfo() {
		// Posts the user id as "id"; only a response whose "status" is "1" changes the portrait,
		// using the "pic" value as the image address.
		String url = "http://www.auction-app.example/mobi/employee/findById.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// The timeout is 15000 ms, so after 15 seconds without an answer onFailure shows the
		// timeout toast.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("id", getIntent().getStringExtra("user_id"));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======获取用户头像=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					if (job.getString("status").equals("1")) {
						FinalBitmap finalBitmap = FinalBitmap
								.create(PersonalInfoUpdateActivity.this);
						iv_user_portrait
								.setImageResource(R.drawable.ic_http_pic_error);
						finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
						// FinalBitmap shows the loading image while fetching and falls back to the
						// default user picture if the address can't be loaded.
						finalBitmap.configLoadfailImage(R.drawable.ic_default_user_pic);
						finalBitmap.display(iv_user_portrait,
								job.getString("pic"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the dialog also closes when the response is not
				// valid JSON or lacks a key.
				dialog.dismiss();
			}

			// 开始连接
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				// 显示加载等待框
				dialog = new Dialog(PersonalInfoUpdateActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(PersonalInfoUpdateActivity.this);
				dialog.setContentView(inflater
						.inflate(R.layout.loading_item, null));
			}

			// 访问失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PersonalInfoUpdateActivity.this, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info_update_submit:
			// Nothing happens unless CheckInternet reports a network; the User object only feeds
			// verifyUser, and updatePersonalInfo reads the EditTexts again itself.
			if (CheckInternet.getNetwrokState(PersonalInfoUpdateActivity.this)) {
				User user = new User();
				user.setTrueName(et_true_name.getText().toString());
				user.setEmail(et_email.getText().toString());
				user.setCompany(et_company.getText().toString());
				user.setDemand(et_buyer_demand.getText().toString());
				if (InputMessageVerify.verifyUser(
						PersonalInfoUpdateActivity.this, user)) {
					updatePersonalInfo();
				}
			}
			break;
		case R.id.personal_info_update_button_uploading_user_portrait:
			if (CheckInternet.getNetwrokState(PersonalInfoUpdateActivity.this)) {
				// With isUploading set, the existing cropFile is sent straight away; otherwise the
				// camera/gallery picker opens.
				if (isUploading) {
					uploadingPortrait();
				} else {
					showDialog();
				}
			}
			break;
		}
	}

	/** 获取个人资料 **/
	private void getPersonalInfo() {
		// This endpoint takes the id under "userId", unlike the other three requests, which send
		// "id".
		String url = "http://www.auction-app.example/mobi/employee/findEmployee.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("userId", getIntent().getStringExtra("user_id"));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======获取个人信息=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// 获取失败
					if (status.equals("0")) {
						Toast.makeText(PersonalInfoUpdateActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					// 获取成功
					if (status.equals("1")) {
						// Maps "userName", "email", "companyName" and "requirement" from the "emp"
						// object onto the four fields; a missing key throws and leaves the later
						// fields unset.
						JSONObject empObj = job.getJSONObject("emp");
						et_true_name.setText(empObj.getString("userName"));
						et_email.setText(empObj.getString("email"));
						et_company.setText(empObj.getString("companyName"));
						et_buyer_demand.setText(empObj
								.getString("requirement"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			// 开始连接
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				// 显示加载等待框
				dialog = new Dialog(PersonalInfoUpdateActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(PersonalInfoUpdateActivity.this);
				dialog.setContentView(inflater
						.inflate(R.layout.loading_item, null));
			}

			// 访问失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PersonalInfoUpdateActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/** 更新用户信息 **/
	private void updatePersonalInfo() {
		// Sends the id plus the four field values under the same keys that getPersonalInfo reads,
		// so a saved form reloads unchanged.
		String url = "http://www.auction-app.example/mobi/employee/updateEmployee.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("id", getIntent().getStringExtra("user_id"));
		params.put("userName", et_true_name.getText().toString());
		params.put("email", et_email.getText().toString());
		params.put("companyName", et_company.getText().toString());
		params.put("requirement", et_buyer_demand.getText().toString());
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======更改个人信息=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(PersonalInfoUpdateActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					// Only a success toast is shown; the fields already hold what was sent, so
					// nothing is reloaded.
					if (status.equals("1")) {
						Toast.makeText(PersonalInfoUpdateActivity.this, "操作成功！",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			// 开始连接
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				// 显示加载等待框
				dialog = new Dialog(PersonalInfoUpdateActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(PersonalInfoUpdateActivity.this);
				dialog.setContentView(inflater
						.inflate(R.layout.loading_item, null));
			}

			// 访问失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PersonalInfoUpdateActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/** 上传头像 **/
	private void uploadingPortrait() {
		// Sends the id and cropFile as the "userImage" file part; if cropFile can't be opened, the
		// exception is printed and the post goes out with whatever params were added before it.
		String url = "http://www.auction-app.example/mobi/employee/imageUpload.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		try {
			params.put("id", getIntent().getStringExtra("user_id"));
			params.put("userImage", cropFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======上传头像=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(PersonalInfoUpdateActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					if (status.equals("1")) {
						Toast.makeText(PersonalInfoUpdateActivity.this,
								"上传成功！", Toast.LENGTH_SHORT).show();
						// On success the button returns to its normal state and the returned "pic"
						// address is stored under "user_pic"; commit writes it synchronously.
						isUploading = false;
						but_uploading
								.setBackgroundResource(R.drawable.drawable_but_orange);
						but_uploading.setText("上传头像");
						// 更新sp
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("user_pic", job.getString("pic"));
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			// 开始连接
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				// 显示加载等待框
				dialog = new Dialog(PersonalInfoUpdateActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(PersonalInfoUpdateActivity.this);
				dialog.setContentView(inflater
						.inflate(R.layout.loading_item, null));
			}

			// 访问失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PersonalInfoUpdateActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera case checks resultCode because the photo goes to cameraFile rather than into
		// data; the gallery and crop cases go ahead only when data came back.
		switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// Both camera and gallery images are cropped to 150 by 150.
				startPhotoZoom(Uri.fromFile(cameraFile), 150);
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData(), 150);
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView(data);
			break;
		}
		// The super call comes after the switch, so this screen handles its own codes first.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 裁剪函数 **/
	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop activity for a square 1:1 crop of the given size, returned both
		// inline through "return-data" and to cropFile through EXTRA_OUTPUT; the result arrives
		// under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Shows the bitmap from the crop result's "data" extra, saves it to cropFile as a JPEG at
	 * quality 100, overwriting the last crop, then starts the upload.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			iv_user_portrait.setImageBitmap(photo);
			// 裁剪程序返回了图片时不一定写入输出文件，上传前把显示的图片写入裁剪文件
			if (photo != null) {
				try {
					FileOutputStream out = new FileOutputStream(cropFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Without extras nothing is shown or uploaded; with extras but no bitmap, the upload
			// sends whatever cropFile already holds.
			uploadingPortrait();
		}
	}

	/***** 显示dialog *****/
	private void showDialog() {
		// Each picker button closes the dialog before launching its activity, so the dialog is
		// gone when the result comes back.
		final Dialog dialog = new Dialog(PersonalInfoUpdateActivity.this,
				R.style.customDialog);
		View subview = LayoutInflater.from(PersonalInfoUpdateActivity.this)
				.inflate(R.layout.activity_personal_info_uploading_dialog, null);
		dialog.setContentView(subview);
		Button but_camera = (Button) subview
				.findViewById(R.id.personal_info_dialog_button_camera);
		Button but_gallery = (Button) subview
				.findViewById(R.id.personal_info_dialog_button_gallery);
		but_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 调用相机拍照
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The full photo is written to cameraFile, which the PHOTO_REQUEST_CAMERA case
				// then passes to the crop step.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile));
				startActivityForResult(cameraIntent, PHOTO_REQUEST_CAMERA);
			}
		});
		but_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 打开系统相册图片
				Intent gallery = new Intent(Intent.ACTION_PICK, null);
				// Limits the picker to images in external media storage; the chosen URI comes back
				// through data.getData().
				gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(gallery, PHOTO_REQUEST_GALLERY);
			}
		});

		dialog.show();
	}

	/**
	 * Takes a View so it fits the signature of a layout onClick handler; it just closes the
	 * screen.
	 */
	public void onfinishActivity(View v) {
		finish();
	}

}
