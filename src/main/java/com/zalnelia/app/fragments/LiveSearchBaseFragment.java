/*
 * Holds the search-suggestion logic shared by the live search screens. search() runs a background
 * tip request for a keyword, and its answer drives the shared SearchHistoryAdapter and the child
 * LiveSearchListFragment, which is shown while loading and when tips exist and is hidden
 * otherwise. Each applied answer also records inputType and inputNewcode, which openSearchResult
 * later adds to the keyword it passes to LiveSearchActivity. searchInput and listFragment are not
 * assigned here, so subclasses provide them, and the host must be a LiveSearchActivity, whose
 * inputMethodManager drives the keyboard helpers.
 */
package com.zalnelia.app.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zalnelia.app.activity.LiveSearchActivity;
import com.zalnelia.app.adapter.SearchHistoryAdapter;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.google.gson.Gson;
import com.live.viewer.model.SearchResult2;
import com.live.viewer.model.SearchKeyword;
import com.live.viewer.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LiveSearchBaseFragment extends Fragment {

    /**
     * Cast in onCreate, so a host of any other type fails there with ClassCastException.
     */
    protected LiveSearchActivity activity;
    protected EditText searchInput;
    protected SearchHistoryAdapter adapter;
    /**
     * Hits from the latest non-empty tip answer.
     */
    protected List<SearchResult2.SearchHit> tipHits;
    protected LiveSearchListFragment listFragment;
    /**
     * Only the newest task counts; search() cancels a running one.
     */
    protected SearchTask searchTask;

    /**
     * Both values are overwritten by every applied tip answer and reset to "" when the answer
     * lacks them or is null.
     */
    public String inputType = "";//搜索入口类型
    public String inputNewcode = "";//楼盘编码


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LiveSearchActivity) getActivity();
    }

    public void search(String keyword) {
        // Only a RUNNING task is cancelled; applyTips checks isCancelled, so its late answer is
        // dropped.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING){
            searchTask.cancel(true);
        }
        try {
            searchTask = new SearchTask();
            // From Honeycomb on, the thread pool executor lets the new task run in parallel with
            // the cancelled one instead of queuing behind it; older versions use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        keyword);
            } else {
                searchTask.execute(keyword);
            }
        } catch (Exception e) {
        }
    }

    public void openSearchResult(String keyword){
        SearchKeyword keywordItem = new SearchKeyword();
        keywordItem.keyword = keyword;
        keywordItem.citypy = AppConfig2.currentCityPinyin;
        keywordItem.iskept = "all";
        // Only an answer marked "loupan" that also carried a newcode adds newcode and wordtype;
        // otherwise just the keyword, city pinyin and iskept "all" are sent.
        if (StringUtils2.isNotEmpty(inputType) && "loupan".equals(inputType) && StringUtils2.isNotEmpty(inputNewcode)) {
            keywordItem.newcode = inputNewcode;
            keywordItem.wordtype = inputType;
        }
        activity.openSearchResult(keywordItem);
    }

    public void focusAndShowKeyboard() {
        searchInput.requestFocus();
        activity.inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }
    public void hideKeyboard() {
        try {
            activity.inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showResults(){
        // The ListFragment's list adapter and its own adapter field each receive the shared
        // adapter when still empty.
        if (listFragment.getListAdapter() == null) {
            listFragment.setListAdapter(adapter);
        }
        if (listFragment.getAdapter() == null) {
            listFragment.setAdapter(adapter);
        }
        // A hidden list is first shown by a transaction that allows state loss, then the calling
        // thread pauses 200 ms before the adapter is refreshed and the list replaces the progress
        // indicator.
        if (listFragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(listFragment).commitAllowingStateLoss();
            SystemClock.sleep(200);
            adapter.notifyDataSetChanged();
            listFragment.setListShown(true);
        } else if (listFragment.isVisible()) {
            adapter.notifyDataSetChanged();
            listFragment.setListShown(true);
        }
    }

    public void hideResults(){
        if (listFragment != null && listFragment.isVisible()) {
            getChildFragmentManager().beginTransaction().hide(listFragment).commitAllowingStateLoss();
        }
    }

    public abstract boolean hasSearchResult();

    protected class SearchTask extends AsyncTask<String, Void ,SearchResult2>{

        /**
         * Set on the worker thread in fetchTips and read on the main thread in applyTips, which
         * passes it to the adapter with the hits.
         */
        String lastKeyword = "";

        @Override
        protected SearchResult2 doInBackground(String... keyword) {
            return fetchTips(keyword);
        }

        @Override
        protected void onPostExecute(SearchResult2 result) {
            applyTips(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Before the request, the list switches to its progress state without animation and is
            // shown if hidden, so the load is visible even before any tips exist.
            if (listFragment != null) {
                if (listFragment.isProgressHidden()) {
                    listFragment.setListShownNoAnimation(false);
                }
                if (listFragment.isHidden()) {
                    getChildFragmentManager().beginTransaction().show(listFragment).commitAllowingStateLoss();
                }
            }
        }

        /**
         * Asks for page 1 of up to 20 tips for the first argument; an empty body or any exception,
         * network or JSON, yields null.
         */
        protected SearchResult2 fetchTips(String... args) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("messagename", "shakingRoom_tips");
            lastKeyword = args[0];
            params.put("q", lastKeyword);
            params.put("city", AppConfig2.currentCity);
            params.put("page", "1");
            params.put("pagesize", "20");
            try {
                String strResult = HttpUtils.requestString("sfservice.jsp", params);
                if(StringUtils2.isNotEmpty(strResult)) {
                    Gson gson = new Gson();
                    return gson.fromJson(strResult, SearchResult2.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void applyTips(SearchResult2 result) {
            super.onPostExecute(result);
            // A cancelled task changes nothing, so an older keyword's answer cannot overwrite a
            // newer one's state.
            if (!isCancelled()) {
                if (result != null) {
                    if (StringUtils2.isNotEmpty(result.input_type)) {
                        inputType = result.input_type;
                    } else {
                        inputType = "";
                    }
                    if (StringUtils2.isNotEmpty(result.input_newcode)) {
                        inputNewcode = result.input_newcode;
                    } else {
                        inputNewcode = "";
                    }
                    if (result.tipHits != null && result.tipHits.size() > 0) {
                        tipHits = result.tipHits;
                        if (tipHits != null && tipHits.size() > 0) {
                            // The adapter is created with the first hits and reused after that
                            // with updated data and keyword.
                            if (adapter == null) {
                                adapter = new SearchHistoryAdapter(activity, tipHits, "search", lastKeyword);
                            } else {
                                adapter.updateData(tipHits, "search", lastKeyword);
                            }
                            showResults();
                        } else {
                            hideResults();
                        }
                    } else {
                        hideResults();
                    }
                } else {
                    // A null answer (failure or empty body) clears the recorded input values and
                    // hides the list.
                    inputType = "";
                    inputNewcode = "";
                    hideResults();
                }
            }
        }
    }



    /**
     * Hides the keyboard when, between two move events, the finger moves more than 2 px toward the
     * top of the screen and under 2 px sideways. Example: y from 300 to 295 with x unchanged hides
     * it; y from 300 to 305 does not.
     */
    public class SearchTouchListener implements View.OnTouchListener {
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
                    // isUp is true when y grew, meaning the finger moved down the screen.
                    boolean isUp = currentY > lastY ? true : false;
                    lastY = currentY;
                    lastX = currentX;

                    if (absX < 2 && absY > 2 && !isUp) {

                        try {
                            if (activity.inputMethodManager.isActive()) {
                                hideKeyboard();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return false;
                    }
                    break;
            }
            // Every path returns false, so the view still handles the touch itself.
            return false;
        }
    }

}
