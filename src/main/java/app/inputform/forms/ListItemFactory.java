/*
 * Contract for a list row: getViewType names the row kind, createView makes its view, and bindView
 * fills that view.
 */
package app.inputform.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ListItemFactory {
   public int getViewType();

   public View createView(Context context, ViewGroup parent);

   public void bindView(Context context, View view);
}
