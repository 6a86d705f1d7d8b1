/*
 * Shows the settings screen. onCreate builds five SettingGroup rows (indexes 0 to 4), hands them
 * to SettingView, and routes row taps through one position switch; the layout also holds a share
 * overlay and a close-app text button. Row 2 drives the update flow, which can install a
 * downloaded update, start a new check, or show the update dialog. Results come back as handler
 * messages (what 2, 3 or 4) or as DownloadEvent and AnimationEvent posts on EventBus. The
 * downloading flag and rotateAnimation together keep row 2's spinner in step across these events
 * and onResume.
 */
package com.baidu.locker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.locker.appupdate.UpgradeCallback;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.event.DownloadEvent;
import com.baidu.locker.service.LockerService;
import com.baidu.locker.unlock.ValidNumberPsw;
import com.baidu.locker.util.ChannelUtils;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.util.ShareManager;
import com.baidu.locker.util.WeakHandler;
import com.baidu.locker.view.AgreementDialog;
import com.baidu.locker.view.AppSettingItemView;
import com.baidu.locker.view.CommonDialog;
import com.baidu.locker.view.SettingGroup;
import com.baidu.locker.view.SettingItem;
import com.baidu.locker.view.SettingView;
import com.baidu.locker.view.ShareLayout;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.appupdate.UpdateManager;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.event.EventBus;

public class AppSettingActivity extends SplashBlurActivity {

    @Bind(R.id.setting_view)
    SettingView mSettingView;

    @Bind(R.id.close_app_textview)
    TextView mCloseTextView;


    @Bind(R.id.share_page)
    ShareLayout mSharePage;
    @Bind(R.id.share_content)
    View mShareContent;
    @Bind(R.id.share_img)
    ImageView mShareImageView;
    @Bind(R.id.share_bg)
    View mShareBg;
    @Bind(R.id.share_msg)
    TextView mShareMsg;
    @Bind(R.id.share_line)
    View mShareLine;

    /**
     * Wallpaper for the share overlay, assigned only when row 4 is tapped while it is null, and
     * passed to createShareImage by each share button.
     */
    Bitmap shareBitmap;

    LockerPreferences settings;
    //每个SettingItem 对应的 SettingGroup List
    private List<SettingGroup> settingItems = new ArrayList<SettingGroup>();
    /**
     * Scratch references reused while onCreate builds each row; after onCreate they point at the
     * last row built.
     */
    private SettingItem currentItem = null;
    private SettingGroup currentGroup = null;

    /**
     * One dialog object serves both the checking progress and showUpdateDialog, which resets it
     * before refilling it. It is created in onCreate after the row listener is registered, and
     * taps can only reach that listener later.
     */
    CommonDialog progressDialog;


    //downloading app
    boolean downloading = false;
    /**
     * True while the share overlay is visible; onBackPressed reads it to close the overlay instead
     * of leaving the screen.
     */
    boolean sharePageShown = false;

    /**
     * Spinner for row 2's status view, started or cancelled by DownloadEvent codes and by
     * onResume.
     */
    RotateAnimation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before ButterKnife.bind, whose required lookups fail when an id
        // is absent.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        settings = new LockerPreferences(this);
        initTitleView();
        titleView.setTitleRes(R.string.app_setting);

        // Registration lets the onEventMainThread methods below receive posts on the main thread;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);

        settingItems.clear();

