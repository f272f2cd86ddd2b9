/*
 * Base list adapter that keeps the item list, the context and a LayoutInflater built from that
 * context. getCount and getItem read mList directly, and getView forwards to getAdapterView
 * without the parent.
 */
package com.dradeto.v1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有数据、上下文和 LayoutInflater，子类只需实现 getAdapterView.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
    /**
     * Protected so subclasses can swap in a new list, as GoodsProductAdapter.onDataChange does; it
     * must not be null, because getCount calls size on it.
     */
    protected List<T> mList;
    protected Context mCtx;
    protected LayoutInflater mInflater;

    public BasicAdapter(List<T> list, Context ctx) {
        this.mList = list;
        this.mCtx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAdapterView(position, convertView);
    }

    /**
     * 返回第 position 行的视图；convertView 不为空时可复用.
     */
    protected abstract View getAdapterView(int position, View convertView);
}
