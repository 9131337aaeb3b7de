/*
 * Builds the expression panel: a ViewPager holding one page per expression group, plus a
 * RecyclerView tab strip for the groups, kept in step through currentPage. setExpressions filters
 * the groups and falls back to a reload placeholder group. It then rebuilds the pager pages
 * through generatePageViews and refreshes the tabs. initView calls it with null, so the panel
 * starts with at most the placeholder. A tab click moves the pager, and each page change updates
 * currentPage and redraws the tabs. Selecting the first page sends a broadcast. The CallBack is
 * handed to every page view.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.im.core.common.ChatInit;
import com.im.core.entity.ExpressionEntity;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.adapter.IMExpressionGroupAdapter;
import com.im.kernel.adapter.IMExpressionPagerAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 *  表情面板布局
 */
public class IMExpressionView extends LinearLayout {
    private CallBack callBack;

    private RecyclerView rv_expression_type;
    private ViewPager pager_expression;

    private IMExpressionGroupAdapter groupAdapter;
    private IMExpressionPagerAdapter pagerAdapter;

    /**
     * Empty list used only for the first adapter; setExpressions replaces that adapter with one
     * built from generated pages.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Shared by the tab adapter (which group is checked) and the pager. It is kept across
     * setExpressions calls, so reloading groups reopens the same index.
     */
    private int currentPage = 0;
    private ArrayList<ExpressionGroupEntity> expressionGroups;

    public IMExpressionView(Context context, CallBack callBack, int expressionHeightInPx) {
        super(context);
        this.callBack = callBack;
        initView(expressionHeightInPx);
    }

    public void initView(int expressionHeightInPx) {
        inflate(getContext(), R.layout.im_expression_view, this);

        rv_expression_type = (RecyclerView) findViewById(R.id.rv_expression_type);
        pager_expression = (ViewPager) findViewById(R.id.pager_expression);
        // The background colour is a skin string parsed by Color.parseColor, which throws
        // IllegalArgumentException on a malformed value.
        pager_expression.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().expressionsBgColor()));

        // The cast requires the pager's parent in the layout to be a RelativeLayout; the height
        // comes from the caller, already in pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_expression.getLayoutParams();
        layoutParams.height = expressionHeightInPx;
        pager_expression.setLayoutParams(layoutParams);

        pagerAdapter = new IMExpressionPagerAdapter(viewList);
        pager_expression.setAdapter(pagerAdapter);
        pager_expression.addOnPageChangeListener(onPageChangeListener);

        groupAdapter = new IMExpressionGroupAdapter(new IMExpressionGroupAdapter.ExpressionGroupAdapterListener() {
            @Override
            public void onClicked(int position) {
                // Tab clicks set currentPage before moving the pager, so getCurrentChecked already
                // reports the new tab when onPageSelected redraws the strip.
                currentPage = position;
                pager_expression.setCurrentItem(position);
            }

            @Override
            public int getCurrentChecked() {
                return currentPage;
            }

            @Override
            public ExpressionGroupEntity getExpressionGroup(int position) {
                if (position <= expressionGroups.size()) {
                    return expressionGroups.get(position);
                }
                return null;
            }

            @Override
            public int getListSize() {
                return expressionGroups.size();
            }
        });
        rv_expression_type.setAdapter(groupAdapter);

        setExpressions(null);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            groupAdapter.notifyDataSetChanged();
            // Page 0 is the first group. Landing on it sends this broadcast through the
            // application context each time it is selected.
            if (position == 0) {
                Intent intent = new Intent("com.solvivo.im.external.expression_finish");
                ChatManager.getInstance().getImInterfaces().getApplication().sendBroadcast(intent);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    public void setExpressions(ArrayList<ExpressionGroupEntity> expressionGroups) {
        if (expressionGroups != null && expressionGroups.size() > 0) {
            // Without GIF support, every group whose packagetype is not 1 is removed in place from
            // the caller's list; types [1, 2, 1] become [1, 1].
            if (!ChatManager.getInstance().getImuiConfigs().isSupportGifExpression()) {
                Iterator<ExpressionGroupEntity> iterator = expressionGroups.iterator();
                while(iterator.hasNext()) {
                    ExpressionGroupEntity expressionEntity = iterator.next();
                    if(expressionEntity.packagetype != 1) {
                        iterator.remove();
                    }
                }
            }
        }

        // Null input, or a list emptied by the filter, is replaced with a new list. It holds just
        // the placeholder group -100 when the per-user preference (default true) allows, and is
        // otherwise left empty with no pages.
        if (expressionGroups == null || expressionGroups.size() == 0) {
            expressionGroups = new ArrayList<>();

            SharedPreferencesUtils util = new SharedPreferencesUtils(this.getContext());
            boolean isShow = util.PreferenceGetBoolean("isShowIMExpressions-" + ChatInit.getImusername(), true);
            if (isShow) {
                expressionGroups.add(new ExpressionGroupEntity(-100));
            }
        }

        // The tab strip is shown only when there are at least two groups to switch between.
        if (expressionGroups.size() > 1) {
            rv_expression_type.setVisibility(VISIBLE);
        } else {
            rv_expression_type.setVisibility(GONE);
        }

        this.expressionGroups = expressionGroups;

        ArrayList<View> pagerViews = generatePageViews();
        // A new adapter is built rather than notifying the old one, so every page view is
        // recreated from the current groups.
        pagerAdapter = new IMExpressionPagerAdapter(pagerViews);
        pager_expression.setAdapter(pagerAdapter);
        pager_expression.setCurrentItem(currentPage);
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Maps each group to a page in order: packagetype -100 gives the reload page, 1 gives an emoji
     * page and every other value gives a GIF page; the last two get the group's emoji_info.
     */
    private ArrayList<View> generatePageViews() {
        ArrayList<View> pagerViews = new ArrayList<View>();
        for(int index = 0; index < expressionGroups.size(); index++) {
            int packagetype = expressionGroups.get(index).packagetype;
            View view;

            if (expressionGroups.get(index).packagetype == -100) {
                view = new IMExpressionPageReload(getContext(), callBack);
            } else if (packagetype == 1) {
                view = new IMExpressionPageEmoji(getContext(), expressionGroups.get(index).emoji_info, callBack);
            } else {
                view = new IMExpressionPageGif(getContext(), expressionGroups.get(index).emoji_info, callBack);
            }
            pagerViews.add(view);
        }
        return pagerViews;
    }


    /**
     * Implemented by the host; each page view receives this instance to load GIFs, read and edit
     * the input text, send a GIF and handle a long press.
     */
    public interface CallBack {
        void loadGif();
        String getEditContent();
        void onEmojiEdit(String content);
        void onGifSend(ExpressionEntity expression);
        void onGifLongClick(ExpressionEntity expression, View clickView);
    }
}
