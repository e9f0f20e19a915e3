/*
 * A dialog for editing up to three tags, each capped at 15 characters. A text watcher on each
 * field keeps the public firstTag, secondTag and thirdTag fields holding the trimmed text and
 * reports every change to an optional TagChangeListener. The save button calls the save listener,
 * which can read those fields, and then hides the keyboard and dismisses. setTags prefills the
 * fields through the same watchers, and each dismissal also closes the soft keyboard.
 */
package com.lordavia.doutu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lordavia.doutu.R;

public class TagEditDialog extends Dialog implements View.OnClickListener {
    private Button saveButton;
    private EditText tag1Input, tag2Input, tag3Input;
    private ImageView deleteIcon1, deleteIcon2, deleteIcon3;
    private OnClickListener saveListener;
    /**
     * These stay null until a watcher fires for their field; after that each holds the trimmed
     * text, so "  hi " becomes "hi".
     */
    public String firstTag, secondTag, thirdTag;
    /**
     * Kept so hideKeyboard can look up the input method service.
     */
    private Context context;
    private TagChangeListener tagChangeListener;

    public TagEditDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        initViews();
    }

    /**
     * This needs a focused view for its window token; with no view focused it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void initViews() {
        setContentView(R.layout.view_add_tags_pop);
        saveButton = (Button) findViewById(R.id.btn_save_tags);
        tag1Input = (EditText) findViewById(R.id.et_tag1);
        // LengthFilter(15) also cuts pasted text down to the first 15 characters.
        tag1Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        tag2Input = (EditText) findViewById(R.id.et_tag2);
        tag2Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        tag3Input = (EditText) findViewById(R.id.et_tag3);
        tag3Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        deleteIcon1 = (ImageView) findViewById(R.id.iv_delete_tag1);
        deleteIcon2 = (ImageView) findViewById(R.id.iv_delete_tag2);
        deleteIcon3 = (ImageView) findViewById(R.id.iv_delete_tag3);
        saveButton.setOnClickListener(this);
        // each delete icon clears its own field
        deleteIcon1.setOnClickListener(this);
        deleteIcon2.setOnClickListener(this);
        deleteIcon3.setOnClickListener(this);


        // The watchers fire after every change, including setText calls from setTags and the
        // delete icons, so the public fields and the listener always match what the fields show.
        tag1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor is moved to the end after every change, so typing always continues at
                // the end.
                firstTag = s.toString().trim();
                //保持光标在最后一个字符处
                tag1Input.setSelection(s.length());
                if (tagChangeListener != null) {
                    // The listener receives a fresh trimmed read of the field, the same value just
                    // stored in firstTag.
                    tagChangeListener.onTag1Changed(tag1Input.getText().toString().trim());
                }
            }
        });
        tag2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                secondTag = s.toString().trim();
                //保持光标在最后一个字符处
                tag2Input.setSelection(s.length());
                if (tagChangeListener != null) {
                    tagChangeListener.onTag2Changed(tag2Input.getText().toString().trim());
                }
            }
        });
        tag3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                thirdTag = s.toString().trim();
                //保持光标在最后一个字符处
                tag3Input.setSelection(s.length());
                if (tagChangeListener != null) {
                    tagChangeListener.onTag3Changed(tag3Input.getText().toString().trim());
                }
            }
        });
    }

    /**
     * This must be called before save is clicked, since onClick calls saveListener
     * unconditionally.
     */
    public void setSaveButton(int strId, OnClickListener onClick) {
        saveButton.setText(getContext().getString(strId));
        saveListener = onClick;
    }

    public void setTagChangeListener(TagChangeListener tagChangeListener) {
        this.tagChangeListener = tagChangeListener;
    }

    /**
     * Each setText triggers the matching watcher, so one call updates all three fields and
     * notifies the listener three times.
     */
    public void setTags(String firstTag, String secondTag, String thirdTag) {
        tag1Input.setText(firstTag);
        tag2Input.setText(secondTag);
        tag3Input.setText(thirdTag);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_tags) {
            // The listener runs while the dialog is still showing, with the fields up to date.
            saveListener.onClick(this, 0);
            hideKeyboard();
            dismiss();
        } else if (v.getId() == R.id.iv_delete_tag1) {
            // Clearing fires the watcher, which sets firstTag to "" and notifies the listener.
            tag1Input.setText("");
        } else if (v.getId() == R.id.iv_delete_tag2) {
            tag2Input.setText("");
        } else if (v.getId() == R.id.iv_delete_tag3) {
            tag3Input.setText("");
        }
    }

    /**
     * Back, an outside touch and save all end here, so the keyboard closes with the dialog.
     */
    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();
    }

    /**
     * The keyboard is hidden when the listener is registered, not when a cancel happens; a cancel
     * still ends in dismiss.
     */
    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        super.setOnCancelListener(listener);
        hideKeyboard();
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
        hideKeyboard();
    }

    /**
     * There is one callback per field, and each receives the trimmed text after every change to
     * that field.
     */
    public interface TagChangeListener {
        void onTag1Changed(String tag);

        void onTag2Changed(String tag);

        void onTag3Changed(String tag);

    }
}
