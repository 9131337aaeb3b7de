/*
 * Shows a full-screen popup that previews a chat welcome screen with a welcome text, the current
 * user's avatar and a list of suggested questions. The constructor stores its inputs first and
 * then builds the content through getCreateView, because that method reads data, WelcomeText and
 * context. getCreateView splits the questions into chunks of five with subBigtosmalList. It hands
 * the chunk at index next_int to the inner listadapter, which shows each QuestionsBean's question
 * text in a skin color taken from ChatManager.
 */
package com.im.kernel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.core.common.ChatInit;
import com.im.core.entity.QuestionsBean;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChatWelcomeViewPreViewPopWindow extends PopupWindow {

    private Activity context;
    private List<QuestionsBean> data;
    private String WelcomeText;
    private List<List<QuestionsBean>> lists;
    /**
     * Index of the chunk in lists that the list shows. It starts at 0, so at most the first five
     * questions appear.
     */
    private int next_int=0;


    public ChatWelcomeViewPreViewPopWindow(Activity context, List<QuestionsBean> data, String WelcomeText) {
        super(context);
        this.data = data;
        this.WelcomeText = WelcomeText;
        this.context = context;
        // The content view is built here, after the fields are assigned, because getCreateView
        // reads all three of them.
        View view = getCreateView();
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.zxchat_AnimBottom);
        // Translucent black fill behind the full-screen content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

    }

    private View getCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_welcome_view_preview_pop_item, null);
        TextView tv_welcome = view.findViewById(R.id.tv_welcome);
        tv_welcome.setText(WelcomeText);
        View iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only when the popup is actually showing.
                if (isShowing()) {
                    dismiss();
                }

            }
        });

        MM_ImageView head_iv = view.findViewById(R.id.iv_head);
        //设置头像
        head_iv.setImage(ChatInit.getPhoto());
        ListView lv_list = view.findViewById(R.id.lv_list);
        // A null data list throws inside subBigtosmalList. An empty list yields no chunks, so no
        // adapter is set and the list stays empty.
        lists = subBigtosmalList(data, 5);
        if(lists!=null && lists.size()>0){
            listadapter adapter = new listadapter(context, R.layout.im_chat_welcome_preview_listview_item, R.id.tv_list_item, lists.get(next_int));
            lv_list.setAdapter(adapter);
        }
        TextView tv_next = view.findViewById(R.id.tv_next);
        // Visibility depends on whether any chunk exists: 7 questions give 2 chunks and the view
        // is shown, while no questions hide it.
        if (lists.size() > 0) {
            tv_next.setVisibility(View.VISIBLE);
        } else {
            tv_next.setVisibility(View.GONE);
        }
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        return view;
    }

    /**
     * Splits list into consecutive slices of at most num items, keeping their order, and num must
     * be positive. For example, 12 items with num 5 give pageSize (12+4)/5 = 3 and the slices
     * [0,5), [5,10) and [10,12). Each slice comes from List.subList, so it is a view backed by the
     * source list rather than a copy.
     */
    public <T> List<List<T>> subBigtosmalList(List<T> list, int num) {
        List<List<T>> results = new ArrayList<>();
        int size = list.size();
        int pageSize = (size + num - 1) / num;
        for (int i = 0; i < pageSize; i++) {
            int fromIndex = i * num;
            int toIndex = (i + 1) * num;
            if (toIndex > size) {
                toIndex = size;
            }
            results.add(list.subList(fromIndex, toIndex));
        }
        return results;
    }

    /**
     * ArrayAdapter for one chunk of questions that binds each row's TextView itself, so it can
     * apply the skin's global text color on every bind.
     */
    private class listadapter extends ArrayAdapter<QuestionsBean> {

        private final int mResource;
        private final int mFieldId;

        public listadapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<QuestionsBean> objects) {
            super(context, resource, textViewResourceId, objects);
            mResource = resource;
            mFieldId = textViewResourceId;
            View view = LayoutInflater.from(context).inflate(mResource, null);
            TextView textView = view.findViewById(mFieldId);
            textView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleLeftTextColor()));
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates with the popup's Activity, which is the same object passed to this
            // adapter's constructor.
            return createViewFromResource(LayoutInflater.from(context), position, convertView, parent, mResource);
        }

        @NonNull
        private View createViewFromResource(@NonNull LayoutInflater inflater, int position, @Nullable View convertView, @NonNull ViewGroup parent, int resource) {
            View view;
            TextView text;
            // Reuses a recycled row when the ListView offers one. Otherwise it inflates one
            // without attaching it, because the ListView adds it itself.
            if (convertView == null) {
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }
            try {
                // A field id of 0 treats the whole item layout as the TextView. Any other id is
                // looked up inside the row, and a missing view throws.
                if (mFieldId == 0) {
                    text = (TextView)view;
                } else {
                    text = view.findViewById(mFieldId);
                    if (text == null) {
                        throw new RuntimeException("Failed to find view with ID " + context.getResources().getResourceName(mFieldId) + " in item layout");
                    } else {
                        text.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
                    }
                }
            } catch (ClassCastException e) {
                IMUtilsLog.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
            }
            QuestionsBean questionsBean = this.getItem(position);
            // For a null item the text is left untouched, so a recycled row keeps its previous
            // question.
            if (questionsBean != null) {
                text.setText(questionsBean.question);
            }
            return view;
        }


    }


}
