/*
 * Shows the tip list for the live search screens as a ListFragment with its own layout, and turns
 * row taps into navigation through LiveSearchActivity: "zhibo" hits go to openLive, the rest to
 * openSearchResult. LiveSearchBaseFragment supplies the adapter through setAdapter and
 * setListAdapter. A click listener and a touch listener ask a KeyboardListener, set by the host,
 * to bring the keyboard back while the input method is active.
 */
package com.zalnelia.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.LiveSearchActivity;
import com.zalnelia.app.adapter.SearchHistoryAdapter;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.usertrack.FUTAnalytics;
import com.live.viewer.model.SearchResult2;
import com.live.viewer.model.SearchKeyword;

import java.util.HashMap;
import java.util.Map;

public class LiveSearchListFragment extends ListFragment{

    private LiveSearchActivity activity;
    private View progressView;
    private View listContainer;
    private ListView listView;
    private SearchHistoryAdapter adapter;
    private KeyboardListener keyboardListener;

    public void setKeyboardListener(KeyboardListener l){
        keyboardListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LiveSearchActivity) getActivity();
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container,false);
        View progressContainer = view.findViewById(R.id.mProgressContainer);
        // The three containers get fixed numeric ids; onViewCreated looks up the progress and list
        // containers by these same numbers.
        progressContainer.setId(16711682);
        View emptyView = view.findViewById(R.id.mStandardEmptyView);
        emptyView.setId(16711681);
        View contentContainer = view.findViewById(R.id.mListContainer);
        contentContainer.setId(16711683);
        return view;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(16711682);
        listContainer = view.findViewById(16711683);
        listView = getListView();
        listView.setOnTouchListener(new ListTouchListener());
        // adapter may still be null here; LiveSearchBaseFragment.showResults sets both adapters
        // later in that case.
        setListAdapter(adapter);

        listContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the list area asks the host to show the keyboard, only while the input
                // method is active and a listener is set.
                if(activity.inputMethodManager.isActive() && keyboardListener != null){
                    keyboardListener.showKeyboard();
                }
            }
        });
    }


    public void setAdapter(SearchHistoryAdapter adapter){
        this.adapter = adapter;
    }

    public SearchHistoryAdapter getAdapter(){
        return this.adapter;
    }

    public boolean isProgressHidden() {
        // Before the view exists, the progress view counts as hidden.
        if (progressView != null) {
            return progressView.getVisibility() == View.GONE;
        } else {
            return true;
        }
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Footer rows sit at the end and are ignored. Example: 12 rows with 1 footer ignore
        // position 11 and above.
        if (listView.getFooterViewsCount() > 0 && position >= listView.getCount() - listView.getFooterViewsCount()) {
            return;
        }
        if (position - listView.getHeaderViewsCount() < 0) {
            return;
        }
        // Header rows shift positions: with one header, position 3 maps to adapter item 2, and
        // positions below the header count were rejected above.
        int openLocation = position - listView.getHeaderViewsCount();
        SearchResult2.SearchHit hit = (SearchResult2.SearchHit) adapter.getData().get(openLocation);
        if(StringUtils2.isNotEmpty(hit.rectype) && "zhibo".equals(hit.rectype)){
            Map<String, String> param = new HashMap<>();
            param.put("zhiboid",hit.zhiboid);
            // The event name carries the 1-based row number among data rows, with zhiboid as its
            // parameter.
            FUTAnalytics.trackEvent("直播-点击-" + (openLocation+1),param);
            activity.openLive(hit);
        }else {
            SearchKeyword keywordItem = new SearchKeyword();
            keywordItem.keyword = hit.word;
            keywordItem.citypy = AppConfig2.currentCityPinyin;
            // Every search detail here comes from the hit itself, unlike openSearchResult in the
            // base fragment, which always sends iskept "all".
            keywordItem.iskept = hit.datatype;
            keywordItem.newcode = hit.newcode;
            keywordItem.wordtype = hit.wordtype;
            activity.openSearchResult(keywordItem);
        }
    }
    /**
     * Set by the host through setKeyboardListener; called when the list wants the keyboard back.
     */
    public static interface KeyboardListener {
        public void showKeyboard();
    }

    /**
     * Uses the same gesture test as SearchTouchListener, a move of more than 2 px toward the top
     * with under 2 px sideways, but calls showKeyboard instead of hiding it, and only when a
     * listener is set; the touch is never consumed.
     */
    class ListTouchListener implements View.OnTouchListener {
        float lastX;
        float lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = currentY;
                    lastX = currentX;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float absY = Math.abs(currentY - lastY);
                    float absX = Math.abs(currentX - lastX);
                    boolean isUp = currentY > lastY ? true : false;
                    lastY = currentY;
                    lastX = currentX;

                    if (absX < 2 && absY > 2 && !isUp) {
                        try {
                            if (activity.inputMethodManager.isActive() && keyboardListener != null) {
                                keyboardListener.showKeyboard();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return false;
                    }
                    break;
            }
            return false;
        }
    }
}
