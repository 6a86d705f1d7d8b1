/*
 * Builds a chat-style feedback screen entirely in code: a nav bar with a back area and centered
 * title, a message list, a bottom bar that stands in for an input box, a hidden error view with a
 * reload button, and a loading view. onCreate assembles the views, reads a "msgid" extra from the
 * intent and queues a load task on a single-thread executor. onResume starts or resumes a polling
 * thread for that id, and onPause stops it. A receiver is registered in onStart and unregistered
 * in onStop for the four SDK actions. The helper classes (handler, receiver, listeners, tasks)
 * each take this activity and work on its package-visible fields.
 */
package com.baidu.ufosdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.locker.R;
import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.UfoStrings;
import com.baidu.ufosdk.chat.ChatPollingThread;
import com.baidu.ufosdk.util.DrawableUtils;
import com.baidu.ufosdk.util.ImageUtils;
import com.baidu.ufosdk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class FeedbackActivity extends Activity{
    
    // These string resource ids are reused as view ids (setId) so RelativeLayout rules and
    // findViewById can refer to the views; only their distinctness matters here, not their text.
    private final int	appNameDescId=R.string.app_name_desc;
    private final int	okayTextId=R.string.okay;	
    private final int	cancelTextId=R.string.cancel;
	private final int	unlockTypeTextId=R.string.unlock_type;	
	private final int	lockOffTextId=R.string.lock_off;
	private final int	lockDescTextId=R.string.lock_desc;
    private final int	turnOnLockTextId=R.string.turn_on_lock;
    private final int	numberPswDoneTextId=R.string.number_psw_done3;
    private final int	advanceLockTextId=R.string.advance_lock;
    private final int	copyPopupId=2131755008;
    private final int	listContainerId=2131755009;
	private final int	titleTextId=2131755010;
    
	private RelativeLayout rootLayout;//UI控件
	LinearLayout listContainer;
	private ImageView backIcon;
	TextView errorText;
	private Button reloadButton;
	LinearLayout bottomBar;// 底栏视图
	View loadingView;
	View divider;// 分隔线
	LinearLayout errorLayout;// 错误信息视图
	private LinearLayout inputBar;
    
    ListView feedbackList;//listview和对应的adapter
    ChatListAdapter feedbackAdapter;
	// Static, so every instance shares one list, and each onCreate replaces it with a fresh empty
	// list.
	public static ArrayList feedbackItems = null;

	ExecutorService executor;//线程
    
    // Filled from the "msgid" intent extra in onCreate; null or empty means nothing is loaded or
    // polled.
    String msgId = "";//相关信息
    List messages = new ArrayList();
    boolean loading = false;
    // Created during field initialization, so it binds to the thread that constructs the activity;
    // background tasks presumably post results through it to reach the views.
    Handler handler = new FeedbackHandler(this);
    // Created lazily in onResume and set back to null in onPause, so each resume after a pause
    // gets a new thread rather than restarting a finished one.
    ChatPollingThread chatTask;
    Intent intent;
	
	public static Bitmap screenshot;
    
    
    /**
    *
    * @description 消息接收器（广播接收器）
    */
    private BroadcastReceiver chatReceiver = new FeedbackReceiver(this);
    // Shows a one-button "Copy" popup dropped below the tapped view; the click listener gets both
    // the anchor and the popup, so it can read the anchor's content and dismiss the popup.
    protected final void showCopyPopup(View anchorView) {
	    Button button = new Button(this);
	    button.setText("Copy");
	    button.setTextColor(0xffffffff);
	    // The last argument makes the popup focusable, so it takes key and touch focus while
	    // shown.
	    PopupWindow popup = new PopupWindow(button, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	    popup.setTouchable(true);
	    popup.getContentView().setOnClickListener(new CopyClickListener(this, anchorView, popup));
	    popup.setTouchInterceptor(new CopyPopupTouchListener(this));
	    // A failure to load the background is only logged, and the popup is still shown without
	    // it.
	    try {
	    	popup.setBackgroundDrawable(DrawableUtils.getDrawable(this, "ufo_loading_bg.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	    popup.showAsDropDown(anchorView);
    }
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only the key release is handled here: it opens the list screen, closes this one and
		// returns before super, so the default back handling never runs on release; the press
		// still goes to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			startActivity(new Intent(FeedbackActivity.this, FeedbackListActivity.class));
			finish();
			try {
				// Animation lookup errors are swallowed, so a missing animation only loses the
				// slide transition.
				overridePendingTransition(UiUtils.getAnimId(getApplicationContext(), "ufo_slide_in_from_left"), UiUtils.getAnimId(getApplicationContext(), "ufo_slide_out_to_right"));
			} catch (Exception e) {
			}
			return false;
		}
		
		return super.dispatchKeyEvent(event);
	}	

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 20 triggers a refresh; it runs on the same single-thread executor, so
		// it is queued behind any load still running.
		if(resultCode == 20){
			executor.execute(new ResultRefreshTask(this));
		}
	}

	/**
     * 主界面显示及监听初始化
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
       // Must precede setContentView, which comes later in this method, or requesting the window
       // feature fails.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   // Reset before the list adapter is created, so this screen always starts with an empty
	   // shared item list.
	   feedbackItems = new ArrayList();
	   rootLayout = new RelativeLayout(this);
	   rootLayout.setId(unlockTypeTextId);
	   rootLayout.setBackgroundColor(UfoConfig.backgroundColor);
	   
	   // 自定义导航栏
	   RelativeLayout navLayout = new RelativeLayout(this);
	   navLayout.setId(lockOffTextId);
	   RelativeLayout customTitleLayout = new RelativeLayout(this);
	   customTitleLayout.setId(turnOnLockTextId);
	   
	   reloadButton = new Button(this);//初始化重加载按钮
	   reloadButton.setText(UfoStrings.getText("23"));
	   RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	   flp.addRule(RelativeLayout.CENTER_IN_PARENT);
	   
	   // This first reload button is added hidden at the center of the root; the field is
	   // reassigned further down, so onResume and the reload listener act only on the button
	   // inside the error view.
	   rootLayout.addView(reloadButton, flp);
	   reloadButton.setVisibility(View.GONE);

	   LinearLayout.LayoutParams titleBarLayoutParams;
	   LinearLayout titleBarLayout = new LinearLayout(this);
	   titleBarLayout.setOrientation(LinearLayout.HORIZONTAL);
	   titleBarLayout.setGravity(Gravity.CENTER_VERTICAL);
	   Drawable titleBarBg = ImageUtils.createSelector(getApplicationContext(), null, "ufo_back_layout_press.png");
	   titleBarLayout.setBackgroundDrawable(titleBarBg);

	    // Fixed 18x50 dp box for the back icon, with an 8 dp left margin; the whole row, not just
	    // the icon, gets the back click listener.
	    titleBarLayoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(getApplicationContext(), 18), UiUtils.dpToPx(getApplicationContext(), 50));
	    
	    titleBarLayoutParams.setMargins(UiUtils.dpToPx(getApplicationContext(), 8), 0, 0, 0);
		backIcon = new ImageView(this);
		backIcon.setId(appNameDescId);
		backIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		backIcon.setBackgroundDrawable(new BitmapDrawable(ImageUtils.loadBitmap(getApplicationContext(), "ufo_back_icon.png")));	    
		titleBarLayout.addView(backIcon,titleBarLayoutParams);
		
		TextView appTitleLabel = new TextView(this);
		appTitleLabel.setText(UfoConfig.backText);
		appTitleLabel.setTextSize(UfoConfig.backTextSize);
		appTitleLabel.setTextColor(UfoConfig.backTextColor);
		appTitleLabel.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams labelLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		labelLayoutParams.setMargins(0, 0, UiUtils.dpToPx(getApplicationContext(), 8), 0);
		titleBarLayout.addView(appTitleLabel, labelLayoutParams);
		
	    RelativeLayout.LayoutParams flp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		flp1.addRule(RelativeLayout.CENTER_VERTICAL);
		// The back row is pinned to the left and vertically centered in the 50 dp nav bar, while
		// the title label is centered in the whole bar, so the two can overlap if the back text is
		// long.
		navLayout.addView(titleBarLayout, flp1);

	    TextView navRightLabel = new TextView(this);
	    navRightLabel.setId(okayTextId);
	    navRightLabel.setText(UfoStrings.getText("5"));
	    navRightLabel.setTextColor(UfoConfig.titleTextColor);
	    navRightLabel.setTextSize(UfoConfig.titleTextSize);
	    navRightLabel.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		navLayout.addView(navRightLabel, rlp1);
		// If the nav background bitmap fails to load, the error is logged and the bar keeps no
		// background.
		try {
			Drawable navLayoutBg = new BitmapDrawable(ImageUtils.loadBitmap(getApplicationContext(), "ufo_nav_bg.png"));
			navLayout.setBackgroundDrawable(navLayoutBg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				UiUtils.dpToPx(getApplicationContext(), 50));
	    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    rootLayout.addView(navLayout, rlp);

	   //初始化底栏
       inputBar = new LinearLayout(this);
       inputBar.setOrientation(LinearLayout.HORIZONTAL);
	   bottomBar = new LinearLayout(this);
	   bottomBar.setId(cancelTextId);
	   bottomBar.setBackgroundColor(0xfffafafa);
       ImageView camera = new ImageView(this);
       camera.setMinimumHeight(UiUtils.dpToPx(getApplicationContext(), 21));
       camera.setMinimumWidth(UiUtils.dpToPx(getApplicationContext(), 27));
       camera.setScaleType(ImageView.ScaleType.FIT_XY);
	   RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       try {
    	   camera.setImageBitmap(ImageUtils.loadCameraIcon(getApplicationContext()));
	   } catch (Exception e) {
			e.printStackTrace();
	   }
       llp1.addRule(RelativeLayout.CENTER_VERTICAL);
       camera.setPadding(UiUtils.dpToPx(getApplicationContext(), 6), 0, 0, 0);
       inputBar.addView(camera, llp1);
       
       TextView text = new TextView(this);
	   RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	   text.setTextColor(0xffb1b1b1);
       // Given an id so onResume can find it again and refresh its hint text.
       text.setId(titleTextId);
       text.setText(UfoStrings.getText("1"));
       text.setTextSize(UfoConfig.inputHintTextSize);
       text.setGravity(Gravity.CENTER_HORIZONTAL);
       text.setPadding(UiUtils.dpToPx(getApplicationContext(), 7), 0, 0, 0);
       inputBar.addView(text, tlp);
       inputBar.setGravity(Gravity.CENTER_VERTICAL);
       try {
           inputBar.setBackgroundDrawable(DrawableUtils.getDrawable(getApplicationContext(),"ufo_bottom_input_bg.9.png"));
       } catch (Exception e) {
	        e.printStackTrace();
       }       
   	   RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
   				UiUtils.dpToPx(getApplicationContext(), 35));
       re.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       inputBar.setPadding(UiUtils.dpToPx(getApplicationContext(), 4), UiUtils.dpToPx(getApplicationContext(), 3), UiUtils.dpToPx(getApplicationContext(), 4), UiUtils.dpToPx(getApplicationContext(), 3));
       bottomBar.setGravity(Gravity.CENTER);
       // The 35 dp input bar fills the 48 dp bottom bar; with the bottom bar's 5 dp top and bottom
       // padding that leaves 38 dp, so the input bar fits.
       bottomBar.addView(inputBar,re);//填充到底栏

   	   RelativeLayout.LayoutParams relatrp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
   				UiUtils.dpToPx(getApplicationContext(), 48));
       relatrp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       bottomBar.setPadding(UiUtils.dpToPx(getApplicationContext(), 7), UiUtils.dpToPx(getApplicationContext(), 5), UiUtils.dpToPx(getApplicationContext(), 7), UiUtils.dpToPx(getApplicationContext(), 5));
       // The bottom bar needs its id (set above) before the list container and divider can use
       // ABOVE rules against it.
       bottomBar.bringToFront();//置顶
       rootLayout.addView(bottomBar,relatrp);//添加进rootLayout中
       
       //初始化聊天反馈主要视图---listView
       feedbackList = new ListView(this);
       feedbackList.setBackgroundColor(0xffededed);
       feedbackList.setDivider(new ColorDrawable(0xffededed));
       // A zero divider height keeps the divider drawable from taking space between rows.
       feedbackList.setDividerHeight(0);//消除了divider占用像素点
       feedbackAdapter = new ChatListAdapter(this, this);
       feedbackList.setAdapter(feedbackAdapter);
       feedbackList.setFocusable(false);
       feedbackList.setCacheColorHint(0xffededed);
       feedbackList.setClickable(false);
       // The recycler listener is told when rows are scrapped, giving the adapter's row views a
       // hook for cleanup.
       feedbackList.setRecyclerListener(new ChatRecyclerListener(this));

       
       listContainer = new LinearLayout(this);
	   listContainer.setId(numberPswDoneTextId);
	   listContainer.setBackgroundColor(0xffededed);
       listContainer.clearAnimation();
       LinearLayout.LayoutParams fll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
       RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
       // BELOW and ABOVE stretch the list between the nav bar and the bottom bar; both anchor
       // views must already carry their ids, which is why setId runs before these rules.
       clp.addRule(RelativeLayout.BELOW, navLayout.getId());
       clp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
       clp.setMargins(0, 0, 0, 0);
       listContainer.addView(feedbackList, fll);
       rootLayout.addView(listContainer, clp);

       divider = new View(this);
       divider.setBackgroundColor(0xffdddddd);
	   // Height 1 is in raw pixels, not dp, so the line stays one pixel thick on every density.
	   RelativeLayout.LayoutParams tlp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
	   tlp1.addRule(RelativeLayout.ABOVE,bottomBar.getId());
       rootLayout.addView(divider, tlp1);

       
       //创建错误视图
       errorLayout = new LinearLayout(this);
       errorLayout.setOrientation(LinearLayout.VERTICAL);
       LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       
       ImageView errorImage = new ImageView(this);
       LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(getApplicationContext(), 115), UiUtils.dpToPx(getApplicationContext(), 101));
       try {
		errorImage.setBackgroundDrawable(DrawableUtils.getDrawable(getApplicationContext(), "ufo_no_netwrok.png"));
	   } catch (Exception e) {
		e.printStackTrace();
	   }
       errorLayout.addView(errorImage, imageParams);

       errorText = new TextView(this);
       errorText.setPadding(UiUtils.dpToPx(getApplicationContext(), 10), UiUtils.dpToPx(getApplicationContext(), 18), UiUtils.dpToPx(getApplicationContext(), 10), UiUtils.dpToPx(getApplicationContext(), 11));
       errorText.setTextSize(UfoConfig.errorTextSize);
       errorText.setTextColor(0xff666666);	   
       LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       // The error message is filled in by UiUtils rather than set here, so its wording lives
       // there.
       UiUtils.applyErrorText(getApplicationContext(), errorText);
       errorLayout.addView(errorText, textParams);

       // Replaces the field value; from here on reloadButton means this error-view button.
       reloadButton = new Button(this);
       reloadButton.setText(UfoStrings.getText("22"));
       reloadButton.setTextSize(UfoConfig.reloadButtonTextSize);
       reloadButton.setTextColor(0xff333333);	    
       try {	    	
           reloadButton.setBackgroundDrawable(ImageUtils.createSelector(
        		   getApplicationContext(), 
        		   "ufo_reload_btn_defult.9.png",
        		   "ufo_reload_btn_press.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
       LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(getApplicationContext(), 122), UiUtils.dpToPx(getApplicationContext(), 40));
       errorLayout.addView(reloadButton, btnParams);

       RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       llp.addRule(RelativeLayout.CENTER_IN_PARENT);
       rootLayout.addView(errorLayout, llp);
       errorLayout.setGravity(Gravity.CENTER);
       errorLayout.setVisibility(View.GONE);

       //界面拼装
   	   ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
   	   // The root becomes the content view before the loading view is added; the loading view is
   	   // added last, so it is drawn above the list and the error view.
   	   this.setContentView(rootLayout, layout);
       loadingView = UiUtils.createLoadingView(this, UfoStrings.getText("13"));
	   RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(UiUtils.dpToPx(getApplicationContext(), 114), UiUtils.dpToPx(getApplicationContext(), 39));
	   slp.addRule(RelativeLayout.CENTER_IN_PARENT);
	   rootLayout.addView(loadingView, slp);
	   
	   // An empty client id stops setup: a toast is shown, the list screen is opened and this
	   // activity finishes, so no executor or click listeners are set up.
	   if(UfoStrings.clientId.length()==0){
		   Toast.makeText(this.getApplicationContext(), UfoStrings.getText("18"), Toast.LENGTH_LONG).show();
		   startActivity(new Intent(FeedbackActivity.this, FeedbackListActivity.class));	
		   finish();
	   }else{
	       intent = this.getIntent();
	       // getStringExtra returns null when the extra is absent, so later checks test for both
	       // null and empty.
	       msgId = intent.getStringExtra("msgid");
	       // The executor is created with or without a msgid: reloads and results use it too.
	       executor = Executors.newSingleThreadExecutor();
	       // The initial load runs off the main thread; onResume separately starts polling for the
	       // same id.
	       if (msgId!=null&&msgId.length()>0){
			executor.execute(new ChatLoadTask(this));	       
	       }

       titleBarLayout.setOnClickListener(new BackClickListener(this));

       
       bottomBar.setOnClickListener(new BottomBarClickListener(this));//底栏点击监听
       
       // Attached to the error-view reload button, since the field was reassigned earlier in this
       // method.
       reloadButton.setOnClickListener(new ReloadClickListener(this));//出错后重加载按钮监听
	   }
       
    }

    @Override
	public void onPause() {
		super.onPause();
		// Stops polling whenever the screen leaves the foreground, and clears the reference so the
		// next onResume creates a new thread.
		if (chatTask != null) {
			chatTask.stopPolling();
			chatTask = null;
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
	@Override
	public void onResume() {
      super.onResume();
	  ((TextView)findViewById(okayTextId)).setText(UfoStrings.getText("5"));
	  ((TextView)findViewById(titleTextId)).setText(UfoStrings.getText("1"));
	  reloadButton.setText(UfoStrings.getText("22"));
	  UiUtils.setLoadingText((RelativeLayout)loadingView,UfoStrings.getText("13"));
	   if (msgId!=null&&msgId.length() > 0) {
			// A thread object is reused only while it has not been cleared by onPause; start is
			// called only if it is not alive, because a thread cannot be started twice.
			if (chatTask == null) {
				chatTask = new ChatPollingThread(getApplicationContext(), msgId);
			}
			chatTask.resumePolling();
			if (!chatTask.isAlive()) {
				chatTask.start();
			}
	   }
	  
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so broadcasts are only received while the
		// activity is visible; the two calls must stay paired or unregisterReceiver throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.ufosdk.getchat");
		filter.addAction("com.baidu.ufosdk.getmsgid");
		filter.addAction("com.baidu.ufosdk.deletemsg_dialogdismiss");
		filter.addAction("com.baidu.ufosdk.reload");
		registerReceiver(chatReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides any soft keyboard still open for the focused view before the screen goes to the
		// background.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View focus = getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		unregisterReceiver(chatReceiver);
	}
    
    /**
     * 消息显示图片用ImageGetter来获取
     */
    Html.ImageGetter imageGetter = new FeedbackImageGetter(this) ;
}
