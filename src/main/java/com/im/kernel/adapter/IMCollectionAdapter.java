/*
 * Shows saved collection entries, building each row's view by reflection from a class that
 * CommandControl maps to the entry's view type. getItemViewType converts each entry to a chat and
 * asks CommandControl for a type number. onCreateViewHolder turns that number into a
 * BaseCollectionItemView subclass, builds it with the context and the isShowInfo flag, and
 * initialises it. isShowInfo also decides whether rows answer long presses or plain taps, and
 * these are reported through OnItemTouchListener.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chatz.command.CommandControl;
import com.im.chatz.command.collectionitem.BaseCollectionItemView;
import com.im.core.entity.CollectionEntity;

import java.util.ArrayList;

public class IMCollectionAdapter extends RecyclerView.Adapter<IMCollectionAdapter.CollectionHolder> {
    ArrayList<CollectionEntity> list;
    OnItemTouchListener listener;
    /**
     * Fixed for the adapter's lifetime, so every holder is built and bound in the same mode.
     */
    boolean isShowInfo;

    public IMCollectionAdapter(ArrayList<CollectionEntity> list, OnItemTouchListener listener, boolean isShowInfo) {
        this.list = list;
        this.listener = listener;
        this.isShowInfo = isShowInfo;
    }

    @NonNull
    @Override
    public CollectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getConstructor looks up exactly (Context, Boolean), so the item class must declare a
        // public constructor with a boxed Boolean; one taking a primitive boolean is not found.
        // isShowInfo is autoboxed to match.
        Class c = CommandControl.getChatCollectionActivityCommandByType(viewType).getchatCollectionActivityItem();
        try {
            BaseCollectionItemView baseCollectionItemView = (BaseCollectionItemView) c.getConstructor(new Class[]{Context.class, Boolean.class}).newInstance(parent.getContext(), isShowInfo);
            baseCollectionItemView.initView();
            return new CollectionHolder(baseCollectionItemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionHolder holder, int position) {
        holder.bind(position, list.get(position), listener, isShowInfo);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry's toChat() form, and it is the same number that
        // onCreateViewHolder resolves back to an item class.
        return CommandControl.geChatCollectionActivityTypeInt(list.get(position).toChat());
    }

    public static class CollectionHolder extends RecyclerView.ViewHolder {
        BaseCollectionItemView collectionItemView;

        public CollectionHolder(@NonNull BaseCollectionItemView itemView) {
            super(itemView);
            collectionItemView = itemView;
        }

        public void bind(final int position, final CollectionEntity collectionEntity, final OnItemTouchListener listener, boolean isShowInfo) {
            //显示详情时响应长按，否则响应点击
            if (isShowInfo) {
                // The long press is reported both through the view's long-click listener and
                // through the gesture listener the item view is given, each with this entry and
                // position.
                collectionItemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onLongClick(collectionEntity, position);
                        return true;
                    }
                });
                collectionItemView.setSimpleOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        listener.onLongClick(collectionEntity, position);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Falls through to the default behaviour, which does not consume the
                        // double tap.
                        return super.onDoubleTap(e);
                    }
                });
            } else {
                collectionItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(collectionEntity);
                    }
                });
            }
            // Fills the item view from this entry after its listeners are set.
            collectionItemView.initData(collectionEntity);
        }
    }

    public interface OnItemTouchListener {
        void onClick(CollectionEntity collectionEntity);

        void onLongClick(CollectionEntity collectionEntity, int position);
    }
}
