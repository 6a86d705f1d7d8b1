/*
 * Inflates the settings layout into this LinearLayout and sizes five groups in code: wallpaper,
 * locker, notification, unlocker and faster. Each group has a square image of side s, read from a
 * dimension resource, inside a RelativeLayout container of side 2·s·sin(45°), which is the
 * square's diagonal. The container's margins place its centre on a point given by other
 * dimensions. Every constructor runs initViews, so each instance builds the same tree, and the
 * layout must supply every id looked up and the parent types the casts expect.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locker.R;

public class LockerSettingView extends LinearLayout {

    public LockerSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    public LockerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    public LockerSettingView(Context context) {
        super(context);
        initViews(context);
    }
    
    /*
     * init view
     */
    private ImageView wallpaperImage,lockerImage,notificationImage,unlockerImage,fasterImage;
    private LinearLayout wallpaperLayout;
    private TextView notificationStyleText,unlockerStyleText;
    /**
     * Each getLayoutParams cast fixes the parent type the layout must give that view; a different
     * parent makes the cast throw ClassCastException during construction.
     */
    private void initViews(Context context) {
        
        // Inflating with this as root attaches the children and returns this, so
        // settingView.findViewById and plain findViewById search the same tree.
        View settingView=LayoutInflater.from(context).inflate(R.layout.setting_layout, this);
        RelativeLayout wallpaperRl=(RelativeLayout) settingView.findViewById(R.id.wallpaper_rl);
        wallpaperLayout=(LinearLayout) findViewById(R.id.wallpaper_ll);
        wallpaperImage=(ImageView) findViewById(R.id.wallpaper_img);
        ImageView wallpaperIcon=(ImageView) findViewById(R.id.wallpaper_icon);
        int wallpaperSize=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_240d);
        // sin(π/4) is about 0.7071, so 2·s·sin(radian) equals s·√2, the diagonal of an s-by-s
        // square.
        double radian=Math.PI/4;
        
        // The int cast truncates: a size of 240 px gives 339.41, stored as 339.
        int wallpaperRlWidth=(int) (2*wallpaperSize*Math.sin(radian));
        int wallpaperRlHeight=(int) (2*wallpaperSize*Math.sin(radian));
        
        RelativeLayout.LayoutParams wallpaperRlParams=(RelativeLayout.LayoutParams) wallpaperRl.getLayoutParams();
        wallpaperRlParams.height=wallpaperRlHeight;
        wallpaperRlParams.width=wallpaperRlWidth;
        // Subtracting half the height centres the container vertically on the dimension's offset;
        // an offset of 196 px with height 339 gives 196 - 169 = 27.
        wallpaperRlParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_196d)-wallpaperRlHeight/2;
        wallpaperRl.setLayoutParams(wallpaperRlParams);
        
        RelativeLayout.LayoutParams wallpaperLlParams=(RelativeLayout.LayoutParams) wallpaperLayout.getLayoutParams();
        // The inner wallpaper layout keeps the plain s-by-s size, smaller than its container.
        wallpaperLlParams.height=wallpaperSize;
        wallpaperLlParams.width=wallpaperSize;
        wallpaperLayout.setLayoutParams(wallpaperLlParams);
        
        // This cast requires the image's parent to be a LinearLayout. The image takes the
        // container's larger size, and CENTER_CROP scales the picture to cover those bounds,
        // cutting off the overflow.
        LinearLayout.LayoutParams wallpaperImgParams=(LinearLayout.LayoutParams) wallpaperImage.getLayoutParams();
        wallpaperImgParams.height=wallpaperRlHeight;
        wallpaperImgParams.width=wallpaperRlWidth;
        wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wallpaperImage.setLayoutParams(wallpaperImgParams);
        
        int iconMarginTop=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_48d);
        // The top margin is the base margin plus half the container height.
        int wallpaperIconMarginTop=iconMarginTop+(wallpaperRlHeight)/2;
        
        RelativeLayout.LayoutParams wallpaperIconParams=(RelativeLayout.LayoutParams) wallpaperIcon.getLayoutParams();
        // With a 48 px base and a container height of 339 this is 48 + 169 = 217.
        wallpaperIconParams.topMargin=wallpaperIconMarginTop;
        wallpaperIcon.setLayoutParams(wallpaperIconParams);
        
        RelativeLayout lockerRl=(RelativeLayout) settingView.findViewById(R.id.locker_rl);
        lockerImage=(ImageView) settingView.findViewById(R.id.locker_img);
        
        // Locker, notification and faster read the same dimension resource for their size;
        // unlocker reads a different one.
        int lockerSize=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_120d);
        
        RelativeLayout.LayoutParams lockerImgParams=(RelativeLayout.LayoutParams) lockerImage.getLayoutParams();
        int lockerRlWidth=(int) (2*lockerSize*Math.sin(radian));
        int lockerRlHeight=(int) (2*lockerSize*Math.sin(radian));
        lockerImgParams.width=lockerSize;
        lockerImgParams.height=lockerSize;
        lockerImage.setLayoutParams(lockerImgParams);
        RelativeLayout.LayoutParams lockerRlParams=(RelativeLayout.LayoutParams) lockerRl.getLayoutParams();
        lockerRlParams.width=lockerRlWidth;
        lockerRlParams.height=lockerRlHeight;
        // Both margins subtract half the container, so its centre lands on the point given by the
        // two offsets; a 120 px size gives a 169 px container and a top margin of the offset minus
        // 84.
        lockerRlParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_106d)-lockerRlHeight/2;
        lockerRlParams.leftMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_65d)-lockerRlWidth/2;
        lockerRl.setLayoutParams(lockerRlParams);
        
        ImageView lockerIcon=(ImageView) settingView.findViewById(R.id.locker_icon);
        RelativeLayout.LayoutParams lockerIconParams=(RelativeLayout.LayoutParams) lockerIcon.getLayoutParams();
        // The locker, notification and faster icons use the bare base margin with no half-height
        // added; the unlocker icon reads another dimension.
        lockerIconParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_48d);
        lockerIcon.setLayoutParams(lockerIconParams);
        
        RelativeLayout notificationRl=(RelativeLayout) settingView.findViewById(R.id.notification_rl);
        notificationImage=(ImageView) settingView.findViewById(R.id.notification_img);
        
        int notificationSize=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_120d);
        
        RelativeLayout.LayoutParams notificationImgParams=(RelativeLayout.LayoutParams) notificationImage.getLayoutParams();
        int notificationRlWidth=(int) (2*notificationSize*Math.sin(radian));
        int notificationRlHeight=(int) (2*notificationSize*Math.sin(radian));
        notificationImgParams.width=notificationSize;
        notificationImgParams.height=notificationSize;
        notificationImage.setLayoutParams(notificationImgParams);
        RelativeLayout.LayoutParams notificationRlParams=(RelativeLayout.LayoutParams) notificationRl.getLayoutParams();
        notificationRlParams.width=notificationRlWidth;
        notificationRlParams.height=notificationRlHeight;
        // Same centring on both axes as the locker group, using its own pair of offsets.
        notificationRlParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_360d)-notificationRlHeight/2;
        notificationRlParams.leftMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_80d)-notificationRlWidth/2;
        notificationRl.setLayoutParams(notificationRlParams);
        
        ImageView notificationIcon=(ImageView) settingView.findViewById(R.id.notification_icon);
        RelativeLayout.LayoutParams notificationIconParams=(RelativeLayout.LayoutParams) notificationIcon.getLayoutParams();
        notificationIconParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_48d);
        notificationIcon.setLayoutParams(notificationIconParams);
        
        // The two style text views are only looked up here, not resized.
        notificationStyleText=(TextView) settingView.findViewById(R.id.notification_style_tv);
        
        RelativeLayout unlockerRl=(RelativeLayout) settingView.findViewById(R.id.unlocker_rl);
        unlockerImage=(ImageView) settingView.findViewById(R.id.unlocker_img);
        
        int unlockSize=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_156d);
        
        RelativeLayout.LayoutParams unlockerImgParams=(RelativeLayout.LayoutParams) unlockerImage.getLayoutParams();
        int unlockerRlWidth=(int) (2*unlockSize*Math.sin(radian));
        int unlockerRlHeight=(int) (2*unlockSize*Math.sin(radian));
        unlockerImgParams.width=unlockSize;
        unlockerImgParams.height=unlockSize;
        unlockerImage.setLayoutParams(unlockerImgParams);
        RelativeLayout.LayoutParams unlockerRlParams=(RelativeLayout.LayoutParams) unlockerRl.getLayoutParams();
        unlockerRlParams.width=unlockerRlWidth;
        unlockerRlParams.height=unlockerRlHeight;
        unlockerRlParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_430d)-unlockerRlHeight/2;
        // Half of the unlocker container is subtracted on each axis, the same as for the smaller
        // groups.
        unlockerRlParams.leftMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_235d)-unlockerRlWidth/2;
        unlockerRl.setLayoutParams(unlockerRlParams);
        
        ImageView unlockerIcon=(ImageView) settingView.findViewById(R.id.unlocker_icon);
        RelativeLayout.LayoutParams unlockerIconParams=(RelativeLayout.LayoutParams) unlockerIcon.getLayoutParams();
        unlockerIconParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_72d);
        unlockerIcon.setLayoutParams(unlockerIconParams);
        
        unlockerStyleText=(TextView) settingView.findViewById(R.id.unlocker_style_tv);
        
        
        RelativeLayout fasterRl=(RelativeLayout) settingView.findViewById(R.id.faster_rl);
        fasterImage=(ImageView) settingView.findViewById(R.id.faster_img);
        
        int fasterSize=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_120d);
        
        RelativeLayout.LayoutParams fasterImgParams=(RelativeLayout.LayoutParams) fasterImage.getLayoutParams();
        int fasterRlWidth=(int) (2*fasterSize*Math.sin(radian));
        int fasterRlHeight=(int) (2*fasterSize*Math.sin(radian));
        fasterImgParams.width=fasterSize;
        fasterImgParams.height=fasterSize;
        fasterImage.setLayoutParams(fasterImgParams);
        RelativeLayout.LayoutParams fasterRlParams=(RelativeLayout.LayoutParams) fasterRl.getLayoutParams();
        fasterRlParams.width=fasterRlWidth;
        fasterRlParams.height=fasterRlHeight;
        // No left margin is set for this container, so only its vertical centre is placed here.
        fasterRlParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_299d)-fasterRlHeight/2;
        fasterRl.setLayoutParams(fasterRlParams);
        
        ImageView fasterIcon=(ImageView) settingView.findViewById(R.id.faster_icon);
        RelativeLayout.LayoutParams fasterImgIconParams=(RelativeLayout.LayoutParams) fasterIcon.getLayoutParams();
        fasterImgIconParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dimen_xxh_48d);
        fasterIcon.setLayoutParams(fasterImgIconParams);
    }
}
