/*
 * Puts every subclass layout below a shared title bar. onCreate installs the frame layout through
 * super.setContentView, and the overriding setContentView then inflates the subclass layout into
 * base_content instead of replacing the window. Subclasses must call super.onCreate before
 * setContentView, because mContent is null until then. The back button finishes the activity and
 * starts hidden until enableBack(true); enableRightBtn sets the right button's text and listener
 * and shows it.
 */
package com.android.hiparker.lierda_light.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.hiparker.lierda_light.R;

/**
 * 带标题栏的Activity：返回按钮、标题和右边的按钮，界面的布局放在标题栏下面
 */
public class BaseTitleActivity extends BaseActivity {
    private ViewGroup mContent;
    private Button mBackBtn;
    private TextView mTitle;
    private Button mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标题栏在onCreate中就已存在，子类可以在setContentView之前设置它
        super.setContentView(R.layout.activity_base_title);
        mContent = (ViewGroup) findViewById(R.id.base_content);
        mTitle = (TextView) findViewById(R.id.title_text);
        mRightBtn = (Button) findViewById(R.id.title_right);
        mBackBtn = (Button) findViewById(R.id.title_left);
        mBackBtn.setText("返回");
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enableBack(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passing mContent as the root attaches the inflated views as its children below the title
        // bar.
        getLayoutInflater().inflate(layoutResID, mContent);
    }

    public void enableBack(boolean enabled) {
        mBackBtn.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTopTitle(String title) {
        mTitle.setText(title);
    }

    public void enableRightBtn(String text, View.OnClickListener listener) {
        mRightBtn.setText(text);
        mRightBtn.setOnClickListener(listener);
        mRightBtn.setVisibility(View.VISIBLE);
    }
}
