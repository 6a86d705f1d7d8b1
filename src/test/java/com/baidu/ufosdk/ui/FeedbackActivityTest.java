/*
 * Drives the feedback screens end to end against a local FeedbackServer that setUp starts on a
 * free port and sets as the SDK's submit URL. The tests open the list from settings, open a chat,
 * send a message and read the reply, copy by long press, and poll while resumed. They also refresh
 * a chat whose thread id arrives by broadcast and recover from an offline start.
 * ChatPollingThread.send seeds a thread with a message, and await idles the main looper until a
 * condition holds, since loading finishes on other threads. tearDown pauses chats still polling,
 * stops the server and restores the 5000 ms interval.
 */
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.locker.AppSettingActivity;
import com.baidu.locker.R;
import com.baidu.ufosdk.FeedbackServer;
import com.baidu.ufosdk.UfoStrings;
import com.baidu.ufosdk.UfoSdk;
import com.baidu.ufosdk.chat.ChatPollingThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackServer server;
    /**
     * Every chat opened through chat() is kept here so tearDown can stop its polling thread.
     */
    private final List<ActivityController<FeedbackActivity>> chats = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = FeedbackServer.start(0);
        UfoSdk.setSubmitUrl(server.url());
    }

    @After
    public void tearDown() {
        for (ActivityController<FeedbackActivity> chat : chats) {
            // Only chats whose chatTask is still set are paused; pausing clears chatTask, as the
            // polling test checks.
            if (chat.get().chatTask != null) {
                chat.pause(); // ends its polling thread
            }
        }
        server.stop();
        ChatPollingThread.interval = 5000;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks the condition, then fails if 5 s have passed, idles the main looper and sleeps 20
        // ms before the next try; the idling runs the UI updates the condition waits for.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    private ActivityController<FeedbackActivity> chat(String msgId) throws Exception {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent().putExtra("msgid", msgId)).setup();
        chats.add(controller);
        FeedbackActivity activity = controller.get();
        // Returns only once loading has ended and the loading view is gone, so each test starts
        // from a loaded screen.
        await(() -> !activity.loading && activity.loadingView.getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void feedbackRowOpensListAThreadOpensChatAndBackReturns() throws Exception {
        // Seeding thread t1 gives the list exactly one entry to click.
        ChatPollingThread.send("t1", "first");
        AppSettingActivity settings = Robolectric.setupActivity(AppSettingActivity.class);
        ((ViewGroup) settings.findViewById(R.id.setting_view)).getChildAt(3).performClick();
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackListActivity.class.getName(), feedback.getComponent().getClassName());
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class, feedback).setup().get();
        await(() -> findList(list).getCount() == 1);
        // Clicking row 0 must start FeedbackActivity with that thread's id, t1, as msgid.
        findList(list).performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t1", open.getStringExtra("msgid"));

        FeedbackActivity activity = chat("t1").get();
        // A back key release must start the list screen again and finish the chat.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(FeedbackListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static ListView findList(Activity activity) {
        // The list is the second child of the layout's root view, under the content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }

    @Test
    public void sentMessageReachesServerReplyShowsAndLongPressCopies() throws Exception {
        FeedbackActivity activity = chat("t2").get();
        // The bottom bar opens a dialog whose view is the text field, and the positive button
        // sends its text.
        activity.bottomBar.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("hello");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two items means the sent message plus the server's reply, and the server must hold both
        // under the client id and thread t2, in that order.
        await(() -> activity.feedbackAdapter.getCount() == 2);
        assertEquals(Arrays.asList("hello", "Received: hello"), server.contents(UfoStrings.clientId, "t2"));

        // Idling again lets the list lay out the new rows before the first child of row 1 is read
        // as the reply text.
        shadowOf(getMainLooper()).idle();
        TextView reply = (TextView) ((ViewGroup) activity.feedbackList.getChildAt(1)).getChildAt(0);
        assertEquals("Received: hello", reply.getText().toString());
        // A long press shows a popup; clicking its content must copy the reply to the clipboard
        // and close the popup.
        reply.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Received: hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pollingShowsNewMessagesWhileResumedAndStopsOnPause() throws Exception {
        // A 50 ms interval lets polling fetch the message sent after loading well within await's 5
        // s limit.
        ChatPollingThread.interval = 50;
        ActivityController<FeedbackActivity> controller = chat("t3");
        FeedbackActivity activity = controller.get();
        assertEquals(0, activity.feedbackAdapter.getCount());
        // Sent after the screen loaded empty, so only polling can bring it into the adapter.
        ChatPollingThread.send("t3", "from another device");
        await(() -> activity.feedbackAdapter.getCount() > 0);

        ChatPollingThread polling = activity.chatTask;
        // Pausing must clear chatTask and end the thread; join waits up to 2 s before the thread
        // is checked as dead.
        controller.pause();
        assertNull(activity.chatTask);
        polling.join(2000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void screenWithoutMsgIdRefreshesOnAChildResult() throws Exception {
        ChatPollingThread.send("t5", "first");
        // Opened with no msgid; the id arrives by the getmsgid broadcast, delivered when the
        // looper is idled.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.sendBroadcast(new Intent("com.baidu.ufosdk.getmsgid").putExtra("msgid", "t5"));
        shadowOf(getMainLooper()).idle();
        // Result code 20 from a child screen must make the chat reload until its adapter holds two
        // items.
        activity.onActivityResult(0, 20, null);
        await(() -> activity.feedbackAdapter.getCount() == 2);
    }

    @Test
    public void offlineShowsErrorViewAndReloadRetries() throws Exception {
        // The regex keeps the digits between the last colon and the slash after it, so the server
        // can be restarted on the port the SDK already uses.
        int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        // With the server stopped, loading ends on the error layout instead of the list.
        FeedbackActivity activity = chat("t4").get();
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());

        server = FeedbackServer.start(port);
        ChatPollingThread.send("t4", "back online");
        // The third child of the error layout retries; afterwards the error view must hide and the
        // list show two items.
        activity.errorLayout.getChildAt(2).performClick();
        await(() -> activity.feedbackAdapter.getCount() == 2);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.feedbackList.getVisibility());
    }
}
