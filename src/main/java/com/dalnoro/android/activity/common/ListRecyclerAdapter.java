/*
 * Base RecyclerView adapter that keeps a List of items, lets subclasses create holders and bind
 * single items, and reports row clicks by adapter position to an optional OnItemClickListener. The
 * final framework callbacks wrap the abstract item-level ones, so subclasses never index the list
 * themselves.
 */
package com.dalnoro.android.activity.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ListRecyclerAdapter<VH extends RecyclerView.ViewHolder, T>
    extends RecyclerView.Adapter<VH>
{
  private OnItemClickListener onItemClickListener;
  private List<T> list;

  public ListRecyclerAdapter(List<T> list)
  {
    this.list = list;
  }

  public void setOnItemClickListener(OnItemClickListener listener)
  {
    this.onItemClickListener = listener;
  }

  public void setList(List<T> aList)
  {
    this.list = aList;
    notifyDataSetChanged();
  }

  @Override
  public final VH onCreateViewHolder(ViewGroup parent, final int viewType)
  {
    final VH vh = onCreateViewHolder(parent);

    // Attached once per created holder, not per bind, so the position is read at click time; it
    // may be RecyclerView.NO_POSITION while the row is being removed.
    vh.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onItemClickListener == null)
          return;

        onItemClickListener.onItemClicked(vh.getAdapterPosition());
      }
    });

    return vh;
  }

  abstract public VH onCreateViewHolder(ViewGroup parent);

  @Override
  public final void onBindViewHolder(VH holder, int position)
  {
    onBindViewHolder(holder, list.get(position));
  }

  @Override
  public int getItemCount()
  {
    return list.size();
  }

  public abstract void onBindViewHolder(VH holder, T item);

  public T getItem(int position)
  {
    return list.get(position);
  }
}
