/*
 * Collects a new user's profile (nickname, signature, birth date, area, job, sex and avatar),
 * checks that each is filled in, caches it in shared preferences under keys ending in the user
 * name, and uploads it with HttpRequestUtil.ModifyInfo. On start it asks the server for the user's
 * area and, if a city comes back, pins the area field to that city. The avatar comes from the
 * camera or a cropped gallery pick. It is held in bitmap and written to headpic.jpg just before
 * upload. The reply arrives on handler, which on success refreshes the local avatar if its server
 * path changed, stores the login credentials, starts ICallService and opens MainActivity.
 */
package com.lorvario.icalldate.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.ImageDownloadTask;
import com.lorvario.icalldate.utils.ImageUtil;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.ListDialog;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * @title 完善用户信息界面
 */
public class EditInfoActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rl_title;
	private TextView title;
	private ImageView img_back;
	private LinearLayout ll_edit;
	private RadioGroup rg_sex;
	private RadioButton rb_female,rb_male;
	private CircularImage img_headpic;
	private EditText et_nickname;
	private EditText et_theme;
	private TextView et_job;
	private TextView et_age;
	private EditText et_area;
	private Button btn_save;
	private InputMethodManager manager;
	
	/**
	 * Rebuilt each time showTimePicker runs; it writes the chosen date into et_age and sets
	 * isTimeSet.
	 */
	private DatePickerDialog.OnDateSetListener dateListener;
	/**
	 * Loaded in onCreate from job_arrays; job_index and the job dialog's position index into it.
	 */
	private String[] jobs;
	
	//是否选择完
	private boolean isTimeSet = false;
	/**
	 * Set only when the job dialog is dismissed; saveMyInfo2Net refuses to upload until both this
	 * flag and isTimeSet are true.
	 */
	private boolean isJobSet = false;
	
	/**
	 * onActivityResult switches on these three request codes to tell a camera thumbnail, an inline
	 * crop result and a Uri-only gallery result apart.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1;// 拍照
	private static final int RESULT_PICTURE_IMAGE = 2;// 相册图片加载
	private static final int RESULT_PICTURE_IMAGE2 = 3;// 相册图片加载
	/**
	 * Latest avatar picked; it stays null until a pick succeeds, and then saveMyInfo2Net skips
	 * writing headpic.jpg but still passes that file's path to ModifyInfo.
	 */
	private Bitmap bitmap;
    /**
     * Order matters: index 0 starts the camera and 1 the gallery in setHeadPic, while 2 falls to
     * the switch default and does nothing.
     */
    private String[] picture = { "相机" , "相册", "取消" };
	
	/**
	 * "1" means female and "0" male; it is recomputed from rb_female on every save.
	 */
	private String sex = "0";
	
	/**
	 * Stays 0 until a job is chosen; it preselects the dialog row and is cached and uploaded as a
	 * decimal string.
	 */
	private int job_index = 0;
	
	/**
	 * Shown right before the upload and dismissed first thing in handler, whatever the reply.
	 */
	private MyProgressDialog myProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		
		// Kept for onTouchEvent, which hides the keyboard on a touch.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Must be loaded before the job dialog can open, because onDismiss indexes into this
		// array.
		jobs = getResources().getStringArray(R.array.job_arrays);
		
		// Views must be bound before the area reply can arrive, since the callback writes into
		// et_area.
		initViews();
		
		// The no-argument Handler binds to the main looper here, so the area reply touches the
		// views on the UI thread.
		HttpRequestUtil.GetArea(EditInfoActivity.this,ICallApplication.USERNAME,new Handler(){
			public void handleMessage(Message msg) {
				// Only the GET_AREA reply is handled; other message codes are ignored.
				if(msg.what == ICallApplication.GET_AREA){
					
					String result = (String) msg.obj;
					System.out.println(result);
					try {
						// 获取到城市后锁定地区输入框
						if(Utils.getXmlContent(result, "retmsg").contains("OK") && Utils.getXmlContent(result, "city")!=null&& !Utils.getXmlContent(result, "city").equals("")){
							final String city = Utils.getXmlContent(result, "city").trim();
							et_area.setText(city);
							// Removing focusability stops the user from typing into the field.
							et_area.setFocusable(false);
							
							// Any later change to the text is undone. Because setText inside
							// afterTextChanged fires this watcher again, the equality check is
							// what ends that second pass instead of looping.
							et_area.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before,
										int count) {
									
								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {
									
								}
								
								@Override
								public void afterTextChanged(Editable s) {
									if(!et_area.getText().toString().equals(city)){
										et_area.setText(city);
										et_area.setFocusable(false);
									}
								}
							});
						}
					} catch (Exception e) {
					}
					
				}
			};
		});
		
		
	}
	
	/**
	 * Binds the views and wires the clicks. et_age and et_job are TextViews that open pickers
	 * rather than accept typing.
	 */
	private void initViews(){
		
		// Makes the back area visible and has it simply close the screen without saving.
		findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditInfoActivity.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.title_name);
		title.setText("完善个人信息");
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_theme = (EditText) findViewById(R.id.et_theme);
		et_age = (TextView) findViewById(R.id.et_age);
		et_age.setOnClickListener(this);
		et_job = (TextView) findViewById(R.id.et_job);
		et_job.setOnClickListener(this);
		et_area = (EditText) findViewById(R.id.et_area);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		img_headpic = (CircularImage) findViewById(R.id.img_headpic);
		img_headpic.setOnClickListener(this);
		btn_save= (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		rl_title = (RelativeLayout) findViewById(R.id.app_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		
	}
	
	/**
	 * Offers camera, gallery or cancel. Each choice starts an activity whose result comes back
	 * through onActivityResult under the matching request code.
	 */
	private void setHeadPic(){
		new AlertDialog.Builder(this)
		.setTitle("请选择头像")
		.setItems(picture, new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog,
		    int which) {
		   switch (which) {
		   case 0:
		    Log.e("选择", "调用系统相机");
		    Intent imageCaptureIntent = new Intent(
		      MediaStore.ACTION_IMAGE_CAPTURE);
		    // No output Uri is supplied, so the camera returns only a small thumbnail in the
		    // "data" extra.
		    startActivityForResult(imageCaptureIntent,
		      RESULT_CAPTURE_IMAGE);
		    break;
		   case 1:
		    Log.e("选择", "调用本地相册");
		    // Below API 19 and on isXiaoMi devices, the crop result is asked for as an inline
		    // 100x100 Bitmap ("return-data"); a picker that ignores it answers with the Uri alone.
		    // Other devices get no return-data and are handled as a Uri under RESULT_PICTURE_IMAGE2.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { 
		    	//kitkat (4.4) 
		    	Intent intent = new Intent(
						Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 100);// 输出图片大小
				intent.putExtra("outputY", 100);
				intent.putExtra("return-data", true);
				startActivityForResult(intent,
						RESULT_PICTURE_IMAGE);
		    }else if(Utils.isXiaoMi()){
		    	Intent intent = new Intent(
						Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 100);// 输出图片大小
				intent.putExtra("outputY", 100);
				intent.putExtra("return-data", true);
				startActivityForResult(intent,
						RESULT_PICTURE_IMAGE);
		    }else{
		    	// Same 1:1 crop to 100x100, but the Bitmap is not asked for, so onActivityResult
		    	// must decode the image from the returned Uri.
		    	Intent intent = new Intent(
						Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 100);// 输出图片大小
				intent.putExtra("outputY", 100);
				startActivityForResult(intent,
						RESULT_PICTURE_IMAGE2);
		    }
		    break;
		   default:
		    break;
		   }
		  }
		 })
		 
		 .show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick (resultCode not RESULT_OK) leaves bitmap and the avatar view unchanged.
		switch (requestCode) {

		// CAPTURE_IMAGE
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				Log.v("拍照", "照相完成");
				// Reads the thumbnail bitmap that the camera placed in the result extras.
				bitmap = (Bitmap) data.getExtras().get("data");
				img_headpic.setImageBitmap(bitmap);
			}
			break;
			
		case RESULT_PICTURE_IMAGE:
			if (resultCode == RESULT_OK && null != data) {
				if (null == data || "".equals(data)) {
					
				} else {
					// Uses the inline bitmap when the picker returned one; otherwise resolves the
					// content Uri to a file path and decodes that file.
					bitmap = data.hasExtra("data") ? (Bitmap) data.getExtras().get("data")
							: ImageUtil.getBitmap(ImageUtil.getPath(getApplicationContext(), data.getData()));
					
					img_headpic.setImageBitmap(bitmap);
				}
			}
			break;
			
		case RESULT_PICTURE_IMAGE2:
			if (resultCode == RESULT_OK && null != data) {
				
				// Converts the picked Uri into a filesystem path so ImageUtil can decode the full
				// image.
				String mFileName = ImageUtil.getPath(getApplicationContext(), data.getData());
				
				bitmap = ImageUtil.getBitmap(mFileName);
				
				img_headpic.setImageBitmap(bitmap);
			}
			break;
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_headpic:
			setHeadPic();
			break;
		case R.id.et_age:
			showTimePicker();
			break;
		case R.id.et_job:
            // isJobSet becomes true on any dismissal, and the job is whatever position listDialog
            // reports at that moment: the current job unless another is tapped.
            final ListDialog listDialog = new ListDialog(EditInfoActivity.this, jobs);
            // Preselects the previously chosen job; on the first open that is index 0.
            listDialog.setPosition(job_index);
            listDialog.show();
            listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            	
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Takes whatever row the dialog reports at dismissal, so closing it without
					// tapping keeps the preselected job.
					et_job.setText(jobs[listDialog.getPosition()]);
					
					job_index = listDialog.getPosition();
					isJobSet = true;
				}
			});
            
			break;

		case R.id.btn_save:
			saveMyInfo2Net();
			break;

		default:
			break;
		}
	}

	private void showTimePicker(){
		dateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				System.out.println("年"+year+"月"+month+"日"+dayOfMonth);
				
				// DatePicker months are zero-based, hence month+1. Picking 5 March 1990 gives
				// "1990-3-5", with no zero padding, and that string is what gets cached and
				// uploaded.
				et_age.setText(year+"-"+(month+1)+"-"+dayOfMonth);
				
				isTimeSet = true;
			}
		};
		
		// 当前日期
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The picker opens on today's date, not on any previously chosen date.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,dateListener,year,month,day);
		datePickerDialog.show();
	}
	
	/**
	 * Receives the ModifyInfo reply. msg.obj is parsed as JSON carrying errcode, errmsg and a
	 * value object holding headImg.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			//完成主界面更新,拿到数据
			
			if(myProgressDialog!=null){
				// The progress dialog is closed before parsing, so it also disappears when the
				// reply is malformed.
				myProgressDialog.dismiss();
			}
			
			System.out.println("saveMyInfo2Net");
			super.handleMessage(msg);
			String temp = msg.obj.toString();
			
			try {
				System.out.println(temp);
				JSONObject js = new JSONObject(temp);
				String errcode = js.getString("errcode");
				String message = js.getString("errmsg");
				// errcode "0" is success; any other code shows the server's errmsg and keeps the
				// user on this screen.
				if(errcode.equals("0")){
					System.out.println("上传成功");
					Toast.makeText(EditInfoActivity.this, message, Toast.LENGTH_SHORT).show();
					
					// The server sends the literal string "null" when there is no avatar path, and
					// then no download happens.
					if(!js.getJSONObject("value").getString("headImg").equals("null") && js.getJSONObject("value").getString("headImg")!=null){
						
						String url = js.getJSONObject("value").getString("headImg");
	                    System.out.println("headImg =="+url);
	                    
	                    File file =new File(Environment.getExternalStorageDirectory()
								+ "/icalldate/headpic/" + ICallApplication.USERNAME+ "/" + "headpic.jpg");
	                    
	                    // The avatar is downloaded only when headpic.jpg is absent or its stored
	                    // path differs from the new one. Saving the path under
	                    // icall_headpic_<user> makes the next success skip an unchanged image.
	                    if(file.exists()){
	                        if(!SharedPreferenceUtil.getInstance(EditInfoActivity.this).getString("icall_headpic_"+ICallApplication.USERNAME,"").equals(url)){
	                            System.out.println("!equals");
	                            ImageDownloadTask imageDownload = new ImageDownloadTask("1");
	                            imageDownload.execute("http://203.0.113.10:8080/icextension/"+url,ICallApplication.USERNAME);
	                            SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_headpic_"+ICallApplication.USERNAME,url, true);

	                        }
	                    }else {
	                        System.out.println("!exists");
	                        ImageDownloadTask imageDownload = new ImageDownloadTask("1");
	                        imageDownload.execute("http://203.0.113.10:8080/icextension/"+url,ICallApplication.USERNAME);
	                        SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_headpic_"+ICallApplication.USERNAME,url, true);
	                    }
	                    
					}
					
					//把账号、密码存储起来
					SharedPreferenceUtil.getInstance(getApplicationContext()).putString("login_password", ICallApplication.PASSWORD,true);
					// The credentials are stored under two pairs of keys, login_* and *2, both
					// taken from ICallApplication.
					SharedPreferenceUtil.getInstance(getApplicationContext()).putString("login_username", ICallApplication.USERNAME,true);
					
					SharedPreferenceUtil.getInstance(getApplicationContext()).putString("USERNAME2",  ICallApplication.USERNAME, true);
					SharedPreferenceUtil.getInstance(getApplicationContext()).putString("PASSWORD2",  ICallApplication.PASSWORD, true);
					
					// Order: start the background service, open the main screen, then finish so
					// Back does not return to this form.
					startService(new Intent(EditInfoActivity.this, ICallService.class));
					startActivity(new Intent(EditInfoActivity.this, MainActivity.class));
					finish();
					
					
				}else {
					Toast.makeText(EditInfoActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				// A JSON error or a missing key only prints the trace; the dialog is already gone
				// and the screen stays open.
				e.printStackTrace();
			}
			
		};
	};
	
	/**
	 * Checks the fields in a fixed order (nickname, signature, birth date, area, job). The first
	 * missing one shows its toast and nothing is cached or sent.
	 */
	private void saveMyInfo2Net(){
		if(TextUtils.isEmpty(et_nickname.getText().toString())){
			Toast.makeText(EditInfoActivity.this, "您尚未输入昵称", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_theme.getText().toString())){
			Toast.makeText(EditInfoActivity.this, "您尚未输入个性签名", Toast.LENGTH_SHORT).show();
		}else if(!isTimeSet){
			Toast.makeText(EditInfoActivity.this, "请选择出生日期", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_area.getText().toString())){
			Toast.makeText(EditInfoActivity.this, "您尚未输入地区", Toast.LENGTH_SHORT).show();
		}else if(!isJobSet){
			Toast.makeText(EditInfoActivity.this, "请选择职业", Toast.LENGTH_SHORT).show();
		}else {
			if(rb_female.isChecked()){
				sex = "1";//代表女
			}else {
				sex = "0";//代表男
			}
			
			//把“性别”、当前编辑的“昵称” “个性签名”“生日”“地区”“职业”缓存到本地
			SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_sex_" + ICallApplication.USERNAME, sex,true);
			SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_name_" + ICallApplication.USERNAME, et_nickname.getText().toString(),true);
			SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_theme_" + ICallApplication.USERNAME, et_theme.getText().toString(),true);
			SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_day_" + ICallApplication.USERNAME, et_age.getText().toString(),true);
			SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_area_" + ICallApplication.USERNAME, et_area.getText().toString(),true);
			// The job is stored as its index; for example, the fourth entry in jobs is saved as
			// "3".
			SharedPreferenceUtil.getInstance(EditInfoActivity.this).putString("icall_job_" + ICallApplication.USERNAME, job_index+"",true);
			
			if(bitmap!=null){
				// Only a newly picked avatar is written. Without one, the upload still names the
				// same headpic.jpg path built below.
				ImageUtil.SaveBitmap(bitmap, "headpic.jpg");
			}
			
            String picPath = Environment.getExternalStorageDirectory()
					+ "/icalldate/headpic/" + ICallApplication.USERNAME + "/"
					+ "headpic.jpg";
			
			//连网上传
			myProgressDialog = new MyProgressDialog(EditInfoActivity.this);
			myProgressDialog.show();
			// The user name gets a "86" prefix, so "12345" is sent as "8612345". The reply lands
			// on handler.
			HttpRequestUtil.ModifyInfo("86"+ICallApplication.USERNAME, sex,et_nickname.getText().toString(), et_theme.getText().toString(), et_age.getText().toString(), et_area.getText().toString(),picPath, job_index+"", ICallApplication.PASSWORD, handler);
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches that no view consumed. A press there hides
		// the soft keyboard of whichever view holds focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
}
