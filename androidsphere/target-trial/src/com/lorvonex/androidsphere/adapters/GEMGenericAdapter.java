package com.lorvonex.androidsphere.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: the view type of a row is the layout id that getLayoutId gives for
 * it, and getViewHolder makes the holder that binds an item to that layout. The list is kept as given (callers
 * hand in their view model's lists and change them in place).
 */
public abstract class GEMGenericAdapter<T> extends RecyclerView.Adapter<GEMGenericAdapter.GEMGenericViewHolder<T>> {

    private List<T> listItems;

    public GEMGenericAdapter() {
        this(new ArrayList<T>());
    }

    public GEMGenericAdapter(List<T> listItems) {
        this.listItems = listItems;
    }

    public List<T> getListItems() {
        return listItems;
    }

    public void setListItems(List<T> listItems) {
        this.listItems = listItems;
    }

    /** Shows these items from now on. */
    public void setItems(List<T> items) {
        setListItems(items);
        notifyDataSetChanged();
    }

    /** The item shown at an adapter position. */
    protected T getItem(int position) {
        return listItems.get(position);
    }

    public abstract int getLayoutId(int position);

    public abstract GEMGenericViewHolder<T> getViewHolder(View view, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(position);
    }

    @NonNull
    @Override
    public GEMGenericViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull GEMGenericViewHolder<T> holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    /** Binds one item to the views of its row. */
    public abstract static class GEMGenericViewHolder<T> extends RecyclerView.ViewHolder {
        public GEMGenericViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(T data, int position);
    }
}
