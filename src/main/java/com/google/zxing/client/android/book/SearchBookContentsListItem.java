package com.google.zxing.client.android.book;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.FileEntry;

/** A list row that shows a file entry: its title, and its path below. */
public final class SearchBookContentsListItem extends LinearLayout {

  public SearchBookContentsListItem(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public void set(final FileEntry entry) {
    final TextView title = (TextView) getChildAt(0);
    final TextView path = (TextView) getChildAt(1);
    title.setText(entry.folder ? entry.title + "/" : entry.title);
    path.setText(entry.path);
  }
}
