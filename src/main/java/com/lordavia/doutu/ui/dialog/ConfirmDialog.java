/*
 * A two-button confirmation dialog built from the default_dialog layout in the full-height style.
 * Callers set the title, the message and each button's label with its own
 * DialogInterface.OnClickListener before showing it. A click passes the event to that button's
 * listener and then dismisses the dialog.
 */
package com.lordavia.doutu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.doutu.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private Button positiveButton;
    private Button negativeButton;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    /**
     * The views are looked up in the constructor, so the setters can be called as soon as the
     * dialog is built, before show().
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        initViews();
    }

    protected void initViews() {
        setContentView(R.layout.default_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        imageView = (ImageView) findViewById(R.id.image);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setNegativeButton(int strId, OnClickListener onClick) {
        negativeButton.setText(getContext().getString(strId));
        negativeListener = onClick;
    }

    public void setPositiveButton(int strId, OnClickListener onClick) {
        positiveButton.setText(getContext().getString(strId));
        positiveListener = onClick;
    }

    /**
     * The positive listener receives which = 0 and the negative one which = 1, not
     * DialogInterface's BUTTON_POSITIVE or BUTTON_NEGATIVE values. Both buttons need a listener
     * set before they are clicked, and each listener runs before dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                positiveListener.onClick(this, 0);
                dismiss();
                break;
            case R.id.btn_negative:
                negativeListener.onClick(this, 1);
                dismiss();
                break;
        }
    }

    /**
     * Both setTitle overrides write into the layout's own title view instead of the window title.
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
