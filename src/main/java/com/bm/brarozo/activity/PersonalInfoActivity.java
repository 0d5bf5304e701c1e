/*
 * Shows the signed-in user's profile screen and lets them replace their portrait. The screen masks
 * the stored phone number and fetches the portrait from the server on every resume. It also opens
 * the password, address and detail editing screens. A new portrait flows from the source dialog
 * (camera or gallery) through onActivityResult into a square crop. The crop is shown at once and
 * uploaded, and a successful upload triggers another fetch. Both requests identify the user by the
 * "user_id" extra of the launching intent.
 */
package com.bm.brarozo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Static handle to the most recently created instance, assigned in onCreate so other code can
	 * reach this screen.
	 */
	public static  Activity instance;

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private LinearLayout layout_skip_password_update = null;
	private LinearLayout layout_skip_address_update = null;
	private LinearLayout layout_skip_personalInfo_update = null;
	private ImageView iv_user_portrait = null;
	private TextView tv_user_name = null;
	private Button but_uploading = null;

	//调用相机和手机相册的返回值
	private static final int PHOTO_REQUEST_CAMERA = 100; // 拍照
	/**
	 * The three request codes route results in onActivityResult: a camera or gallery result leads
	 * to the crop step, and a crop result leads to display and upload.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 200; // 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 300; // 结果
	/**
	 * Fixed path that each capture overwrites; the camera writes here through EXTRA_OUTPUT, and
	 * the camera branch of onActivityResult reads it back.
	 */
	private File cameraFile = new File(Environment.getExternalStorageDirectory() + "/brarozo/camera/", "camera.jpg");
	/**
	 * The cropper writes its output here, and uploadingPortrait sends this same file as the image
	 * part.
	 */
	private File cropFile = new File(Environment.getExternalStorageDirectory() + "/brarozo/crop/","crop.jpg");

	private boolean isUploading = false;
	/**
	 * Assigned in initWidgetData; the upload callback later writes the returned picture address
	 * into it.
	 */
	private SharedPreferences preferences = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_personal_info);

		instance =this;
		
		// Both folders must exist before the camera or cropper is asked to write files into them.
		File fileCamera = new File(Environment.getExternalStorageDirectory() + "/brarozo/camera/");
		if (!fileCamera.exists()) {
			fileCamera.mkdirs();
		}
		
		File fileCrop = new File(Environment.getExternalStorageDirectory() + "/brarozo/crop/");
		if (!fileCrop.exists()) {
			fileCrop.mkdirs();
		}

		initWidgetData();
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName(){
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so the result is IMG_ followed by date digits, an
		// underscore, time digits and ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void initWidgetData() {

		tv_public_title = (TextView) this.findViewById(R.id.public_tv_title);
		tv_public_title.setText("个人信息");
		iv_left_return = (ImageView) this.findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		layout_skip_password_update = (LinearLayout)this.findViewById(R.id.personal_info_layout_skip_password_update);
		layout_skip_password_update.setOnClickListener(this);
		
		layout_skip_address_update = (LinearLayout)this.findViewById(R.id.personal_info_layout_skip_address_update);
		layout_skip_address_update.setOnClickListener(this);
		
		layout_skip_personalInfo_update = (LinearLayout)this.findViewById(R.id.personal_info_layout_skip_personal_info_update);
		layout_skip_personalInfo_update.setOnClickListener(this);
		
		iv_user_portrait = (ImageView)this.findViewById(R.id.personal_info_imageView_user_portrait);
		
		tv_user_name = (TextView)this.findViewById(R.id.personal_info_textView_user_name);
		
		but_uploading = (Button)this.findViewById(R.id.personal_info_button_uploading_user_portrait);
		but_uploading.setOnClickListener(this);

		preferences = getSharedPreferences("user", MODE_PRIVATE);
		String user_phone = preferences.getString("user_phone", null);

		// Keeps the first three and last four characters, so "abcdefghijk" becomes "abc****hijk";
		// the stored value needs at least four characters or substring throws.
		if(user_phone != null){
			tv_user_name.setText(user_phone.substring(0,3) + "****" + user_phone.substring(user_phone.length()-4,user_phone.length()));
		}
		
		// Placeholder shown until getUserInfo replaces it with the server copy.
		iv_user_portrait.setImageResource(R.drawable.ic_http_pic_load);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running the fetch here rather than in onCreate refreshes the portrait on first display
		// and again on return from any screen this one opens.
		getUserInfo();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {

		final String url = "http://www.shop.example/mobi/employee/findById.mobi";
		FinalHttp fh = new FinalHttp();

		fh.configTimeout(15000); 
		AjaxParams params = new AjaxParams();

		// Identifies the user by the "user_id" extra; the address and detail screens receive the
		// same value.
		params.put("id",this.getIntent().getStringExtra("user_id"));

		// onStart creates and shows the loading dialog, and each outcome callback dismisses it;
		// each request gets its own callback object, so each has its own dialog field.
		fh.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======获取用户头像=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					// Only status "1" changes the portrait; any other status leaves the current
					// image in place.
					if(job.getString("status").equals("1")){
						FinalBitmap  finalBitmapl = FinalBitmap.create(PersonalInfoActivity.this);
						
						iv_user_portrait.setImageResource(R.drawable.ic_default_user_pic);
						
						// FinalBitmap shows the loading image while downloading and falls back to
						// the default picture if the address fails to load.
						finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
						finalBitmapl.configLoadfailImage(R.drawable.ic_default_user_pic);
						finalBitmapl.display(iv_user_portrait, job.getString("pic"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block, so the dialog also closes when the reply is not
				// valid JSON.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(PersonalInfoActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(PersonalInfoActivity.this);  
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null)); 
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PersonalInfoActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.personal_info_button_uploading_user_portrait:{
			// The source dialog opens only when CheckInternet reports a connection; otherwise the
			// tap does nothing.
			if(CheckInternet.getNetwrokState(this)){
				showDialog();
			}
			break;
		}
		case R.id.personal_info_layout_skip_password_update:{
			Intent intent = new Intent(PersonalInfoActivity.this,UserPasswordUpdateActivity.class);
			// The password screen opens without a network check, with these two flags set for a
			// password change rather than a login.
			intent.putExtra("isUpdatePassword", true);
			intent.putExtra("isLoginPage", false);
			startActivity(intent);
			break;
		}

		case R.id.personal_info_layout_skip_address_update:{
			if(CheckInternet.getNetwrokState(this)){
				Intent intent = new Intent(PersonalInfoActivity.this,UserAddressListActivity.class);
				intent.putExtra("user_id", this.getIntent().getStringExtra("user_id"));
				startActivity(intent);
			}
			break;
		}

		case R.id.personal_info_layout_skip_personal_info_update:{
			if(CheckInternet.getNetwrokState(this)){
				Intent intent = new Intent(PersonalInfoActivity.this,PersonalInfoUpdateActivity.class);
				intent.putExtra("user_id", this.getIntent().getStringExtra("user_id"));
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}

	}

	
	/**
	 * 上传用户图像
	 */
	private void uploadingPortrait() {

		final String url = "http://www.shop.example/mobi/employee/imageUpload.mobi";
		FinalHttp fh = new FinalHttp();

		fh.configTimeout(15000); 
		AjaxParams params = new AjaxParams();

		// The id is added first, so if the crop file is missing it is still sent; the exception is
		// only printed, and the request goes out without the image.
		try {
			params.put("id",this.getIntent().getStringExtra("user_id"));
			params.put("userImage", cropFile); //上传用户头像
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		fh.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======上传头像=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's own error text, and status "1" refetches the
					// portrait and stores the returned address under "user_pic"; any other status
					// only closes the dialog.
					if(status.equals("0")){ //上传失败
						Toast.makeText(PersonalInfoActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){ //上传成功
						Toast.makeText(PersonalInfoActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
						getUserInfo();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("user_pic",job.getString("pic"));
						editor.commit();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(PersonalInfoActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(PersonalInfoActivity.this);  
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null)); 
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PersonalInfoActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		//调用相机拍照
		case PHOTO_REQUEST_CAMERA: 
			// Only the result code is checked because the photo is already in cameraFile and the
			// returned intent is not needed.
			if (resultCode == Activity.RESULT_OK){
				startPhotoZoom(Uri.fromFile(cameraFile), 150); //将原图截图显示到剪切界面
			}
			break;
			//调用手机相册
		case PHOTO_REQUEST_GALLERY: 
			// The gallery and crop branches check for returned data instead of the result code,
			// because the picked image URI and the cropped bitmap come back in it.
			if (data != null){
				startPhotoZoom(data.getData(), 150); //将原图截图显示到剪切界面
			}

			break;
			//剪切图片
		case PHOTO_REQUEST_CUT:
			if (data != null){
				setPicToView(data); //设置显示图片
			}
			break;

		default:
			break;
		}

		// The base class runs after the screen's own handling for every request code.
		super.onActivityResult(requestCode, resultCode, data);

	}


	/**
	 * 剪切图片
	 * @param uri
	 * @param size
	 */
	private void startPhotoZoom(Uri uri, int size) {  
		/*剪切图片*/
		Intent intent = new Intent("com.android.camera.action.CROP");  
		// Asks the crop activity for a 1:1 selection scaled to size by size pixels; the callers
		// pass 150, so the result is 150 by 150.
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", size);  
		intent.putExtra("outputY", size);  
		// The cropper returns the result through two paths: return-data puts a bitmap in the
		// "data" extra for display, and EXTRA_OUTPUT writes cropFile for upload.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile)); //保持切下的图片
		startActivityForResult(intent, PHOTO_REQUEST_CUT);  
	}  

	/**
	 * 设置图片
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap is shown before the upload finishes, and the upload starts only
			// when the result has extras.
			Bitmap photo = extras.getParcelable("data");
			
			iv_user_portrait.setImageBitmap(photo);
			
			uploadingPortrait();
		}
	}


	/**
	 * 打开dialog
	 */
	private void showDialog(){

		final Dialog dialog = new Dialog(this,R.style.customDialog);
		LayoutInflater inflater=LayoutInflater.from(this); 
		View subview = inflater.inflate(R.layout.activity_personal_info_uploading_dialog, null);

		dialog.setContentView(subview); // 设置内容

		Button but_camera = (Button)subview.findViewById(R.id.personal_info_dialog_button_camera);
		Button but_gallery = (Button)subview.findViewById(R.id.personal_info_dialog_button_gallery);

		but_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the chooser before the external activity starts, so it is gone when the
				// result returns.
				dialog.dismiss();
				//跳出相机拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			}
		});

		but_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//跳出相册选择图片
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
			}
		});
		dialog.show(); // 显示对话框
	}

	/**
	 * 结束本页面
	 * @param v
	 */
	public void onfinishActivity(View v){
		// Public and takes a View, the signature Android requires for a click handler named in a
		// layout's onClick attribute.
		finish();
	}

}
