/*
 * Lets the user pick yes or no for barrage review and returns the choice to the caller. The
 * current value arrives as the "isOpen" extra and sets which box starts checked. The two boxes
 * then act as a two-way toggle, whether the user taps a box or the row around it. Pressing the
 * right title button returns RESULT_OK with "是" when the first box is checked and "否" otherwise,
 * then closes the screen.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;

public class BarrageAuditChoseActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox trueCheckBox;
    private CheckBox falseCheckBox;
    private LinearLayout trueLayout;
    private LinearLayout falseLayout;
    /**
     * Value read from the "isOpen" extra. Only "是" or "否" preselects a box; anything else,
     * including null, leaves both boxes unchecked.
     */
    private String openState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_barrage_audit, 1);
        setTitleButton("弹幕审核", "完成", -1);
        getStatusBarColor();
        bindViews();
        // Runs before the listeners are attached, so an initial state with both boxes unchecked is
        // shown as is and is not forced to one box by the listeners.
        updateCheckBoxes();
        setListeners();
    }

    /**
     * Only reads the "isOpen" extra into openState.
     */
    private void getStatusBarColor() {
        openState = getIntent().getStringExtra("isOpen");
    }

    private void bindViews() {
        trueLayout = (LinearLayout) findViewById(R.id.ll_true);
        falseLayout = (LinearLayout) findViewById(R.id.ll_false);
        trueCheckBox = (CheckBox) findViewById(R.id.cb_true);
        falseCheckBox = (CheckBox) findViewById(R.id.cb_false);
    }

    private void updateCheckBoxes() {
        if ("是".equals(openState)) {
            trueCheckBox.setChecked(true);
            falseCheckBox.setChecked(false);
        } else {
            if ("否".equals(openState)) {
                trueCheckBox.setChecked(false);
                falseCheckBox.setChecked(true);
            } else {
                trueCheckBox.setChecked(false);
                falseCheckBox.setChecked(false);
            }
        }
    }

    private void setListeners() {
        trueLayout.setOnClickListener(this);
        falseLayout.setOnClickListener(this);
        // Each listener sets the other box to the opposite state, so after any change exactly one
        // box is checked. setChecked notifies only when the state really changes, so the echo
        // stops after one step. For example, unchecking the first box checks the second, whose
        // listener then sets the first to false, which it already is.
        trueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    falseCheckBox.setChecked(false);
                } else {
                    falseCheckBox.setChecked(true);
                }
            }
        });
        falseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    trueCheckBox.setChecked(false);
                } else {
                    trueCheckBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Row taps set both boxes outright rather than toggling, so tapping the row of the option
        // already chosen leaves the choice unchanged.
        if (id == R.id.ll_true) {
            trueCheckBox.setChecked(true);
            falseCheckBox.setChecked(false);
        } else if(id == R.id.ll_false) {
            trueCheckBox.setChecked(false);
            falseCheckBox.setChecked(true);
        }
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        Intent backIntent = new Intent();
        // If neither box is checked, the result is "否".
        if (trueCheckBox.isChecked()) {
            backIntent.putExtra("isOpen", "是");
        } else {
            backIntent.putExtra("isOpen", "否");
        }
        setResult(RESULT_OK, backIntent);
        finish();
    }
}
