/*
 * Builds and sends share content for the lock screen. A process-wide instance from getInstance
 * holds the application context, a LockerPreferences handle and the screen size, which is read
 * once at construction. initDefaults writes the default share wording into preferences the first
 * time it runs, and then has ConfigRefresher refresh config and prefetch images. createShareImage
 * draws a layout filled from preferences, with an optional cached QR image, into a screen-sized
 * bitmap and saves it. loadWallpaper finds a cached per-type image or falls back to the current
 * wallpaper, and the static share method sends text or an image file to a chosen app through an
 * ACTION_SEND intent.
 */
package com.baidu.locker.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.remote.ConfigRefresher;
import com.baidu.locker.view.LockWallpaperManager;

import java.io.File;

/**
 * #Theme : share related management
 * 
 * This is a singleton class that takes care of the entire work related to share
 * as per the requirements of 'Android Locker(baidu lockscreen) Theme and
 * Wallpaper'.
 */
public final class ShareManager {
    /**
     * Created lazily by getInstance under the class lock and never reset, so every caller gets the
     * state built on the first call.
     */
    private static ShareManager sInstance = null;

    private Context mAppContext;
    private LockerPreferences mPrefs;
    /**
     * Display size in pixels, read once in the constructor; both the share bitmap and the decode
     * target in loadWallpaper use it, so a later rotation or display change is not picked up.
     */
    private int mScreenHeight, mScreenWidth;

    private ShareManager(Context context) {
	// Only the application context is kept, because this instance lives as long as the process and
	// holding an activity would keep that activity alive.
	mAppContext = context.getApplicationContext();
	mPrefs = new LockerPreferences(context);

	WindowManager windowManager = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	DisplayMetrics metrics = new DisplayMetrics();
	windowManager.getDefaultDisplay().getMetrics(metrics);
	mScreenHeight = metrics.heightPixels;
	mScreenWidth = metrics.widthPixels;
    }

    /**
     * Method for retrieving a ShareManager instance
     * 
     * @param context
     *            the context from which the object is being fetched
     * @return the ShareManager class instance
     */
    public static synchronized ShareManager getInstance(Context context) {
	// Checked inside the synchronized method so two threads cannot both build an instance.
	if (sInstance == null) {
	    sInstance = new ShareManager(context);
	}

	return sInstance;
    }

    /**
     * Method for initializing all the default share related perferences and
     * fetches the default remote config
     * 
     * @param context
     *            the context from which entire share process is taking place
     */
    public static void initDefaults(Context context) {
	LockerPreferences prefs = new LockerPreferences(context);
	// The flag makes the defaults a one-time write: once it is set, later calls leave any stored
	// wording untouched.
	if (!prefs.isSharedDefaultInit()) {
	    prefs.setShareBaseWord(context
		    .getString(R.string.weibo_oprating_default));
	    prefs.setShareWeiboMsg(context
		    .getString(R.string.base_message_default));
	    // Top words are keyed by the tag that createShareImage later looks up through its showTag
	    // argument.
	    prefs.setShareTopWord("face",
		    context.getString(R.string.share_face_default));
	    prefs.setShareTopWord("voice",
		    context.getString(R.string.share_vocie_default));
	    prefs.setShareTopWord("wall_paper",
		    context.getString(R.string.share_wallpaer_default));
	    // Set last, so if any setter above throws, the defaults are written again on the next
	    // call.
	    prefs.setSharedDefaultInit(true);
	}

	// As a side effect, fetch and prefetch remote settings,
	ConfigRefresher rm = new ConfigRefresher(context, null);
	// Runs on every call, not only the first, unlike the default wording above.
	rm.refreshConfig();
	rm.prefetchShareImages();
    }

    public final String createShareImage(Bitmap pic, String type,
	    String showTag) {
	// The file name comes from type alone; for example, type "face" gives "face.jpg".
	String imgName = type + ".jpg";
	// A full-screen ARGB_8888 bitmap uses 4 bytes per pixel, so a 1080x1920 screen needs
	// 1080*1920*4 = 8,294,400 bytes.
	Bitmap share_bmp = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
		Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(share_bmp);
	// Inflated with no parent, so the view tree is detached and has no size until it is measured
	// and laid out by hand below.
	ViewGroup share_view = (ViewGroup) LayoutInflater.from(mAppContext)
		.inflate(R.layout.share_lay, null);
	ImageView share_qr = (ImageView) share_view
		.findViewById(R.id.share_qr);
	ImageView share_img = (ImageView) share_view
		.findViewById(R.id.share_img);
	TextView app_desc = (TextView) share_view.findViewById(R.id.app_desc);
	TextView share_msg = (TextView) share_view.findViewById(R.id.share_msg);

	share_msg.setText(mPrefs.getShareTopWord(showTag));
	app_desc.setText(mPrefs.getShareBaseWord());
	share_img.setImageBitmap(pic);

	// Without a cached QR file, share_qr keeps whatever drawable the layout gives it.
	Bitmap qr = loadQrBitmap();
	if (qr != null) {
	    share_qr.setImageBitmap(qr);
	}

	// EXACTLY specs force the root view to the canvas size. Measure, layout and draw must run in
	// this order, because a detached view that has not been measured and laid out has zero size
	// and paints nothing.
	int widthSpec = View.MeasureSpec.makeMeasureSpec(canvas.getWidth(),
		View.MeasureSpec.EXACTLY);
	int heightSpec = View.MeasureSpec.makeMeasureSpec(canvas.getHeight(),
		View.MeasureSpec.EXACTLY);
	share_view.measure(widthSpec, heightSpec);
	share_view.layout(0, 0, canvas.getWidth(), canvas.getHeight());
	share_view.draw(canvas);

	return NetworkUtils.saveBitmap(imgName, mAppContext, share_bmp);
    }

