/*
 * Displays a text document from res/raw chosen by the "type" extra. For the service-terms type it
 * also shows a checkbox, and ticking it returns agreement to the caller. initUI wires the
 * checkbox, picks the file and the title, and then readFile loads the whole file into the
 * TextView.
 */
package cn.rendador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rendador.util.ConfigData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class InstructionActivity extends AppCompatActivity {

    private TextView tv;

    private Toolbar toolbar;

    private int fileResource;

    private CheckBox box;

    private boolean agree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        initUI();
    }

    private void initUI() {

        Intent intent = getIntent();
        tv = (TextView) findViewById(R.id.tv_law);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        box = (CheckBox) findViewById(R.id.box);

        box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking returns result code 104 with agree=true and closes at once; unticking
                // only clears the flag, and this is the only result the screen ever sets.
                if (b) {
                    agree = true;
                    Intent intent = new Intent();
                    intent.putExtra("agree", agree);
                    setResult(104, intent);
                    finish();
                } else {
                    agree = false;
                }
            }
        });

        // Service and law types show the same law file and title, and only the service type
        // reveals the checkbox. A missing extra reads as 0.
        switch (intent.getIntExtra("type", 0)) {
            case ConfigData.INSTRUCTION_SERVICE:
                fileResource = R.raw.law;
                box.setVisibility(View.VISIBLE);
                toolbar.setTitle("服务声明");
                break;
            case ConfigData.INSTRUCTION_LAW:
                fileResource = R.raw.law;
                toolbar.setTitle("服务声明");
                break;
            case ConfigData.INSTRUCTION_US:
                fileResource = R.raw.about;
                toolbar.setTitle("关于我们");
                break;
        }

        // fileResource must be chosen by the switch above before the raw file is opened.
        readFile();
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 获取读取raw目录中的协议文件内容
    private void readFile() {
        // The whole file is read synchronously on the UI thread.
        InputStream inputStream = super.getResources().openRawResource(
                fileResource);

        Scanner scan = new Scanner(inputStream);

        StringBuffer buf = new StringBuffer();

        // Each line of the file becomes its own paragraph: "a b\nc" shows as "a b\n\nc\n\n".
        while (scan.hasNextLine()) {
            buf.append(scan.nextLine()).append("\n").append("\n");
        }

        // Closing the Scanner also closes the stream it wraps.
        scan.close();// 关闭Scanner
        try {
            // The text is shown only if closing the stream does not throw.
            inputStream.close();// 关闭输入流
            // 显示协议内容
            tv.setText(buf.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar:
                    finish();
                    break;
            }
        }
    };

}
