/*
 * Shows a dialog-styled activity with two choices, in either a confirm/cancel or a yes/no wording.
 * The message, sub-message and dialog type come from intent extras, and the type picks the two
 * labels, with the first styled as positive. The result starts as canceled; tapping the first
 * option reports RESULT_OK, tapping the second reports RESULT_CANCELED, and either tap finishes
 * the activity. Once laid out, the options row slides up into place.
 */
package com.alsatia.encore.ui.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreActivity;

public class EncoreDialogActivity extends EncoreActivity {
    public static final String TAG = EncoreDialogActivity.class.getSimpleName();

    /**
     * Keys are prefixed with the class name. The dialog-type extra must be the exact name of a
     * DialogType constant, such as "YES_NO"; any other string makes valueOf throw.
     */
    public static final String EXTRA_KEY_MESSAGE = TAG + ".extra_key_message";
    public static final String EXTRA_KEY_SUB_MESSAGE = TAG + ".extra_key_sub_message";
    public static final String EXTRA_KEY_DIALOG_TYPE =  TAG + ".extra_key_dialog_type";

    public enum DialogType {
        CONFIRM_CANCEL,
        YES_NO,
    }

    enum OptionType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL,
    }

    private TextView mMessageView;
    private TextView mSubMessageView;

    private ViewGroup mOptionsContainer;
    private TextView mOption1;
    private TextView mOption2;

    /**
     * Used when the intent carries no dialog-type extra.
     */
    DialogType mDialogType = DialogType.YES_NO;

    private final Interpolator mInterpolator = new DecelerateInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_activity);
        initViews();
        updateUi(getIntent());
        // Set after the UI is filled in, so leaving any way other than the first option, such as
        // pressing back, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected boolean onPreDraw(Bundle savedInstanceState) {
        // Posting waits until the container has a measured height. It is then shifted down by its
        // own height, made visible, and animated back after 250 ms over 300 ms.
        mOptionsContainer.post(new Runnable() {
            @Override
            public void run() {
                mOptionsContainer.setTranslationY(mOptionsContainer.getHeight());
                mOptionsContainer.setVisibility(View.VISIBLE);
                mOptionsContainer.animate().setStartDelay(250).translationY(0).alpha(1).setInterpolator(mInterpolator).setDuration(300).start();
            }
        });
        return super.onPreDraw(savedInstanceState);
    }

    private void initViews() {
        mMessageView = (TextView) findViewById(R.id.message);
        mSubMessageView = (TextView) findViewById(R.id.sub_message);

        mOptionsContainer = (ViewGroup) findViewById(R.id.options_container);
        mOption1 = (TextView) findViewById(R.id.option1);
        mOption1.setOnClickListener(mOptionsClickListener);
        mOption2 = (TextView) findViewById(R.id.option2);
        mOption2.setOnClickListener(mOptionsClickListener);
    }

    private void updateUi(Intent intent) {
        if(intent.hasExtra(EXTRA_KEY_MESSAGE)) {
            mMessageView.setText(intent.getStringExtra(EXTRA_KEY_MESSAGE));
        }
        if(intent.hasExtra(EXTRA_KEY_SUB_MESSAGE)) {
            mSubMessageView.setText(intent.getStringExtra(EXTRA_KEY_SUB_MESSAGE));
        }

        if(intent.hasExtra(EXTRA_KEY_DIALOG_TYPE)) {
            mDialogType = DialogType.valueOf(intent.getStringExtra(EXTRA_KEY_DIALOG_TYPE));
        }

        // Both types put the positive choice first and the negative second, which matches the
        // click handler's OK/canceled mapping.
        switch (mDialogType) {
            case CONFIRM_CANCEL:
                updateOption(1, R.string.common_common_confirm, OptionType.POSITIVE);
                updateOption(2, R.string.common_common_cancel, OptionType.NEGATIVE);
                break;
            case YES_NO:
                updateOption(1, R.string.common_common_yes, OptionType.POSITIVE);
                updateOption(2, R.string.common_common_no, OptionType.NEGATIVE);
                break;

        }
    }

    private void updateOption(int num, int textResId, OptionType type) {
        updateOption(num, getString(textResId), type);
    }

    /**
     * A num of 1 picks the first option and any other value the second. POSITIVE gets its own
     * colour, while NEGATIVE and NEUTRAL share a semi-transparent white.
     */
    private void updateOption(int num, String text, OptionType type) {
        TextView option;
        if(num == 1) {
            option = mOption1;
        } else {
            option = mOption2;
        }

        option.setText(text);

        switch (type) {
            case POSITIVE:
                option.setTextColor(Color.parseColor("#00BD9B"));
                break;
            case NEGATIVE:
            case NEUTRAL:
                option.setTextColor(Color.parseColor("#99FFFFFF"));
                break;
        }

    }

    private final View.OnClickListener mOptionsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A view id other than the two options finishes without changing the result, which
            // keeps it canceled.
            switch (v.getId()) {
                case R.id.option1:
                    setResult(RESULT_OK);
                    break;
                case R.id.option2:
                    // The second option reports RESULT_CANCELED in every dialog type.
                    setResult(RESULT_CANCELED);
                    break;
            }
            finish();
        }
    };
}
