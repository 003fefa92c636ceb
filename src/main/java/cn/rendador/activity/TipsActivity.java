/*
 * Shows the text from ConfigData.message under a white-titled toolbar. Tapping the toolbar's
 * navigation button cancels the notification with NOTIFICATION_ID and closes the screen.
 */
package cn.rendador.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.rendador.util.ConfigData;

public class TipsActivity extends AppCompatActivity {

    private TextView tipsTv;

    /**
     * cancel removes only a notification posted with this same id.
     */
    public static int NOTIFICATION_ID = 21321;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        initUI();
    }

    private void initUI() {
        tipsTv = (TextView) findViewById(R.id.tv_tips);
        // The message is read once at creation, so later changes to ConfigData.message do not show
        // until the screen is recreated.
        tipsTv.setText(ConfigData.message);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(NOTIFICATION_ID);
                TipsActivity.this.finish();
            }
        });
    }


}