    /**
     * Looks up the image URL stored for type, then the file in the app's private files directory
     * named by the md5 of that URL, and decodes it sampled toward the screen size. Any miss (empty
     * URL, null hash, absent file or null decode) falls back to the lock screen's current
     * wallpaper.
     */
    public final Bitmap loadWallpaper(String type) {
	String tmpUrl = new LockerPreferences(mAppContext)
		.getShareTopImgUrl(type);
	String remoteImgPath;
	Bitmap bmp = null;
	if (!TextUtils.isEmpty(tmpUrl)) {
	    remoteImgPath = Md5Util.md5String(tmpUrl);
	    if (remoteImgPath != null) {
		File remoteImg = mAppContext.getFileStreamPath(remoteImgPath);
		if (remoteImg.exists()) {
		    bmp = NetworkUtils.decodeSampledBitmap(remoteImg.getAbsolutePath(),
			    mScreenWidth, mScreenHeight);
		}
	    }
	}

	return bmp != null ? bmp : LockWallpaperManager.getInstance(
		mAppContext).loadCurrentWallpaper();
    }

    /**
     * Uses the same md5-named file lookup as loadWallpaper, but for the base QR code URL and at
     * full size. It returns null on any miss, and a decode failure, including OutOfMemoryError, is
     * caught and logged.
     */
    private Bitmap loadQrBitmap() {
	Bitmap bmp = null;
	String tmpUrl = new LockerPreferences(mAppContext)
		.getShareBaseQrcodeUrl();
	if (!TextUtils.isEmpty(tmpUrl)) {
	    String qrPath = Md5Util.md5String(tmpUrl);
	    if (qrPath != null) {
		File qrFile = mAppContext.getFileStreamPath(qrPath);
		if (qrFile.exists()) {
		    try {
			bmp = BitmapFactory.decodeFile(qrFile.getAbsolutePath());
		    } catch (Throwable e) {
			e.printStackTrace();
		    }
		}
	    }
	}
	return bmp;
    }

    /**
     * True if either of two package names is installed; share type 2 checks the same two packages
     * in the same order.
     */
    public static boolean isQqInstalled(Context context) {
	String qqPkg = "com.tencent.mobileqq";
	return NetworkUtils.isPackageInstalled(context, qqPkg)
		|| NetworkUtils.isPackageInstalled(context, "com.tencent.qqlite");
    }

    public static boolean isWeiboInstalled(Context context) {
	String weiboPkg = "com.sina.weibo";
	return NetworkUtils.isPackageInstalled(context, weiboPkg);
    }

    public static boolean isWeChatInstalled(Context context) {
	String wePkg = "com.tencent.mm";
	return NetworkUtils.isPackageInstalled(context, wePkg);
    }

    /**
     * 调起分享界面
     * 
     * @param context
     *            the context used to start the share activity
     * @param content
     *            the text to share
     * @param imgPath
     *            path of the image to share, or empty for text only
     * @param type
     *            1 weibo ; 2 qq ; 3 wechat ; 4 wechat timeline
     */
    public static void share(Context context, String content, String imgPath,
	    int type) {
	// Image mode needs a non-empty path to an existing regular file, which is attached as a file
	// Uri in EXTRA_STREAM.
	Intent intent = new Intent(Intent.ACTION_SEND);

	if (imgPath != null && !imgPath.equals("")) {
	    File file = new File(imgPath);
	    if (file.exists() && file.isFile()) {
		intent.setType("image/jpg");
		Uri u = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, u);
	    }
	} else {
	    intent.setType("text/plain");
	}

	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// The content goes into EXTRA_TEXT in both text and image modes.
	intent.putExtra(Intent.EXTRA_TEXT, content);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	// type picks the target: 1 only restricts the package, 2 to 4 name an exact activity, and any
	// other value returns without starting anything.
	if (type == 1) {
	    intent.setPackage("com.sina.weibo");
	} else if (type == 2) {
	    // The first package is preferred; if neither package is installed, no component is set and
	    // the intent is sent without a target.
	    if (NetworkUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
		intent.setComponent(new ComponentName("com.tencent.mobileqq",
			"com.tencent.mobileqq.activity.JumpActivity"));
	    } else if (NetworkUtils.isPackageInstalled(context, "com.tencent.qqlite")) {
		intent.setComponent(new ComponentName("com.tencent.qqlite",
			"com.tencent.mobileqq.activity.JumpActivity"));
	    }
	} else if (type == 3) {
	    // Types 3 and 4 target two activities in the same package. No install check is made, so a
	    // missing app ends in the exception caught below.
	    intent.setComponent(new ComponentName("com.tencent.mm",
		    "com.tencent.mm.ui.tools.ShareImgUI"));
	} else if (type == 4) {
	    intent.setComponent(new ComponentName("com.tencent.mm",
		    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
	} else {
	    return;
	}
	try {
	    // Activity-not-found and other start failures are logged and not rethrown, so callers get
	    // no signal that nothing opened.
	    context.startActivity(intent);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
