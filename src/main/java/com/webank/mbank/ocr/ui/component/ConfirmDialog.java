/*
 * A modal confirmation dialog with a title, a message and up to two buttons. Callers fill it
 * through the chainable setters, register an OnButtonClickListener, then show it. onCreate reads
 * the stored fields once to fill the layout, so setter calls made after the dialog is created do
 * not change what is on screen. A tap on either button reports to the listener and then dismisses
 * the dialog.
 */
package com.webank.mbank.ocr.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.tools.DisplayUtil;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    private String yesText;
    private String noText;
    private OnButtonClickListener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, since a window feature must be
        // requested before content is added.
        setContentView(R.layout.wb_cloud_ocr_dialog_layout);

        LinearLayout rootView = (LinearLayout) findViewById(R.id.wbocr_root_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();

        // If the window manager or its display is missing, onCreate returns here, so texts, click
        // handlers and button visibility are never set.
        if(null == this.getWindow().getWindowManager() || null == this.getWindow().getWindowManager().getDefaultDisplay()){
            return;
        }
        // 设定Dialog宽度 是 屏幕 -60dp
        params.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 2 * DisplayUtil.dp2px(getContext(), 30 );
        // The width set just above is the screen width minus 30 dp on each side; if dp2px(30)
        // gives 90 px, a 1080 px screen yields a 900 px dialog.
        rootView.setLayoutParams(params);

        ((TextView)findViewById(R.id.wbocr_dialog_title)).setText(title);
        ((TextView)findViewById(R.id.wbocr_dialog_tip)).setText(message);
        TextView yes = (TextView) findViewById(R.id.wbocr_button_yes);
        yes.setText(yesText);

        TextPaint tp = yes.getPaint();
        float textWidth = yesText != null ? tp.measureText(yesText) : 0;

        TextView no = (TextView) findViewById(R.id.wbocr_button_no);
        no.setText(noText);
        if(noText != null) {
            textWidth += tp.measureText(noText);
        }

        // 左右边距各30dp
        float padding = 2 * DisplayUtil.dp2px(getContext(), 30 );

        yes.setLayoutParams(yes.getLayoutParams());
        no.setLayoutParams(no.getLayoutParams());

        no.setOnClickListener(this);
        yes.setOnClickListener(this);

        // Both buttons start hidden and only those with non-null text are shown, so leaving noText
        // unset gives a single-button dialog.
        yes.setVisibility(View.GONE);
        no.setVisibility(View.GONE);;
        if(this.yesText != null){
            yes.setVisibility(View.VISIBLE);
        }
        if(this.noText != null){
            no.setVisibility(View.VISIBLE);
        }

        setCanceledOnTouchOutside(false);
    }

    /**
     * The setters only store values for onCreate to read and return this so they can be chained
     * before show().
     */
    public ConfirmDialog setDialogTitle(String title){
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(String message){
        this.message = message;
        return this;
    }

    public ConfirmDialog setYesText(String yesText){
        this.yesText = yesText;
        return this;
    }

    public ConfirmDialog setNoText(String noText){
        this.noText = noText;
        return this;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The view id picks which callback runs; the dialog is dismissed after either callback
        // returns.
        int id = v.getId();
        if (id == R.id.wbocr_button_yes) {
            this.listener.onYesClick();
        } else if(id == R.id.wbocr_button_no){
            this.listener.onNoClick();
        }

        ConfirmDialog.this.dismiss();
    }

    public interface OnButtonClickListener{
        void onYesClick();

        void onNoClick();
    }
}
