/*
 * Lets the logged-in user edit the profile that the login flow cached under per-user
 * SharedPreferences keys. onCreate binds the views and then setInfo fills them from those keys.
 * Clicks open a camera/album chooser for the head picture, a date picker, a job list dialog, or
 * start saving. The chooser's results come back through onActivityResult keyed by request code.
 * Saving checks the fields, writes them locally, stores any new picture to external storage, and
 * sends HttpRequestUtil.ModifyInfo. Its reply reaches `handler`, which on errcode "0" returns
 * result 40 and closes the screen.
 */
package com.lorvario.icalldate.more;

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
import android.support.v4.app.FragmentActivity;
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
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.ImageUtil;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.ListDialog;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;

import java.util.Calendar;

import org.json.JSONObject;

public class EditMyInfoActivity extends FragmentActivity implements View.OnClickListener{

	private TextView title;
	
	private EditText et_nickname;
	private EditText et_theme;
	/**
	 * A TextView filled by the date picker. Its text is stored under the icall_day_ key, not
	 * icall_age_.
	 */
	private TextView et_age;
	private TextView et_job;
	/**
	 * setInfo makes this non-focusable and reverts any edit, so it always shows the area loaded
	 * from preferences.
	 */
	private EditText et_area;
	
	private RadioGroup rg_sex;
	private RadioButton rb_male;
	private RadioButton rb_female;
	
	private RelativeLayout rl_title;
	private ImageView img_back;
	private LinearLayout ll_edit;
	
	private CircularImage img_headpic;
	
	private Button btn_save;
	
	private MyProgressDialog myProgressDialog;
	//定义昵称 个性签名 年龄 地区的变量 装载本地存储的数据
	private String nickName;
	private String theme;
	private String age;
	private String area;
	private String sex;
	private String job;
	
	private boolean isTimeSet=false;
	/**
	 * Set only when the job dialog is dismissed. Only then is the job index written to local
	 * preferences on save.
	 */
	private boolean isJobSet=false;
    private DatePickerDialog.OnDateSetListener dateListener;
    
    /**
     * These request codes tell onActivityResult which flow produced the result: camera, album
     * returning an inline bitmap, or album returning a URI to decode.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final int RESULT_PICTURE_IMAGE = 2;
	private static final int RESULT_PICTURE_IMAGE2 = 3;
	
	/**
	 * The dialog's which index follows this order: 0 opens the camera, 1 opens the album, and 2
	 * falls into the default case and does nothing.
	 */
	private String[] picture = { "相机", "相册", "取消" };
	
	private InputMethodManager manager;
	
	/**
	 * An index into `jobs`. It is loaded from preferences, changed by the list dialog, and sent to
	 * the server as a string.
	 */
	private int job_index=0;
	
	private String[] jobs;
	
