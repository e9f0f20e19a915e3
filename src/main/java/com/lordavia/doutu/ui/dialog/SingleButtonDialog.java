/*
 * A one-button notice dialog built from the dialog_custom layout in the full-height style. Callers
 * set the title, the message, and the button label with its listener. A click passes the event to
 * that listener and then dismisses the dialog.
 */
package com.lordavia.doutu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.doutu.R;

public class SingleButtonDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private Button positiveButton;
    private OnClickListener positiveListener;

    /**
     * The views are looked up here, so the setters work before show().
     */
    public SingleButtonDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        initViews();
    }

    protected void initViews() {
        setContentView(R.layout.dialog_custom);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        imageView = (ImageView) findViewById(R.id.image);

        positiveButton.setOnClickListener(this);
    }

    public void setPositiveButton(int strId, OnClickListener onClick) {
        positiveButton.setText(getContext().getString(strId));
        positiveListener = onClick;
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    /**
     * The listener receives which = 0 and must be set before the button is clicked; dismiss
     * follows it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                positiveListener.onClick(this, 0);
                dismiss();
                break;
        }
    }

    /**
     * Sets the layout's title view, not the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(getContext().getString(titleId));
    }
}
