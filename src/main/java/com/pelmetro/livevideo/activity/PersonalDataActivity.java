/*
 * Displays a host profile from the UserProfile passed in the "hostinfo" extra and lets the user
 * open ModifyPersonalInfoActivity to edit the introduction or the shop link. initViews binds the
 * views and sets up a horizontal RecyclerView, populateViews fills them, and bindListeners wires
 * the two editable rows. Edits come back through onActivityResult, where result code 1 or 2
 * selects the field to update in both hostInfo and its TextView, so the screen shows the change
 * without reloading. The identity section shows oauser, bangid or a card image, whichever of those
 * fields is first non-empty in that order.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.adapter.RecyclerHostViewAdapter;
import com.pelmetro.livevideo.model.ApiResponse.UserProfile;
import com.pelmetro.livevideo.model.HostPrivilege;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonalDataActivity extends BaseActivity {

    private CustomRoundImageView avatarView;
    private ImageView cardImage;
    private TextView nicknameText;
    private TextView accountText;
    private TextView phoneText;
    private TextView introText;
    private TextView agentUrlText;

    private TextView nameText;
    private TextView sexText;
    private TextView cityText;
    private TextView hostTypeText;
    private TextView groupText;
    private TextView identifyText;
    private TextView companyText;

    private RecyclerHostViewAdapter hostRoleAdapter;
    private List<HostPrivilege> privilegeList;

    /**
     * Read from the Intent in populateViews and changed by onActivityResult. The click handler
     * reads intro and shopurl from it to seed the editor.
     */
    private UserProfile hostInfo;

    private RelativeLayout introLayout;
    private RelativeLayout agentLayout;
    private RelativeLayout phoneLayout;
    private TextView identifyIdText;
    private RelativeLayout identifyLayout;
    private RelativeLayout cardLayout;
    private RecyclerView privilegeRecycler;

    /**
     * Labels for the numeric sex codes parsed in populateViews, indexed 0 and 1.
     */
    private String[] sexNames = {"男", "女"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.zb_activity_personaldata, 1);
        setTitleText("个人资料");

        initViews();

        populateViews();

        bindListeners();
    }

    private void initViews() {
        avatarView = (CustomRoundImageView) findViewById(R.id.iv_header);
        cardImage = (ImageView) findViewById(R.id.iv_card);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        accountText = (TextView) findViewById(R.id.tv_account);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        introText = (TextView) findViewById(R.id.tv_introduction);
        agentUrlText = (TextView) findViewById(R.id.tv_agenturl);

        nameText = (TextView) findViewById(R.id.tv_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        cityText = (TextView) findViewById(R.id.tv_city);
        hostTypeText = (TextView) findViewById(R.id.tv_host);
        groupText = (TextView) findViewById(R.id.tv_group);
        identifyText = (TextView) findViewById(R.id.tv_identify);
        companyText = (TextView) findViewById(R.id.tv_company);

        introLayout = (RelativeLayout) findViewById(R.id.rl_intro);
        agentLayout = (RelativeLayout) findViewById(R.id.rl_agent);
        identifyIdText = (TextView) findViewById(R.id.tv_identifyid);
        identifyLayout = (RelativeLayout) findViewById(R.id.rl_identify);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_card);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);

        // Horizontal list of privilege entries. setHasFixedSize tells RecyclerView that adapter
        // changes do not alter its own size, so it can skip re-measuring.
        privilegeRecycler = (RecyclerView) findViewById(R.id.recyclerhostview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        privilegeRecycler.setLayoutManager(layoutManager);
        privilegeRecycler.setHasFixedSize(true);
    }

    private void populateViews() {
        // May be null when the extra is absent. In that case the avatar and nickname get defaults,
        // and every other field keeps its layout value.
        hostInfo = (UserProfile) getIntent().getSerializableExtra("hostinfo");

        if (hostInfo != null && !CommonUtils.isEmpty(hostInfo.avatar)) {
            ImageLoader.getInstance().displayImage(hostInfo.avatar, avatarView, MediaHelper.buildDisplayOptions(R.drawable.zb_img_defaultheadpic));
        }
        else {
            avatarView.setImageResource(R.drawable.zb_img_defaultheadpic);
        }

        if (hostInfo != null && !CommonUtils.isEmpty(hostInfo.nickname)) {
            nicknameText.setText(hostInfo.nickname);
        }
        else {
            // Falls back to the logged-in user's name held by LiveManager.
            nicknameText.setText(LiveManager.getInstance().getUserInfo().username);
        }

        if (hostInfo != null) {
            setTextOrEmpty(hostInfo.username, accountText);
            setTextOrEmpty(hostInfo.intro, introText);
            setTextOrEmpty(hostInfo.realname, nameText);
            // sexy is a numeric string. A value that Integer.parseInt cannot parse (including
            // null) or that falls outside 0..1 shows an empty string: "1" maps to sexNames[1],
            // while "2" or "x" gives "".
            int sexIndex = -1;
            try {
                sexIndex = Integer.parseInt(hostInfo.sexy);
            } catch (NumberFormatException e) {
                sexIndex = -1;
            }
            setTextOrEmpty((sexIndex >= 0 && sexIndex < sexNames.length) ? sexNames[sexIndex] : "", sexText);
            setTextOrEmpty(hostInfo.cityname, cityText);
            setTextOrEmpty(hostInfo.hosttypename, hostTypeText);
            setTextOrEmpty(hostInfo.groupname, groupText);
            setTextOrEmpty(hostInfo.company, companyText);
            setTextOrEmpty(hostInfo.shopurl, agentUrlText);

            setTextOrEmpty(hostInfo.mobile, phoneText);
            // Without a mobile number the whole phone row is hidden.
            if (!CommonUtils.isEmpty(hostInfo.mobile)) {
                phoneText.setText(hostInfo.mobile);
            }
            else {
                phoneLayout.setVisibility(View.GONE);
            }

			// oauser and bangid fill the identify row and hide the card row. card hides the
			// identify row and loads the image instead. With none of the three, both rows are
			// hidden.
			if (!CommonUtils.isEmpty(hostInfo.oauser)) {
				identifyIdText.setText("oa邮箱");
				// oauser is shown as a mail address by appending a fixed domain.
				identifyText.setText(hostInfo.oauser + "@realty.example");

                cardLayout.setVisibility(View.GONE);
			}
			else if (!CommonUtils.isEmpty(hostInfo.bangid)) {
				identifyIdText.setText("经纪通id");
				identifyText.setText(hostInfo.bangid);

                cardLayout.setVisibility(View.GONE);
                Logger.error("hostInfo", "bangid");
			}
            else if (!CommonUtils.isEmpty(hostInfo.card)) {
                Logger.error("hostInfo", "card");
                identifyLayout.setVisibility(View.GONE);

                MediaHelper.displayImage2(hostInfo.card, cardImage, R.drawable.zb_img_defaultcover);
            }
            else {
                identifyLayout.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
            }

            // A non-empty livehostprivpojo is used as the same list object, so the insert below
            // also adds an entry to the list held by hostInfo.
            if ((hostInfo.livehostprivpojo != null) && hostInfo.livehostprivpojo.size() > 0) {
                privilegeList = hostInfo.livehostprivpojo;
            }
            else {
                privilegeList = new ArrayList<>();
            }

            // A synthetic entry for the personal host role, with its status taken from optstatus,
            // is always put at index 0, ahead of the other privileges.
            HostPrivilege hostInfo2 = new HostPrivilege();
            hostInfo2.name = "个人主播";
            hostInfo2.status = hostInfo.optstatus;
            privilegeList.add(0, hostInfo2);

            hostRoleAdapter = new RecyclerHostViewAdapter(privilegeList);
            privilegeRecycler.setAdapter(hostRoleAdapter);
        }
    }

    private void bindListeners() {
        introLayout.setOnClickListener(clickListener);
        agentLayout.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            // Each row starts the editor with the current value and a flag equal to the request
            // code. On a successful save the editor returns that same number as its result code.
            Intent intent = new Intent(activityContext, ModifyPersonalInfoActivity.class);

            int id = v.getId();
            if (R.id.rl_intro == id) {
                intent.putExtra("data", hostInfo.intro);
                intent.putExtra("flag", 1);
                startActivityForResultWithAnim(intent, 1);
            }
            else if (R.id.rl_agent == id) {
                intent.putExtra("data", hostInfo.shopurl);
                intent.putExtra("flag", 2);
                startActivityForResultWithAnim(intent, 2);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.error("PersonalDataActivity", "onActivityResult");

        // Branches on resultCode, which ModifyPersonalInfoActivity sets to 1 or 2 only after a
        // successful save. Any other result code leaves the screen unchanged.
        if (resultCode == 1) {
            hostInfo.intro = data.getStringExtra("data");
            introText.setText(hostInfo.intro);
        }
        else if (resultCode == 2) {
            // Stored back into hostInfo so the next tap on the row passes the updated link to the
            // editor as its original value.
            hostInfo.shopurl = data.getStringExtra("data");
            agentUrlText.setText(hostInfo.shopurl);
        }
    }
}
