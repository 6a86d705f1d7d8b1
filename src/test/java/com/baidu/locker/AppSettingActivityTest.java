/*
 * Robolectric tests for the more-settings screen. They click rows of setting_view by position (0
 * about, 1 agreement, 4 share) and check the activities started, the dialogs and toasts shown, and
 * the values left in LockerPreferences. Two further tests run the close-app flow through
 * startLockSetting for lock types 0 and 1. No state is shared between tests beyond what each one
 * writes to LockerPreferences or the shadow PackageManager before setting up its activity.
 */
package com.baidu.locker;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.view.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    /**
     * Rows are addressed by child index, so reordering the setting_view layout changes which row
     * each test clicks.
     */
    private static View row(AppSettingActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.setting_view)).getChildAt(index);
    }

    @Test
    public void theMoreMenuOpensTheSettingsAndTheAboutRowTheAboutPage() {
        // The more icon sits inside a ripple layout, so the click goes to the ripple's first
        // child, not to the ripple itself.
        LockerSettingActivity home = Robolectric.setupActivity(LockerSettingActivity.class);
        // the "more" icon, inside its ripple layout
        View ripple = ((ViewGroup) home.findViewById(R.id.menu_view)).getChildAt(0);
        ((ViewGroup) ripple).getChildAt(0).performClick();
        assertEquals(AppSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppSettingActivity activity = Robolectric.setupActivity(AppSettingActivity.class);
        row(activity, 0).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about page is built from the captured intent, so it sees whatever extras the row put
        // in. Its version label must equal app_version_label formatted with "1.0".
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(page.getString(R.string.app_version_label, "1.0"),
                ((TextView) page.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void theAgreementRowShowsTheAgreement() {
        AppSettingActivity activity = Robolectric.setupActivity(AppSettingActivity.class);
        row(activity, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.user_agreement),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The middle button must dismiss the agreement dialog.
        dialog.findViewById(R.id.btn_mid).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharingGoesToAnInstalledTargetAndToastsForAMissingOne() {
        // Registers this package name with the shadow PackageManager so the first share target
        // counts as installed. No package is registered for the second target, which is why
        // shareQQ only shows share_qq_no.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The share text stored under "about" must be the one shown in share_msg once the share
        // page opens.
        new LockerPreferences(RuntimeEnvironment.getApplication()).setShareTopWord("about", "A lock screen");
        AppSettingActivity activity = Robolectric.setupActivity(AppSettingActivity.class);
        row(activity, 4).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_page).getVisibility());
        assertEquals("A lock screen", ((TextView) activity.findViewById(R.id.share_msg)).getText().toString());

        activity.shareWxF();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        // The stream Uri must name a real file on disk, so sharing writes an image before it
        // starts the intent.
        assertTrue(new File(((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        activity.shareQQ();
        assertEquals(activity.getString(R.string.share_qq_no), ShadowToast.getTextOfLatestToast());
        // Back closes the share page (GONE) instead of leaving the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.share_page).getVisibility());
    }

    @Test
    public void closingTheAppWithoutALockTurnsTheLockerOffAndClearsTheSecrets() {
        LockerPreferences settings = new LockerPreferences(RuntimeEnvironment.getApplication());
        settings.setLockerEnable(true);
        // With lock type 0, confirming the close dialog turns the locker off, clears the gesture
        // password to "" and finishes the activity.
        settings.setLockType(0);
        settings.setGesturePsw("1234");
        AppSettingActivity activity = Robolectric.setupActivity(AppSettingActivity.class);
        activity.startLockSetting();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        assertFalse(settings.isLockerEnabled());
        assertEquals("", settings.getGesturePsw());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheAppWithALockAsksForTheNumberPassword() {
        // With lock type 1, confirming starts ValidNumberPsw with mValidFor 5 and keeps the
        // activity open. The default -1 makes a missing extra fail the assertion.
        new LockerPreferences(RuntimeEnvironment.getApplication()).setLockType(1);
        AppSettingActivity activity = Robolectric.setupActivity(AppSettingActivity.class);
        activity.startLockSetting();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.locker.unlock.ValidNumberPsw", verify.getComponent().getClassName());
        assertEquals(5, verify.getIntExtra("mValidFor", -1));
        assertFalse(activity.isFinishing());
    }
}
