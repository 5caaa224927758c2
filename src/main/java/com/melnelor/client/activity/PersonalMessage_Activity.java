/*
 * Shows and edits the user's profile. The name and avatar are read from MyApplication.sp and shown
 * on create. Tapping the avatar opens TakePhotoDialog, which starts the camera (request 0) or a
 * gallery (request 1). onActivityResult sends either image to a square system crop (request 3),
 * then PNG-encodes the returned bitmap and uploads it with UserHelp.updateAvatar. The upload
 * callback fetches the avatar again, and onUserAvatarSuccess redraws it from sp. Renaming goes
 * through the UpdateUserName dialog and UserHelp, and the success callback writes the new name to
 * the view and to sp. onResume and onPause report to MobclickAgent.
 */
package com.melnelor.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.db.FileManageUtil;
import com.melnelor.client.model.UserInfo;
import com.melnelor.client.util.Photo;
import com.melnelor.client.util.UserHelp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class PersonalMessage_Activity extends BaseActivity implements View.OnClickListener,
UserHelp.UpdateUserNameSuccess,UserHelp.UserAvatarSuccess,UserHelp.updateAvatarSuccess{

	private UserInfo userInfo;//用户信息
	private ImageView image_user,iv_left;
	private TextView user_name,title_text;
	private RelativeLayout layout_usericon,layout_qq,layout_taobao,layout_sina,layout_username;
	private UpdateUserName dialog_update;
	private TakePhotoDialog dialog;
	/**
	 * Chooses the gallery source in TakePhotoDialog: 0 uses Photo.photoAlbum with maxLength, and
	 * any other value uses Photo.systemPhotoAlbum. With the initial value 1, the system album is
	 * used.
	 */
	private int picId = 1;
    private int maxLength;
	private DisplayImageOptions imageOptions;
   
	/**
	 * Holds the bitmap returned by the last crop.
	 */
	private Bitmap photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_message);
		// Avatars are cached in memory and on disk, with the default user icon shown while
		// loading.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.home_user_icon).build();
		
		userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");	 	
		initView();
		setUserInformation();
	}
	
	public void setUserInformation(){
		BitmapLoadConfig cfg = new BitmapLoadConfig(false, true);
		// The avatar URL and name come from shared preferences rather than the userinfo extra.
		MyApplication.imageLoader.displayImage(MyApplication.sp.getAvatar(), image_user, imageOptions);
		user_name.setText(MyApplication.sp.getName());
	}
	
	private void initView() {
		iv_left=(ImageView)findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_back);
		title_text=(TextView)findViewById(R.id.tv_left);
		title_text.setText("个人信息");
		image_user=(ImageView)findViewById(R.id.image_user);
		user_name=(TextView)findViewById(R.id.user_name);
		layout_usericon=(RelativeLayout)findViewById(R.id.layout_usericon);
		layout_qq=(RelativeLayout)findViewById(R.id.layout_qq);		
		layout_taobao=(RelativeLayout)findViewById(R.id.layout_taobao);
	    layout_sina=(RelativeLayout)findViewById(R.id.layout_sina);
		layout_username=(RelativeLayout)findViewById(R.id.layout_username);
		layout_username.setOnClickListener(this);
		findViewById(R.id.ll_left).setOnClickListener(this);
		layout_usericon.setOnClickListener(this);
		layout_qq.setOnClickListener(this);
		layout_taobao.setOnClickListener(this);
		layout_sina.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.layout_usericon://修改头像
			// A new dialog is created on each tap and stored in the field, because its buttons
			// dismiss it through that field.
			dialog = new TakePhotoDialog(PersonalMessage_Activity.this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.layout_username://修改用户名
			// Stored in dialog_update for the same reason, since both buttons dismiss it through
			// this field.
			dialog_update = new UpdateUserName(this, R.style.dialog_style);
			dialog_update.show();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if(resultCode == RESULT_OK) {
				// Request 0 reads the fixed file tempavatar.jpg under the image/camer/ directory
				// instead of the returned intent, and it continues only on RESULT_OK.
				File picture = new File(FileManageUtil.findByFileDirName("image/camer/").getPath() + "/tempavatar.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;
		case 1:
			// Gallery results are cropped from the returned URI, and a null intent stops here.
			if(data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 3:
			if(data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					try {
						// Because return-data is true, the crop returns the bitmap under the key
						// "data". It is compressed as PNG into memory and uploaded as a stream,
						// and the quality value 100 has no effect for PNG. Any exception, such as
						// a null bitmap, is only printed.
						photo = extras.getParcelable("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
						photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
						InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
						UserHelp.updateAvatar(context, isBm, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class TakePhotoDialog extends AlertDialog {
		protected TakePhotoDialog(Context context) {
			super(context);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_photo);
			LinearLayout layout_takephoto = (LinearLayout) findViewById(R.id.layout_takephoto);
			LinearLayout layout_nativeimage = (LinearLayout) findViewById(R.id.layout_nativeimage);

			layout_takephoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 0 sends the camera result to the first case of
					// onActivityResult.
					Photo.startCamer(PersonalMessage_Activity.this, 0);
					dialog.dismiss();
				}
			});
			layout_nativeimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(picId == 0) {
						// Request code 1 sends either gallery result to the second case of
						// onActivityResult.
						Photo.photoAlbum(PersonalMessage_Activity.this, 1, maxLength);
					} else {
						Photo.systemPhotoAlbum(PersonalMessage_Activity.this, 1);
					}
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Request code 3 routes the crop result back to onActivityResult. The 1:1 aspect ratio and the
	 * 150 outputs give a 150x150 square, returned inline as a bitmap.
	 */
	public  void startPhotoZoom(Uri uri) {  
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		// crop为true是设置在开启的intent中设置显示的view可以剪裁   
		intent.putExtra("crop", "true");          
		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		// outputX,outputY 是剪裁图片的宽高   
		intent.putExtra("outputX", 150);  
		intent.putExtra("outputY", 150);  
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, 3);  
	}
	
	private class UpdateUserName extends Dialog {
		protected UpdateUserName(Context context,int theme) {
			super(context,theme);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_update_username);
			LinearLayout layout_cancel =(LinearLayout)findViewById(R.id.layout_cancel);
			LinearLayout layout_sure =(LinearLayout)findViewById(R.id.layout_sure);
			final EditText ed_username = (EditText)findViewById(R.id.ed_username);
			
			layout_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_update.dismiss();
				}
			});
			layout_sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String username=ed_username.getText().toString();
					// getText().toString() is never null here, so only the empty string is
					// rejected; a name of only spaces still passes.
					if(username!=null&&!"".equals(username)){
						// The dialog closes before the request is sent, and the result arrives
						// through OnUpdateUserNameSuccess.
						dialog_update.dismiss();
						UserHelp.UpdateUserName(PersonalMessage_Activity.this.context, username, (PersonalMessage_Activity)PersonalMessage_Activity.this.context);
					}else{
						Toast.makeText(PersonalMessage_Activity.this, "用户名不合法！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void OnUpdateUserNameSuccess(String name) {
		// Writing to sp as well keeps setUserInformation in step when it runs again.
		user_name.setText(name);
		MyApplication.sp.setName(name);
	}

	@Override
	public void onUpdateAvatarSuccess() {
			// After the upload, the avatar is fetched again, and its success callback redraws the
			// image from sp.
			UserHelp.getUserAvatar(context, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();  //统计时长
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onUserAvatarSuccess(boolean refresh) {
		BitmapLoadConfig cfg = new BitmapLoadConfig(false, true);
		// Uses the same options as on create, so the new avatar goes through the same memory and
		// disk caches.
		MyApplication.imageLoader.displayImage(MyApplication.sp.getAvatar(), image_user, imageOptions);
		Toast.makeText(context, "上传成功！", Toast.LENGTH_SHORT).show();
	}
}
