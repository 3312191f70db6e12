/*
 * Supplies a single fixed row, inflated from layout_spinner_group, that holds edit and remove text
 * views. Items carry no data, so getItem returns an empty string and getItemId returns 1.
 */
package com.renrotor.nowconferlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;

public class GroupMenuAdapterHardCoded extends BaseAdapter {
  Context activity = null;

  public GroupMenuAdapterHardCoded(Context activity) {
    this.activity = activity;

  }

  @Override
  public android.view.View getView(int i, View convertView, ViewGroup parent) {
    ViewHolder holder;

    if (convertView == null) {
      holder = new ViewHolder();
      LayoutInflater inflater = LayoutInflater.from(activity);
      convertView = inflater.inflate(R.layout.layout_spinner_group,null);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Both menu views are looked up on every call and kept in the holder stored as the row's tag.
    holder.menu_edit_group = (TextView) convertView.findViewById(R.id.menu_edit_group);
    holder.menu_remove_group = (TextView) convertView.findViewById(R.id.menu_remove_group);




    return convertView;
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public Object getItem(int i) {
    return "";
  }

  @Override
  public long getItemId(int i) {
    return 1;
  }

  class ViewHolder {
    TextView menu_edit_group;
    TextView menu_remove_group;
  }

}
