/*
 * Lets the user choose one category and up to five of its tags, then returns them to the caller.
 * fetchCategories loads the category groups and shows the first group's tags in the grid.
 * renderCategories builds one radio button per category and, when both cid and tid are given,
 * checks the matching category and restores its tags. Changing category swaps tagList's contents
 * and resets the count. Tapping a tag toggles its ischeck and keeps checkedTagCount and the
 * confirm label in step. Confirm returns the category plus the comma-joined tag ids, names and
 * fixed flags.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.TagListAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.TagGroupResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SelectCategoryAndTagActivity extends BaseActivity implements View.OnClickListener{
    /**
     * groupId and type are sent with the request; cid and tid pick the initial category and the
     * tags to restore.
     */
    private String groupId;
    private String cid;
    private String tid;
    private String type;

    private RadioGroup categoryGroup;
    private GridView tagGrid;
    private TextView cancelView;
    private TextView confirmView;

    private List<TagGroupResponse.TagGroup> categoryList;
    /**
     * One list instance shared with tagAdapter; its contents are replaced in place (clear then
     * addAll) so the adapter shows them after a notify.
     */
    private List<TagGroupResponse.TagGroup.Tag> tagList = new ArrayList<>();
    private TagListAdapter tagAdapter;
    
    private String selectedCategoryId = "";
    private String selectedCategoryName = "";
    private String selectedTagIds = "";
    private String selectedTagNames = "";
    private String selectedTagFixed = "";
    
    /**
     * Number of checked tags in tagList, capped at 5 by the click handler; it drives the confirm
     * button's state and its "n/5" label.
     */
    int checkedTagCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_set_lable_list, 3);
        setTitleText("分类标签");
        initExtras();
        initViews();
        initEmptyState();
        loadData();
        setupListeners();
    }

    private void initExtras() {
        groupId = getIntent().getStringExtra("groupid");
        cid = getIntent().getStringExtra("cid");
        tid = getIntent().getStringExtra("tid");
        type = getIntent().getStringExtra("type");
    }

    private void initViews() {
        categoryGroup = findViewById(R.id.rg_category);
        tagGrid = findViewById(R.id.gv_tags);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        // The confirm button starts disabled and shows 0/5 until tags are checked or restored.
        confirmView.setEnabled(false);
        confirmView.setText("确定("+checkedTagCount+"/5)");
    }

    private void initEmptyState() {
    }

    private void loadData() {
        fetchCategories();
    }
    
    private void setupListeners() {
        // Until a fetch succeeds the grid has no adapter and no items, so this handler cannot run
        // while tagAdapter is null.
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Blocks checking a sixth tag, but still allows unchecking. At a count of 5,
                // tapping an unchecked tag shows the toast; tapping a checked one drops the count
                // to 4.
                if(position >= 0 && position < tagList.size() && tagList.get(position) != null
                        && !tagList.get(position).ischeck && checkedTagCount >= 5){
                    showCustomToast(activityContext, "最多可选中5个标签");
                    return;
                }
                Logger.error("dev_log", "点击标签前: currentCheckNum = " + checkedTagCount);
                // Only the tapped position is toggled, and the count moves by one in the same
                // direction.
                for(int i=0;i < tagList.size(); i++){
                    if(i == position){
                        if(tagList.get(i).ischeck){
                            tagList.get(i).ischeck = false;
                            checkedTagCount--;
                        } else {
                            tagList.get(i).ischeck = true;
                            checkedTagCount++;
                        }
                    }
                }
                if(checkedTagCount > 0){
                    confirmView.setEnabled(true);
                } else {
                    confirmView.setEnabled(false);
                }
                confirmView.setText("确定("+checkedTagCount+"/5)");
                Logger.error("dev_log", "点击标签后: currentCheckNum = " + checkedTagCount);
                tagAdapter.notifyDataSetChanged();
            }
        });

        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onCategoryChecked(checkedId);
            }
        });

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel finishes without calling setResult.
        if (view.getId() == R.id.tv_cancel) {
            finish();
        } else if (view.getId() == R.id.tv_confirm) {
            Intent intent=new Intent();
            intent.putExtra("categoryid",selectedCategoryId);
            intent.putExtra("categoryname",selectedCategoryName);

            // Joins the checked tags in list order, putting a comma after each value.
            StringBuffer tags = new StringBuffer();
            StringBuffer tagName = new StringBuffer();
            StringBuffer tagFixed = new StringBuffer();
            for (int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).ischeck) {
                    tags.append(tagList.get(i).id+",");
                    tagName.append(tagList.get(i).name+",");
                    tagFixed.append(tagList.get(i).isFixed+",");
                }
            }
            selectedTagIds = tags.toString();
            selectedTagNames = tagName.toString();
            selectedTagFixed = tagFixed.toString();
            // The trailing comma is cut from ids and names, so tags 12 and 5 give "12,5".
            // selectedTagFixed keeps its trailing comma.
            if (selectedTagIds.length() > 0){
                selectedTagIds = selectedTagIds.substring(0, selectedTagIds.length() - 1);
            }
            if (selectedTagNames.length() > 0){
                selectedTagNames = selectedTagNames.substring(0, selectedTagNames.length() - 1);
            }
            intent.putExtra("tagid",selectedTagIds);
            intent.putExtra("tagname",selectedTagNames);
            intent.putExtra("tagFixed",selectedTagFixed);
            Logger.error("dev_log", "categoryid = " + selectedCategoryId+"    categoryname = "+selectedCategoryName);
            Logger.error("dev_log", "tagid = "+selectedTagIds+"    tagname = "+selectedTagNames);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
    
    private void onCategoryChecked(int checkedId) {
        // Finds the checked button by child position rather than by checkedId; child i was built
        // from categoryList.get(i), so the indices line up.
        for (int i = 0; i < categoryGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) categoryGroup.getChildAt(i);
            if (rb.isChecked()) {
                rb.setSelected(true);
                tagList.clear();
                // A category with null tagsData leaves the grid empty.
                if (categoryList.get(i).tagsData != null) {
                    tagList.addAll(categoryList.get(i).tagsData);
                }
                // The Tag objects are the same ones held in categoryList, so flags from an earlier
                // visit to this category would otherwise still show.
                for(int j=0; j < tagList.size(); j++){
                    tagList.get(j).ischeck = false;
                }
                tagAdapter.notifyDataSetChanged();
                checkedTagCount = 0;
                selectedCategoryId = categoryList.get(i).id + "";
                selectedCategoryName = categoryList.get(i).name;
                Logger.error("dev_log", "切换分类后 categoryid = " + selectedCategoryId+"    categoryname = "+selectedCategoryName);
                confirmView.setEnabled(false);
                confirmView.setText("确定("+checkedTagCount+"/5)");
            } else {
                rb.setSelected(false);
            }
        }
    }

    private void fetchCategories() {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetCategorysAndTags");
        params.put("service", "CompAppAndroid");
        // groupId and type are passed exactly as they came from the intent.
        params.put("groupid", groupId);
        params.put("type", type);
        
        HttpClient2.getInstance().getWithClass("txycommon", params, TagGroupResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                TagGroupResponse tagResult = (TagGroupResponse) response;
                if(tagResult != null){
                    categoryList = tagResult.dataList;
                    // Shows the empty-state text when there are no categories or the first one has
                    // no tags; in that case no radio buttons are built.
                    if(categoryList == null || categoryList.size() <= 0 || categoryList.get(0).tagsData == null){
                        showLoadingText("暂无分类标签");
                    }else{
                        tagList.clear();
                        // The first category's tags appear first; renderCategories may replace
                        // them with the tags of the cid category.
                        tagList.addAll(categoryList.get(0).tagsData);
                        // Created before renderCategories, which calls
                        // tagAdapter.notifyDataSetChanged while restoring tags.
                        tagAdapter = new TagListAdapter(activityContext,tagList);
                        tagGrid.setAdapter(tagAdapter);
                        renderCategories();
                        hideProgress();
                    }
                }else{
                    showLoadingText("暂无分类标签");
                }
            }

            @Override
            public void onFailure2() {
                showNetworkError(SelectCategoryAndTagActivity.this);
            }
        });
    }

    private void renderCategories() {
        if (categoryGroup == null || categoryList == null || categoryList.isEmpty()) {
            return;
        }
        // Clears any earlier buttons so a repeat call does not add duplicates.
        categoryGroup.removeAllViews();
        RadioButton radioButton = null;
        // Every category button is 100 by 50 dp.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(CommonUtils.dpToPx(activityContext, 100.0F), CommonUtils.dpToPx(activityContext, 50.0F));
        for (int i = 0; i < categoryList.size(); i++) {
            radioButton = (RadioButton)LayoutInflater.from(activityContext).inflate(R.layout.zb_category_radiobutton, null);
            radioButton.setText(categoryList.get(i).name);
            // Button ids equal list indices, so each button maps straight to its categoryList
            // entry.
            radioButton.setId(i);
            // If either cid or tid is missing, the first category is checked and no tags are
            // restored. Otherwise only the category whose id matches cid is checked; if none
            // matches, no button is checked and the first category's tags stay shown.
            if(CommonUtils.isEmpty(cid) || CommonUtils.isEmpty(tid)){
                if (i == 0) {
                    radioButton.setChecked(true);
                    radioButton.setSelected(true);
                    confirmView.setEnabled(false);
                    selectedCategoryId = categoryList.get(i).id + "";
                    selectedCategoryName = categoryList.get(i).name;
                    Logger.error("ll2222", "categoryid = " + selectedCategoryId+"    categoryname = "+selectedCategoryName);
                }
            } else {
                if(cid.equals(categoryList.get(i).id+"")){
                    radioButton.setChecked(true);
                    radioButton.setSelected(true);
                    confirmView.setEnabled(true);
                    selectedCategoryId = categoryList.get(i).id + "";
                    selectedCategoryName = categoryList.get(i).name;
                    Logger.error("dev_log", "初始化时: categoryid = " + selectedCategoryId+"    categoryname = "+selectedCategoryName);
                    tagList.clear();
                    if (categoryList.get(i).tagsData != null) {
                        tagList.addAll(categoryList.get(i).tagsData);
                    }
                    checkedTagCount = 0;
                    // Every flag is cleared first, so only the ids listed in tid end up checked,
                    // and the count is rebuilt from zero.
                    for(int j=0;j < tagList.size(); j++){
                        tagList.get(j).ischeck = false;
                        // This is an exact match on the comma-separated ids in tid. For tid "12,5",
                        // only the ids 12 and 5 count as present.
                        if(Arrays.asList(tid.split(",")).contains(tagList.get(j).id+"")){
                            tagList.get(j).ischeck = true;
                            Logger.error("dev_log", "初始化时: tid = " + tagList.get(j).id+"    tidname = "+tagList.get(j).name);
                            checkedTagCount++;
                            tagAdapter.notifyDataSetChanged();

                        }
                    }
                    // Overrides the earlier setEnabled(true), so confirm is enabled only when at
                    // least one tag was restored.
                    confirmView.setEnabled(checkedTagCount > 0);
                    confirmView.setText("确定("+checkedTagCount+"/5)");
                    Logger.error("dev_log", "初始化完成时标签数: currentCheckNum = " + checkedTagCount);
                }
            }

            categoryGroup.addView(radioButton, lp);
        }
    }

}