        // about us
        currentGroup = new SettingGroup();
        // Each group's index matches a case in the position switch below, and its status view is
        // addressed by that number, e.g. 2 for the update row.
        currentGroup.setIndex(0);
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.app_setting_about_us));
        currentGroup.setInfo(currentItem);
        currentGroup.setContainer(new AppSettingItemView(this));
        settingItems.add(currentGroup);

        // user agreement
        currentGroup = new SettingGroup();
        currentGroup.setIndex(1);
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.app_setting_user_argreenment));
        currentGroup.setInfo(currentItem);
        currentGroup.setContainer(new AppSettingItemView(this));
        settingItems.add(currentGroup);

        currentGroup = new SettingGroup();
        currentGroup.setIndex(2);
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.app_setting_check_update));
        // An empty or null version name leaves the subtitle unset; onResume writes row 2's summary
        // regardless.
        String softVersion = ChannelUtils.getVersionName(this.getApplicationContext());
        if (!TextUtils.isEmpty(softVersion)) {
            currentItem.setSubtitle("v" + softVersion);
        }
        currentGroup.setInfo(currentItem);
        currentGroup.setContainer(new AppSettingItemView(this));
        settingItems.add(currentGroup);

        currentGroup = new SettingGroup();
        currentGroup.setIndex(3);
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.app_setting_feed_back));
        currentGroup.setInfo(currentItem);
        currentGroup.setContainer(new AppSettingItemView(this));
        settingItems.add(currentGroup);

        currentGroup = new SettingGroup();
        currentGroup.setIndex(4);
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.app_setting_share,
                getString(R.string.app_name)));
        currentGroup.setInfo(currentItem);
        currentGroup.setContainer(new AppSettingItemView(this));
        settingItems.add(currentGroup);

        if (mSettingView != null) {
            mSettingView.setGroups(settingItems);
            mSettingView.setOnItemSelectListener(new SettingView.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    // position is the tapped row. Values outside 0 to 4 match no case and do
                    // nothing.
                    switch (position) {
                        case 0:
                            Intent aboutIntent = new Intent(AppSettingActivity.this, AboutActivity.class);
                            startActivity(aboutIntent);
                            break;
                        case 1:
                            final AgreementDialog dialog = new AgreementDialog(AppSettingActivity.this);
                            dialog.showTitle(getString(R.string.user_agreement));
                            dialog.setMessage(getString(R.string.user_policy_agreement));
                            dialog.showMidButton(getString(R.string.colse), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // The dialog is not shown on an activity that is already finishing.
                            if (!AppSettingActivity.this.isFinishing()) {
                                dialog.show();
                            }
                            break;

                        // Order for the update row: a running download only toasts. Otherwise a
                        // newer downloaded update is installed; then the network must be
                        // available; then a stored newer version shows the dialog; else a fresh
                        // check starts.
                        case 2:
                            // 升级
                            if (downloading) {
                                Toast.makeText(AppSettingActivity.this, getString(R.string.is_app_downloading_wait), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            int appVersion = ChannelUtils.getVersionCode(AppSettingActivity.this);
                            UpdateInfo softUpdate = UpdateManager.getInstance(AppSettingActivity.this)
                                    .getDownloadedUpdate();
                            // Example: with installed versionCode 10, a downloaded update with
                            // versionCode 12 installs at once. A downloaded 10 or lower falls
                            // through to the network check.
                            if (softUpdate != null) {
                                int downVersion = softUpdate.versionCode;
                                LockerLog.debug("downVersion:" + downVersion);
                                if (downVersion > appVersion) {
                                    // 下载最新软件
                                    UpdateManager.getInstance(AppSettingActivity.this).install(new UpgradeCallback(AppSettingActivity.this, handler));
                                    return;
                                }
                            }

                            // When offline, the handler receives what 3, which dismisses a showing
                            // progress dialog and toasts the network error.
                            if (!NetworkUtils.isNetworkAvailable(AppSettingActivity.this)) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(3);
                                }
                                return;
                            }

                            // getUgdVsn holds a version code saved in settings. If it is above the
                            // installed one, e.g. 11 against 10, the dialog is built from saved
                            // data and no new check starts.
                            int storedVersion = settings.getUgdVsn();
                            if (storedVersion > appVersion) {
                                showUpdateDialog();
                            } else {
                                // The reused dialog gets a checking message and a single cancel
                                // button, then checkUpdate starts with an UpgradeCallback that is
                                // given this handler.
                                progressDialog.setMessage(getString(R.string.checking_new_version));
                                progressDialog.showMidButton(getString(R.string.cancel),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            // Cancelling the checking dialog also calls cancel() on the
                                            // update manager, so a check in flight does not bring
                                            // up a dialog afterwards.
                                            UpdateManager update = UpdateManager
                                                    .getInstance(AppSettingActivity.this);
                                            update.cancel();

                                        }
                                    });
                                if (progressDialog != null
                                    && !isFinishing()) {
                                    progressDialog.show();
                                }
                                UpdateManager.getInstance(AppSettingActivity.this).checkUpdate(new UpgradeCallback(AppSettingActivity.this, handler));
                            }
                            break;

                        case 3:
                            // Any failure to launch the intent from UfoSdk is swallowed by
                            // BaseActivity.startActivity.
                            Intent feedbackIntent = com.baidu.ufosdk.UfoSdk.getFeedbackIntent(AppSettingActivity.this);
                            startActivity(feedbackIntent);

                            break;

                        case 4:
                            if(shareBitmap==null){
                                shareBitmap = ShareManager.getInstance(AppSettingActivity.this).loadWallpaper("about");
                            }
                            // The line is hidden, and the page type and button visibility are set,
                            // before the overlay becomes visible; sharePageShown lets Back close
                            // it.
                            mShareLine.setVisibility(View.GONE);
                            mSharePage.setPageType(1);
                            mSharePage.setButtonsVisible(false);

                            final String shareMsg = settings.getShareTopWord("about");
                            mShareImageView.setImageBitmap(shareBitmap);
                            mShareMsg.setText(shareMsg);
                            mSharePage.setVisibility(View.VISIBLE);
                            sharePageShown = true;
                            break;
                    }

                }
            });
        }

        // With canceledOnTouchOutside false, an outside tap does not close the checking dialog;
        // its cancel button does.
        progressDialog = new CommonDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        // One full turn about the view's centre per second, repeating at constant speed until
        // cancelled.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onResume() {
        // Row 2 is redrawn on every resume. A running download whose animation has not started
        // restarts the spinner; otherwise a stored update version above the installed one shows
        // the new tip; anything else clears both.
        int appVersion = ChannelUtils.getVersionCode(this);
        String softVersion = ChannelUtils.getVersionName(this);
        LockerLog.debugWithTag("kdw", "onResume mIsDownLoading:" + downloading);
        if (downloading && !rotateAnimation.hasStarted()) {
            mSettingView.getStatusView(2).setAnimation(rotateAnimation);
            mSettingView.showLoading(true, 2);
            mSettingView.showNewTip(false, 2);
            rotateAnimation.startNow();
        } else if (!downloading && settings.getUgdVsn() > appVersion) {
            mSettingView.showLoading(false, 2);
            mSettingView.showNewTip(true, 2);
        } else {
            mSettingView.showLoading(false, 2);
            mSettingView.showNewTip(false, 2);
        }
        // Row 2's summary is rewritten from the current version name on every resume.
        mSettingView.setSummary("V"+softVersion, 2);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing downloading and unregistering stop later events from reaching this instance. A
        // showing dialog is dismissed so its window does not outlive the activity.
        downloading = false;
        EventBus.getDefault().unregister(this);
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the share overlay first; only a Back with the overlay hidden leaves the
        // screen.
        if(sharePageShown){
            mSharePage.setVisibility(View.GONE);
            sharePageShown = false;
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Receives messages delivered through ActivityHandler and ignores them once the activity is
     * finishing. what 2 shows the update dialog, 3 toasts a network error, and 4 toasts that no
     * newer version exists. Cases 3 and 4 also dismiss a showing progress dialog; any other code
     * is ignored.
     */
    @SuppressLint("NewApi")
    public final void handleMessage(Message msg) {
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 2: {
                showUpdateDialog();
                break;
            }
            case 4: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(
                        AppSettingActivity.this,
                        getString(R.string.is_already_new_version),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(
                        AppSettingActivity.this,
                        getString(R.string.app_update_net_work_error),
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Each share button first checks that its target app is installed and toasts if it is not.
     * Otherwise it builds an image from shareBitmap and passes its path and a target code to
     * ShareManager.share: 2 here, and 1, 3 and 4 for the other buttons.
     */
    @OnClick(R.id.share_qq)
    public void shareQQ() {
        if (!ShareManager.isQqInstalled(AppSettingActivity.this)) {
            Toast.makeText(AppSettingActivity.this, R.string.share_qq_no, Toast.LENGTH_SHORT).show();
        } else {
            final String imagePath = ShareManager.getInstance(this).createShareImage(shareBitmap, "about", "about");
            ShareManager.share(this, "", imagePath, 2);
        }
    }

    @OnClick(R.id.share_weibo)
    public void shareWeibo() {
        if (!ShareManager.isWeiboInstalled(AppSettingActivity.this)) {
            Toast.makeText(AppSettingActivity.this, R.string.share_weibo_no, Toast.LENGTH_SHORT).show();
        } else {
            final String imagePath = ShareManager.getInstance(this).createShareImage(shareBitmap, "about", "about");
            // Only target 1 gets a text message, read from settings; the other targets get an
            // empty string.
            ShareManager.share(this, settings.getShareWeiboMsg(), imagePath, 1);
        }
    }

    @OnClick(R.id.share_wf)
    public void shareWxF() {// wxf
        if (!ShareManager.isWeChatInstalled(AppSettingActivity.this)) {
            Toast.makeText(AppSettingActivity.this, R.string.share_wx_no, Toast.LENGTH_SHORT).show();
        } else {
            final String imagePath = ShareManager.getInstance(this).createShareImage(shareBitmap, "about", "about");
            ShareManager.share(this, "", imagePath, 3);
        }
    }

    @OnClick(R.id.share_wt)
    public void shareWxT() {// wxt
        if (!ShareManager.isWeChatInstalled(AppSettingActivity.this)) {
            Toast.makeText(AppSettingActivity.this, R.string.share_wx_no, Toast.LENGTH_SHORT).show();
        } else {
            final String imagePath = ShareManager.getInstance(this).createShareImage(shareBitmap, "about", "about");
            ShareManager.share(this, "", imagePath, 4);
        }
    }

    /**
     * Asks for confirmation before turning the locker off. When lock type is 0, confirming
     * disables the locker, clears both stored passwords and the face and voice init flags, then
     * finishes. Any other lock type instead opens ValidNumberPsw with mValidFor 5 and changes
     * nothing here.
     */
    @OnClick(R.id.close_app_textview)
    void startLockSetting(){
        final CommonDialog dialog = new CommonDialog(AppSettingActivity.this);
        dialog.setMessage(getString(R.string.close_app_dialog_msg));
        dialog.showOkayButton(getString(R.string.close_app_dialog_close_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                if(settings.getLockType()==0){
                    settings.setLockerEnable(false);
                    settings.setLockType(0);
                    settings.setNumberPsw("");
                    settings.setFaceLockInited(false);
                    settings.setVoiceLockInited(false);
                    settings.setGesturePsw("");
                    finish();
                }else{
                    Intent verifyIntent = new Intent(AppSettingActivity.this, ValidNumberPsw.class);
                    verifyIntent.putExtra("mValidFor", 5);
                    startActivity(verifyIntent);
                }

            }
        });
        dialog.showCancelButton(getString(R.string.close_app_dialog_cancel_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * AnimationEvent code 3 closes this screen; other codes are ignored.
     */
    public void onEventMainThread(AnimationEvent event) {
        if (event.code == 3) {
            finish();
        }
    }

    /**
     * DownloadEvent codes. 1 marks a download as running and starts the spinner. 2 marks it done,
     * stops the spinner, shows the new tip and starts install. 3 and 4 clear downloading, dismiss
     * a showing progress dialog, and toast no newer version or a network error. 5 marks the
     * download as running and starts the spinner only if the animation has not started.
     */
    @SuppressLint("NewApi")
    public void onEventMainThread(DownloadEvent event) {
        if (event.code == 1) {
            downloading = true;
            mSettingView.getStatusView(2).setAnimation(rotateAnimation);
            mSettingView.showLoading(true, 2);
            mSettingView.showNewTip(false, 2);
            rotateAnimation.startNow();
        } else if (event.code == 2) {
            downloading = false;
            rotateAnimation.cancel();
            // The animation is detached so row 2's status view no longer holds it once the
            // download ends.
            mSettingView.getStatusView(2).setAnimation(null);
            mSettingView.showLoading(false, 2);
            mSettingView.showNewTip(true, 2);
            UpdateManager.getInstance(AppSettingActivity.this).install(new UpgradeCallback(AppSettingActivity.this, handler));
        } else if (event.code == 3) {
            downloading = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(AppSettingActivity.this, getString(R.string.is_already_new_version), Toast.LENGTH_SHORT).show();
        } else if (event.code == 4) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            downloading = false;
            Toast.makeText(AppSettingActivity.this, getString(R.string.app_update_net_work_error), Toast.LENGTH_SHORT).show();
        } else if (event.code == 5) {
            downloading = true;
            if (downloading && !rotateAnimation.hasStarted()) {
                mSettingView.getStatusView(2).setAnimation(rotateAnimation);
                mSettingView.showLoading(true, 2);
                mSettingView.showNewTip(false, 2);
                rotateAnimation.startNow();
            }
        }

    }

    /**
     * Casts the object the WeakHandler base passes in back to this activity and forwards the
     * message to handleMessage. Being static, the class holds no implicit reference to an
     * enclosing activity.
     */
    public static final class ActivityHandler extends
            WeakHandler {

        ActivityHandler(AppSettingActivity activity) {
            super(activity);
        }

        @Override
        protected final void onMessageReceived(Object activity,
                                         Message msg) {
            ((AppSettingActivity) activity).handleMessage(msg);
        }
    }

    /**
     * Set as a field initializer when the activity is constructed, so it exists before onCreate
     * and before any tap.
     */
    ActivityHandler handler = new ActivityHandler(this);

    // 显示弹框更改数据
    final void showUpdateDialog() {

        // reset clears the checking setup before the dialog is refilled with version name,
        // formatted size and release notes from settings.
        if (progressDialog != null) {
            progressDialog.reset();
            progressDialog.showTitle(getString(R.string.has_new_version));
            // An empty stored size is formatted as 0; a non-empty one must parse as a long.
            progressDialog.setMessage(getString(R.string.app_version)
                    + settings.getUgdVersionName() + "\n"
                    + getString(R.string.app_size)
                    + NetworkUtils
                    .formatFileSize(TextUtils.isEmpty(settings.getUgdSize()) == true ? 0 : Long.parseLong(settings.getUgdSize()))
                    + "\n" + "\n" + getString(R.string.app_update_log) + "\n"
                    + settings.getUgdDesc());
            // The okay-slot button, labelled cancel, only dismisses. The cancel-slot button,
            // labelled update now, dismisses and asks LockerService to start the download.
            progressDialog.showOkayButton(getString(R.string.cancel),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();

                        }
                    });

            progressDialog.showCancelButton(getString(R.string.update_immediatly),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            startService(new Intent(AppSettingActivity.this, LockerService.class).setAction(LockerService.ACTION_START_APP_DOWNLOAD));
                        }
                    });

            // A dialog already up, for example from the checking step, is refilled in place rather
            // than shown again.
            if (!progressDialog.isShowing()
                    && !isFinishing()) {
                progressDialog.show();
            }
        }

    }

}