	/**
	 * Holds the last picked or captured image. It stays null until the user chooses one, and then
	 * save does not rewrite the picture file.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The job array must exist and the views must be bound before setInfo, which indexes
		// `jobs` and writes into the views.
		jobs=getResources().getStringArray(R.array.job_arrays);
		initViews();
		setInfo();
	}
	
	@SuppressWarnings("deprecation")
	private void setInfo(){
		nickName=SharedPreferenceUtil.getInstance(this).getString("icall_name_"+ICallApplication.USERNAME);
		// The `age` field actually holds the birth date string from icall_day_, which is the same
		// key that save writes.
		age=SharedPreferenceUtil.getInstance(this).getString("icall_day_"+ICallApplication.USERNAME);
		theme=SharedPreferenceUtil.getInstance(this).getString("icall_theme_"+ICallApplication.USERNAME);
		area=SharedPreferenceUtil.getInstance(this).getString("icall_area_"+ICallApplication.USERNAME);
		sex=SharedPreferenceUtil.getInstance(this).getString("icall_sex_"+ICallApplication.USERNAME);
		// The stored job value must be a numeric index within `jobs`. For example, "3" shows
		// jobs[3].
		job_index=Integer.parseInt(SharedPreferenceUtil.getInstance(this).getString("icall_job_"+ICallApplication.USERNAME));
		job=jobs[job_index];
		System.out.println("job=="+SharedPreferenceUtil.getInstance(this).getString("icall_job_"+ICallApplication.USERNAME));
		et_nickname.setText(nickName);
		et_age.setText(age);
		et_theme.setText(theme);
		et_area.setText(area);
		et_job.setText(job);
		et_area.setFocusable(false);
		et_area.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText fires this watcher again, but by then the text equals `area`, so
				// the second pass stops and there is no loop.
				if(!et_area.getText().toString().equals(area)){
					et_area.setText(area);
					et_area.setFocusable(false);
				}
			}
		});
		// "0" means male and anything else means female, which matches the mapping in
		// saveMyInfo2Net.
		if(sex.equals("0"))
		rb_male.setChecked(true);
		else
		rb_female.setChecked(true);
		Utils.displayLocalImg(img_headpic);
		rl_title=(RelativeLayout) findViewById(R.id.app_title);
		img_back=(ImageView) findViewById(R.id.img_back);
		ll_edit=(LinearLayout) findViewById(R.id.ll_edit);
	}
	//初始化控件
	private void initViews(){
		findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title=(TextView) findViewById(R.id.title_name);
		title.setText("编辑个人信息");
		
		et_nickname=(EditText) findViewById(R.id.et_nickname);
		et_theme=(EditText) findViewById(R.id.et_theme);
		et_age=(TextView) findViewById(R.id.et_age);
		et_age.setOnClickListener(this);
		et_job=(TextView) findViewById(R.id.et_job);
		et_job.setOnClickListener(this);
		et_area=(EditText) findViewById(R.id.et_area);
		
		rg_sex=(RadioGroup) findViewById(R.id.rg_sex);
		
		rb_female=(RadioButton) findViewById(R.id.rb_female);
		rb_male=(RadioButton) findViewById(R.id.rb_male);
		
		img_headpic=(CircularImage) findViewById(R.id.img_headpic);
		img_headpic.setOnClickListener(this);
		
		btn_save=(Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}
	
	private void setHeadPic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择头像").setItems(picture,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Log.e("选择", "调用系统相机");
							// 调用系统的拍照功能
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
							
							break;
						case 1:
							Log.e("选择", "调用本地相册");
							// Below KitKat, and on devices matched by the Utils check, the picker
							// is asked to crop to a 1:1, 100x100 image and return it in the "data"
							// extra. That result is handled under RESULT_PICTURE_IMAGE.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
				                intent2.addCategory(Intent.CATEGORY_OPENABLE);
				                intent2.setType("image/*");
				                intent2.putExtra("crop", "true");
				        	    intent2.putExtra("aspectX", 1);
				        	    intent2.putExtra("aspectY", 1);
				        	    intent2.putExtra("outputX", 100);
				        	    intent2.putExtra("outputY", 100);
				                intent2.putExtra("return-data", true);
				                startActivityForResult(intent2, RESULT_PICTURE_IMAGE);
				            }else if(Utils.isXiaoMi()){
				            	Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
				                intent2.addCategory(Intent.CATEGORY_OPENABLE);
				                intent2.setType("image/*");
				                intent2.putExtra("crop", "true");
				        	    intent2.putExtra("aspectX", 1);
				        	    intent2.putExtra("aspectY", 1);
				        	    intent2.putExtra("outputX", 100);
				        	    intent2.putExtra("outputY", 100);
				                intent2.putExtra("return-data", true);
				                startActivityForResult(intent2, RESULT_PICTURE_IMAGE);
				            }else{
				            	
				            	// This intent has no return-data extra, so onActivityResult
				            	// resolves the returned URI to a file path and decodes it instead.
				            	Intent intent3 = new Intent(Intent.ACTION_GET_CONTENT);
								intent3.addCategory(Intent.CATEGORY_OPENABLE);
					            intent3.setType("image/*");//选择图片
					            intent3.putExtra("crop", "true");
					            intent3.putExtra("aspectX", 1);
		        	    		intent3.putExtra("aspectY", 1);
		        	    		intent3.putExtra("outputX", 100);
		        	    		intent3.putExtra("outputY", 100);
					            startActivityForResult(intent3, RESULT_PICTURE_IMAGE2);
				            }
							
							break;

						default:
							break;
						}
					}

				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			// With no output URI given, the camera returns only a small bitmap in the "data"
			// extra.
			if (resultCode == Activity.RESULT_OK) {
				Log.v("拍照", "照相完成");
				Bundle extras = data.getExtras(); 
				bitmap = (Bitmap) extras.get("data");
				img_headpic.setImageBitmap(bitmap);
			}
			break;
		case RESULT_PICTURE_IMAGE:
			if ((resultCode == Activity.RESULT_OK) && (data != null) && !"".equals(data)) {
				Bundle extras = data.getExtras(); 
				// Uses the inline cropped bitmap when the picker supplied one. Otherwise it turns
				// the returned URI into a path through ImageUtil and decodes that file.
				bitmap = data.hasExtra("data") ? (Bitmap) extras.get("data")
						: ImageUtil.getBitmap(ImageUtil.getPath(getApplicationContext(), data.getData()));
				img_headpic.setImageBitmap(bitmap);
			}
			break;
		case RESULT_PICTURE_IMAGE2:
			if ((resultCode == Activity.RESULT_OK) && (data != null)) {
				String mFileName = ImageUtil.getPath( 
	                        getApplicationContext(), data.getData());
				bitmap = ImageUtil.getBitmap(mFileName);
				img_headpic.setImageBitmap(bitmap);
			}
		default:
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
			final ListDialog listDialog=new ListDialog(this, jobs);
			// Starts from the current job, so backing out without a tap keeps it.
			listDialog.setPosition(job_index);
			listDialog.show();
			listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// This runs on every dismissal, including when the user backs out. So
					// job_index is reassigned and isJobSet becomes true even when the job is
					// unchanged.
					et_job.setText(jobs[listDialog.getPosition()]);
					job_index=listDialog.getPosition();
					isJobSet=true;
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
		//日期回傳
		dateListener =new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				System.out.println("年"+year+"月"+month+"日"+dayOfMonth);
				et_age.setText(new StringBuilder().append(year).append("-")
						.append((month+1)).append("-").append(dayOfMonth));
				isTimeSet=true;
			}
		};
		// The dialog always opens at today's date, not at the stored date.
		DatePickerDialog dialog=new DatePickerDialog(this, dateListener,
				Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	private void saveMyInfo2Net(){
		// Fields are checked in this order, and the first empty one shows its toast, after which
		// nothing is saved or sent. The date field is not checked.
		if(TextUtils.isEmpty(et_nickname.getText().toString()))
			Toast.makeText(this, "您尚未输入昵称", Toast.LENGTH_SHORT).show();
		else if(TextUtils.isEmpty(et_theme.getText().toString()))
			Toast.makeText(this, "您尚未输入个性签名", Toast.LENGTH_SHORT).show();
		else if(TextUtils.isEmpty(et_area.getText().toString()))
			Toast.makeText(this, "您尚未输入地区", Toast.LENGTH_SHORT).show();
		else if(TextUtils.isEmpty(et_job.getText().toString()))
			Toast.makeText(this, "请选择职业", Toast.LENGTH_SHORT).show();
		else{
			if(rb_female.isChecked())
				sex="1";
			else
				sex="0";
			// The area is not written locally here, because the locked field can only hold the
			// value that was loaded.
			SharedPreferenceUtil.getInstance(this).putString("icall_sex_"+ICallApplication.USERNAME, sex, true);
			SharedPreferenceUtil.getInstance(this).putString("icall_name_"+ICallApplication.USERNAME, et_nickname.getText().toString(), true);
			SharedPreferenceUtil.getInstance(this).putString("icall_theme_"+ICallApplication.USERNAME, et_theme.getText().toString(), true);
			SharedPreferenceUtil.getInstance(this).putString("icall_day_"+ICallApplication.USERNAME, et_age.getText().toString(), true);
			// The server always receives job_index. When the dialog was not used, that is still
			// the index loaded in setInfo.
			if(isJobSet)
				SharedPreferenceUtil.getInstance(this).putString("icall_job_"+ICallApplication.USERNAME, String.valueOf(job_index), true);
			// The picture file is written before the request so the path sent below points at the
			// new image. It is the same path WelcomeActivity checks before downloading.
			if(bitmap!=null)
				ImageUtil.SaveHeadPic(bitmap, ICallApplication.USERNAME,"headpic.jpg");
			String picPath = Environment.getExternalStorageDirectory() 
					+"/icalldate/headpic/"+ICallApplication.USERNAME +"/"+"headpic.jpg";
			// This dialog is dismissed at the top of `handler`, whatever the reply turns out to
			// be.
			myProgressDialog = new MyProgressDialog(EditMyInfoActivity.this);
			myProgressDialog.show();
			// 用户、性别、昵称、个性签名、年龄、地区、头像地址、职业、密码
			HttpRequestUtil.ModifyInfo("86"+ICallApplication.USERNAME, sex, et_nickname.getText().toString(), 
					et_theme.getText().toString(), et_age.getText().toString(), et_area.getText().toString(), 
					picPath, String.valueOf(job_index), ICallApplication.PASSWORD, handler);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down outside the input fields hides the soft keyboard from whichever view has
		// focus.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
	        	manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
		}
		return super.onTouchEvent(event);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before parsing, so it closes on both failures and successes.
			if (myProgressDialog != null)
				myProgressDialog.dismiss();
			System.out.println("saveMyInfo2Net");
			super.handleMessage(msg);
			// Any exception here, including a missing key or bad JSON, is only printed, and the
			// screen stays open for another attempt.
			String temp = msg.obj.toString();
			try {
				System.out.println(temp);
				JSONObject js = new JSONObject(temp);
				String errcode = js.getString("errcode");
				String message = js.getString("errmsg");
				if (errcode.equals("0")) {
					System.out.println("上传成功");
					Toast.makeText(EditMyInfoActivity.this, message, Toast.LENGTH_SHORT).show();
					// Result code 40 tells the calling screen that the profile was saved on the
					// server.
					setResult(40);
					finish();
				}else{
					Toast.makeText(EditMyInfoActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

}
