/*
 * Builds a consent screen by inflating a layout and filling its title, description and protocol
 * text from resources. It also lists permission entries made by pairing two string arrays with a
 * fixed array of drawables. On API 21 and up the protocol line gets two clickable ranges, and each
 * one opens DFBrowserActivity with a different AppConfig URL. Refusing starts the home screen.
 * Accepting scans the items, saves a marker through LocalStore and then calls the registered
 * AppAgreementViewListener. initView looks up every child view before initData fills them, and
 * attaches the listeners before the inflated root is added to this layout.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.DFBrowserActivity;
import com.zalnelia.app.adapter.AgreementAdapter;
import com.zalnelia.app.model.AgreementItem;
import com.zalnelia.app.util.AppConfig;
import com.zalnelia.app.util.LocalStore;
import com.zalnelia.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppAgreementView extends RelativeLayout {

    private TextView titleView;
    private TextView describeView;
    private TextView protocol0View;
    private TextView protocolView;
    private TextView submitView;
    private TextView refuseView;
    private ListView listView;
    /**
     * names, describes and pics are parallel arrays read by the same index in initData.
     * names.length drives the loop, so the other two must have at least that many entries; pics
     * has exactly five, and a sixth name would throw ArrayIndexOutOfBoundsException.
     */
    private String[] names;
    private String[] describes;
    private int[] pics;
    /**
     * Holds one AgreementItem per name. The same list goes to the adapter and is read again by the
     * submit click handler.
     */
    private List<AgreementItem> agreementItems = new ArrayList<AgreementItem>();

    /**
     * May be null; the submit handler calls it only when it has been set.
     */
    private AppAgreementViewListener listener;
    public void setAppAgreementViewListener(AppAgreementViewListener listener) {
        this.listener = listener;
    }

    public interface AppAgreementViewListener {
        public void onSubmit();
    }

    /**
     * Kept for the adapter, the span click handlers and the startActivity calls.
     */
    Context context;
    View rootView;
    public AppAgreementView(Context context) {
        super(context);
        initView(context);
    }

    public AppAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppAgreementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with no parent, so it joins the view tree only through addView at the end of
        // initView.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_agreement, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        describeView = (TextView) rootView.findViewById(R.id.tv_describe);
        protocol0View = (TextView) rootView.findViewById(R.id.tv_agreement0);
        protocolView = (TextView) rootView.findViewById(R.id.tv_agreement);
        submitView = (TextView) rootView.findViewById(R.id.tv_agreement_submit);
        refuseView = (TextView) rootView.findViewById(R.id.tv_agreement_refuse);
        listView = (ListView) rootView.findViewById(R.id.lv_list);
        // Must run after the findViewById calls above, because it writes text and an adapter into
        // those views.
        initData();
        initListeners();
        addView(rootView);
    }

    private void initData() {
        names = getResources().getStringArray(R.array.agreement_list_name);
        describes = getResources().getStringArray(R.array.agreement_list_describe);
        pics = new int[]{
				R.drawable.agreement_phone_state,
                R.drawable.agreement_location,
                R.drawable.agreement_sound,
                R.drawable.agreement_card,
                R.drawable.agreement_camera
        };
        titleView.setText(getResources().getString(R.string.agreement_title));
        describeView.setText(getResources().getString(R.string.agreement_describe));
        protocol0View.setText(getResources().getString(R.string.agreement_protocol_content0));
        // Below API 21 the protocol line is plain text with no links. From 21 up,
        // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
        // highlight stops a tapped link from staying tinted.
        if (Build.VERSION.SDK_INT >= 21) {
            protocolView.setHighlightColor(Color.parseColor("#00000000"));
            protocolView.setMovementMethod(LinkMovementMethod.getInstance());
            protocolView.setText(buildProtocolText(
                    getResources().getString(R.string.agreement_protocol_content),
                    getResources().getString(R.string.agreement_protocol),
                    getResources().getString(R.string.agreement_protocol02)
            ));
        }else{
            protocolView.setText(getResources().getString(R.string.agreement_protocol_content));
        }
        submitView.setText(R.string.agreement_protocol_submit);
        refuseView.setText(R.string.agreement_protocol_refuse);
        // With five names, item 0 gets pics[0] (agreement_phone_state) and item 4 gets pics[4]
        // (agreement_camera), each with the name and description at the same index.
        for (int i = 0; i < names.length; i++) {
            AgreementItem item = new AgreementItem();
            item.name = names[i];
            item.describe = describes[i];
            item.pic = pics[i];
            agreementItems.add(item);
        }
        listView.setAdapter(new AgreementAdapter(context, agreementItems));
    }

    /**
     * Returns an empty builder for null or empty content. Each link string is spanned only when it
     * is non-empty and found in content, and only its first occurrence is marked. For example,
     * content "Read A and B" with protocol "A" gets a span over [5, 6). SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps text inserted at either edge out of the span.
     */
    private SpannableStringBuilder buildProtocolText(String content, String protocol, String protocol02) {
        if(StringUtils.isNullOrEmpty(content)) return new SpannableStringBuilder("");
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        if(!StringUtils.isNullOrEmpty(protocol) && content.contains(protocol)) {
            ClickableSpan protocolSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // widget is the TextView that holds the span, so the whole protocol line turns
                    // white before the browser opens.
                    widget.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // Sends the first protocol URL under the extra key wapurl, with useWapTitle
                    // set to true.
                    context.startActivity(new Intent(context, DFBrowserActivity.class).putExtra("wapurl", AppConfig.agreementProtocolUrl).putExtra("useWapTitle",true));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // super runs first so the default link paint is set, then its colour is
                    // replaced with color_main and the underline removed.
                    ds.setColor(context.getResources().getColor(R.color.color_main));
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(protocolSpan, content.indexOf(protocol), (content.indexOf(protocol) + protocol.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Same as the first span except it opens agreementProtocol02Url. If the two strings
        // overlap in content, both spans cover the shared characters.
        if(!StringUtils.isNullOrEmpty(protocol02) && content.contains(protocol02)) {
        	ClickableSpan protocolSpan = new ClickableSpan() {
        		@Override
        		public void onClick(View widget) {
        			widget.setBackgroundColor(Color.parseColor("#FFFFFF"));
        			context.startActivity(new Intent(context, DFBrowserActivity.class).putExtra("wapurl", AppConfig.agreementProtocol02Url).putExtra("useWapTitle",true));
        		}
        		
        		@Override
        		public void updateDrawState(TextPaint ds) {
        			super.updateDrawState(ds);
        			ds.setColor(context.getResources().getColor(R.color.color_main));
        			ds.setUnderlineText(false);
        		}
             };
             builder.setSpan(protocolSpan, content.indexOf(protocol02), (content.indexOf(protocol02) + protocol02.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);        	
        }
        return builder;
    }

    private void initListeners() {
        // Refusing only brings up the home screen; it does not call the listener or save anything.
        // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity.
        refuseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拼接 agreement_list 中 bg = 1 的数据
                StringBuilder builder = new StringBuilder();
                // For each item whose bg is 1, the keyword found in its name picks one permission
                // string. Because of the else-if chain, an item adds at most one string. For
                // example, matching phone-state and location items build
                // "Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,"
                // before the trailing comma is trimmed.
                for (int i = 0; i < agreementItems.size(); i++) {
                    AgreementItem item = agreementItems.get(i);
                    if (item != null && 1 == item.bg && item.name.contains("手机状态")) {
                        // 手机状态
                        builder.append("Manifest.permission.READ_PHONE_STATE");
                        builder.append(",");
                    } else if (item != null && 1 == item.bg && item.name.contains("位置")) {
                        // 位置
                        builder.append("Manifest.permission.ACCESS_FINE_LOCATION");
                        builder.append(",");
                    } else if (item != null && 1 == item.bg && item.name.contains("修改或删除")) {
                        // 修改或删除
                        builder.append("Manifest.permission.READ_EXTERNAL_STORAGE");
                        builder.append(",");
                    }
                }
                // Trims the trailing comma only when something was appended; on an empty builder,
                // deleteCharAt(-1) would throw.
                if (!StringUtils.isNullOrEmpty(builder.toString())) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                builder.toString();
                // 缓存协议同意权限
                new LocalStore(context).save("home_permission_all", "home_permission_id", "agreement");
                if (listener != null) {
                    listener.onSubmit();
                }
            }
        });
    }
}
