// Stand-in for the feedback SDK's list screen (com.baidu.ufosdk.ui): this client's feedback threads from the
// feedback server; a thread, or "New feedback" (a fresh thread id), opens FeedbackActivity.
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.chat.ChatPollingThread;
import com.baidu.ufosdk.util.UiUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeedbackListActivity extends Activity {

    private final List<String> msgIds = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(UfoConfig.backgroundColor);
        Button create = new Button(this);
        create.setText("New feedback");
        create.setTextColor(0xff333333);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(UfoConfig.buttonPressedColor));
        bg.addState(new int[0], new ColorDrawable(UfoConfig.buttonColor));
        create.setBackgroundDrawable(bg);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(UUID.randomUUID().toString());
            }
        });
        root.addView(create, LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 48));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(msgIds.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        emptyText = new TextView(this);
        emptyText.setTextColor(0xffcccccc);
        root.addView(emptyText);
        setContentView(root);
        load();
    }

    private void load() {
        new Thread() {
            @Override
            public void run() {
                List<JSONObject> threads = null;
                try {
                    threads = ChatPollingThread.fetchThreads();
                } catch (Exception e) {
                    // shown as the error text below
                }
                final List<JSONObject> result = threads;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(result);
                    }
                });
            }
        }.start();
    }

    private void show(List<JSONObject> threads) {
        if (threads == null) {
            UiUtils.applyErrorText(this, emptyText);
            return;
        }
        emptyText.setText("");
        msgIds.clear();
        adapter.clear();
        for (JSONObject thread : threads) {
            msgIds.add(thread.optString("msgid"));
            adapter.add(thread.optString("content"));
        }
    }

    /** The chat of one thread replaces this screen; its Back opens the list again. */
    private void open(String msgId) {
        startActivity(new Intent(this, FeedbackActivity.class).putExtra("msgid", msgId));
        finish();
    }
}
