/*
 * Lets the user pick a video resolution (super, high or standard), limited by
 * Constants2.definition. The initial choice comes from the "resolutiontag" extra. The done button
 * returns a label and a numeric value and also saves that value to shared preferences.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.SharedPrefsHelper;

public class ResolutionSettingActivity extends BaseActivity {

    private RadioGroup resolutionGroup;
    /**
     * Hidden in initViews according to Constants2.definition.
     */
    private RadioButton superRadio, highRadio, standardRadio;
    private View divider1, divider2;

    private String resolutionTag;

    /**
     * Holds the selected button id: loadResolution sets it first, the group's change listener
     * updates it, and onRightClick reads it.
     */
    private int checkedId;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_resolutionsetting, 1);
        setTitleButton("视频清晰度", "完成", -1);
        // initViews runs first so the radio views exist, and are hidden as needed, before
        // loadResolution checks one.
        initViews();
        loadResolution();
    }

    private void loadResolution() {
        // "30" checks super and "10" checks standard; a missing or any other value checks high,
        // or standard when it is the only option shown.
        resolutionTag = getIntent().getStringExtra("resolutiontag");
        if ("30".equals(resolutionTag)) {
            resolutionGroup.check(R.id.rb_super);
            checkedId = R.id.rb_super;
        } else if ("10".equals(resolutionTag) || Constants2.definition <= 10) {
            resolutionGroup.check(R.id.rb_standard);
            checkedId = R.id.rb_standard;
        } else {
            resolutionGroup.check(R.id.rb_high);
            checkedId = R.id.rb_high;
        }
    }

    private void initViews() {
        resolutionGroup = (RadioGroup) findViewById(R.id.rg_resolution);
        superRadio = (RadioButton) findViewById(R.id.rb_super);
        highRadio = (RadioButton) findViewById(R.id.rb_high);
        standardRadio = (RadioButton) findViewById(R.id.rb_standard);
        divider1 = (View)findViewById(R.id.divider_one);
        divider2 = (View)findViewById(R.id.divider_two);

        // Hides options above Constants2.definition. A value of 10 or less leaves only standard, up to
        // 20 leaves standard and high, and anything above 20 shows all three.
        if(Constants2.definition <= 10) {
            superRadio.setVisibility(View.GONE);
            highRadio.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }else if(Constants2.definition <= 20) {
            superRadio.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }


        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Keeps checkedId in step with the user's taps.
                checkedId = i;
            }
        });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent();
        // Each choice returns a display label and a value: 30 for super, 20 for high and 10 for
        // standard. Standard is also the fallback when no known button is checked.
        if (R.id.rb_super == checkedId) {
            intent.putExtra("resolutiontag", "超清");
            intent.putExtra("resolution", "30");
        } else if (R.id.rb_high == checkedId) {
            intent.putExtra("resolutiontag", "高清");
            intent.putExtra("resolution", "20");
        } else {
            intent.putExtra("resolutiontag", "标清");
            intent.putExtra("resolution", "10");
        }
        setResult(RESULT_OK, intent);

        //保存清晰度
        SharedPrefsHelper sharedPreferencesUtils2 = new SharedPrefsHelper(activityContext);
        // The value is parsed back from the result intent and stored as an int under Constants2's
        // resolution key, so choosing high saves 20.
        sharedPreferencesUtils2.saveInt(Constants2.shareResolutionNameKey, Constants2.shareResolutionKey,Integer.parseInt(intent.getStringExtra("resolution")));
        finish();
        overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
    }
}
