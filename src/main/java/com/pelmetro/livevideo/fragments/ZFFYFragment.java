/*
 * A fragment that shows a paged list of rental houses fetched from the "fangService" request and
 * lets the user toggle houses as selected, reporting each toggle to a HouseSelectListener.
 * onCreateView calls readArguments, bindViews, initData and registerListener in that order. The
 * arguments set the query fields, the list must exist before the adapter is attached, and the
 * listeners need the list. loadHouses requests page pageNumber, then either replaces houseList
 * (page 1) or appends to it, and advances pageNumber. The loading flag keeps the footer click and
 * the scroll listener from starting overlapping requests.
 */
package com.pelmetro.livevideo.fragments;

import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.CommonUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.adapter.HouseAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.n.HouseInfo;
import com.pelmetro.livevideo.n.CountInfo;
import com.pelmetro.livevideo.n.HouseListResponse;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.ProgressView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ZFFYFragment extends BaseFragment {

  private View rootView;
  private Context context;
  /**
   * Tab 1 maps to housetype "jx" and tab 3 adds a property subtype filter; it also decides whether
   * loading starts at creation.
   */
  private int tabType = 1;
  private ArrayList<HouseInfo> houseList = new ArrayList<>();
  private HouseAdapter mAdapter;
  private ProgressView activityProgress;
  /**
   * One-based number of the next page to request; it only advances after a non-empty page arrives.
   */
  private int pageNumber = 1;
  private int pageSize = 20;
  private boolean reachedEnd = false;
  private boolean loading = false;
  /**
   * Total row count reported in the first countinfo entry; it decides whether the footer stays and
   * whether scrolling loads more.
   */
  private int allcount;
  private ListView mListView;
  /**
   * Selection limit taken from the arguments; it is 0 when the key is absent.
   */
  private int mMaxAddCount = 0;
  private HouseSelectListener m_selectListener;
  private String city;
  private String projectCodes; // 楼盘id
  private String keyword; // 搜索关键字
  private String houseType = "jjr"; //房源类型

  public interface HouseSelectListener {
    //当有房源被选中或反选
    void onHouseChecked(HouseInfo house);
    //当前选中的房源
    ArrayList<HouseInfo> getSelectedHouses();
  }

  /**
   * Strings missing from the bundle stay null and go into the request map as null values.
   */
  private void readArguments() {

    if (getArguments() != null) {
      Bundle bundle = getArguments();
      tabType = bundle.getInt("tab", 1);
      city = bundle.getString("recommendCity");
      projectCodes = bundle.getString("newcode");
      String projectName = bundle.getString("proj");
      keyword = bundle.getString("keyword");
      mMaxAddCount = bundle.getInt(" selectNum",0);
    }

    // housetype depends only on tabType and overrides the field default, so 1 gives "jx" and every
    // other tab gives "jjr".
    if (1 == tabType) {
      houseType = "jx";
    } else {
      houseType = "jjr";
    }
  }

  private void loadHouses() {

    // Page 1 uses the full-screen progress view, while later pages call showLoadMore.
    if (pageNumber == 1) {
      activityProgress.showProgress();
    } else {
      showLoadMore();
    }

    loading = true;

    HashMap<String, String> paramInfos = new HashMap<String, String>();
    paramInfos.put("messagename", "search_zflist");
    paramInfos.put("city", city);
    paramInfos.put("housetype", houseType);
    paramInfos.put("projcodes", projectCodes);
    paramInfos.put("keyword", keyword);
    paramInfos.put("orderby", "16");
    paramInfos.put("pagesize", "" + pageSize);
    paramInfos.put("page", "" + pageNumber);
    if (3 == tabType) {
      paramInfos.put("propertysubtype", "品牌公寓");
    }

    HttpClient2.getInstance().getString("fangService", paramInfos, new HttpClient2.HttpCallback() {
      @Override
      public void onSuccess(Object object) {
        try {
          String entityJson = (String) object;
          if (!CommonUtils.isEmpty(entityJson)) {
            Gson gson = new Gson();
            HouseListResponse response = gson.fromJson(entityJson, HouseListResponse.class);
            if (response != null && response.houseinfo != null && response.houseinfo.size() > 0) {
              mListView.setVisibility(View.VISIBLE);
              // Page 1 clears the old rows before adding, so a reload replaces the list rather
              // than duplicating it.
              if (pageNumber == 1) {
                activityProgress.hideAll();
                activityProgress.setVisibility(View.GONE);
                houseList.clear();
              } else {
                hideLoadMore();
              }

              houseList.addAll(response.houseinfo);
              mAdapter.notifyDataSetChanged();

              ArrayList<CountInfo> countinfo = response.countinfo;
              if (countinfo != null && countinfo.size() > 0) {
                if (response.countinfo.get(0) != null && CommonUtils.isInteger(response.countinfo.get(0).allcount)) {
                  allcount = Integer.parseInt(response.countinfo.get(0).allcount);
                  // Runs before pageNumber advances. With pageNumber 2, pageSize 20 and allcount
                  // 45, 40 < 45, so the footer stays. With allcount 40 it is removed.
                  if (pageNumber * pageSize < allcount) {
                    if (mListView.getFooterViewsCount() == 0) {
                      mListView.addFooterView(footerView);
                    }
                  } else if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(footerView);
                  }
                }
              }

              // Failed or empty pages skip this, so the next attempt requests the same page number
              // again.
              pageNumber++;
            } else {
              // An empty house list counts as an error; on page 1 it hides the list behind the
              // error view.
              if (pageNumber == 1) {
                activityProgress.showNetworkError();
                mListView.setVisibility(View.GONE);
              } else {
                showLoadMoreError();
              }
            }
          } else {
            if (pageNumber == 1) {
              activityProgress.showNetworkError();
              mListView.setVisibility(View.GONE);
            } else {
              showLoadMoreError();
            }
          }
        } catch (Exception ex) {
          // Any parsing or cast failure takes the same error path as an empty response.
          if (pageNumber == 1) {
            activityProgress.showNetworkError();
            mListView.setVisibility(View.GONE);
          } else {
            showLoadMoreError();
          }
        }

        // The catch covers the whole body, so this line runs after every success callback and new
        // loads are unblocked.
        loading = false;
      }


      @Override
      public void onFailure2() {
        if (pageNumber == 1) {
          activityProgress.showNetworkError();
          mListView.setVisibility(View.GONE);
        } else {
          showLoadMoreError();
        }

        loading = false;
      }
    });
  }

  private void bindViews() {
    mListView = (ListView) rootView.findViewById(R.id.fang_list_view);
    activityProgress = (ProgressView) rootView.findViewById(R.id.fang_activity_progress);

    initViews();
  }

  private void registerListener() {

    // A footer tap loads the next page or retries a failed one, and is ignored while a request is
    // running.
    footerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!loading) {
          loadHouses();
        }
      }
    });

    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The loading flag keeps a second request from starting while one is in flight.
        // (pageNumber - 1) * pageSize is the number of rows fetched so far: after two pages
        // pageNumber is 3, giving 40, which must be below allcount.
        if (reachedEnd && !loading && scrollState == OnScrollListener.SCROLL_STATE_IDLE && (pageNumber - 1) * pageSize < allcount) {
          loadHouses();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll callback; it is true only while the last item is on screen.
        reachedEnd = false;

        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
          reachedEnd = true;
        }
      }
    });

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug("devuser", "onItemClick: " + position);
        if (m_selectListener != null) {
          ArrayList<HouseInfo> houses = m_selectListener.getSelectedHouses();
          // Selecting an unselected house is blocked once the listener already reports more than
          // mMaxAddCount selected. With a limit of 8, nine selected blocks the tap, but eight
          // allows a ninth. Deselecting is never blocked.
          if (houseList.size() > 0 && houses.size() > mMaxAddCount && !houseList.get(position).isSelected) {
            ToastUtils.showToast(context, "不能超过8条，可以在PC端添加");
            return;
          }
          // The flag is flipped on the shared HouseInfo, so the adapter and the listener see the
          // same object.
          houseList.get(position).isSelected = !houseList.get(position).isSelected;
          mAdapter.updateData(houseList);
          m_selectListener.onHouseChecked(houseList.get(position));
        }
      }
    });

  }

  /**
   * Without a listener, item taps do nothing.
   */
  public void setSelectListener(HouseSelectListener houseSelectListener) {
    m_selectListener = houseSelectListener;
  }

  public void initData() {
    // The adapter shares houseList, so loadHouses only needs to notify it after changing the list.
    mAdapter = new HouseAdapter(context, houseList, null);
    mListView.setAdapter(mAdapter);

    if (1 == tabType && houseList.size() < 1) {
      loadHouses();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Stores the host activity rather than the context argument.
    this.context = getActivity();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.common_fragment, null);

    readArguments();
    bindViews();
    initData();
    registerListener();

    return rootView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // isVisible is false before the view exists, so early hints are ignored and the first load is
    // left to initData.
    if (!isVisible()) return;
    if (isVisibleToUser && houseList.size() < 1) {
      loadHouses();
    }
  }
}
