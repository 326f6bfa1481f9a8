/*
 * Sets up the demo screen from R.layout.main, adds an AdstirView bound to this activity to
 * layout_main, and wires two buttons: button1 only logs a click, while button2 creates an
 * AdstirTerminate for this activity, which onDestroy also does.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AdstirsdkActivity extends Activity {

    private String TAG = "AdstirSDKActivity";

    public static Activity context;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // メインレイアウトに広告ビューを埋め込む
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout_main);
        // The ad view is appended as the last child of layout_main, after the views the layout
        // file already declares there.
        AdstirView view = new AdstirView(this);
        layout1.addView(view);

        Button btn = (Button) findViewById(R.id.button1);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked.");

            }
        });
        Log.e(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAADDDDDDDDDDDDDDDS");
        Button btn2 = (Button) findViewById(R.id.button2);
        btn2.setText("終了(のときに呼ばれるメソッド実行)");
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AdstirTerminate(AdstirsdkActivity.this);
            }
        });
        Log.e(TAG, "EDDEDEDEDEEEEEEEEee@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestory");
        // Creating AdstirTerminate is the whole action and the instance is not kept; if button2
        // was pressed earlier, this runs it a second time for the same activity.
        new AdstirTerminate(AdstirsdkActivity.this);
    }

}
