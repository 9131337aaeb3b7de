/*
 * Supplies ViewPager2 with pages by handing page count, fragment creation and page IDs to a
 * Callback, so the hosting screen decides what pages exist. The three lifecycle overrides just
 * call the superclass versions.
 */
package com.im.kernel.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import java.util.List;

public class IMChatRecordsPageAdapter extends FragmentStateAdapter {

    private Callback callback;

    public IMChatRecordsPageAdapter(@NonNull FragmentActivity fragmentActivity, Callback callback) {
        super(fragmentActivity);
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FragmentViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // FragmentStateAdapter calls this for each position that has no live fragment, so the
        // callback should return a new Fragment instance each time.
        return callback.createFragment(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentStateAdapter keys saved fragment state by these IDs, so each page needs a
        // distinct value that stays stable while the page exists.
        return callback.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return callback.pageCount();
    }

    /**
     * Implemented by the hosting screen, which owns the list of pages.
     */
    public interface Callback {
        /**
         * 获取页数量
         */
        int pageCount();

        /**
         * 页
         */
        Fragment createFragment(int position);

        /**
         * page Id
         */
        long getItemId(int position);
    }
}
