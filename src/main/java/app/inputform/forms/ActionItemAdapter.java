/*
 * Supplies two kinds of list rows through the ListItemFactory contract: a button row that shows an
 * AddAction's icon and text, and a header row that shows a title string. The constructor picks the
 * kind. createView inflates the matching layout and stores a holder in the view's tag. bindView
 * reads that tag back to fill the row, so it needs a view made by createView for the same kind.
 */
package app.inputform.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milerio.android.bluescanner.office.R;

public final class ActionItemAdapter implements ListItemFactory {
   /**
    * 0 for the button row and 1 for the header row; any value other than 0 takes the header
    * branches below.
    */
   public final int viewType;
   public Object data;


   /**
    * Leaves data null. It must be set to an AddAction before bindView, which casts it and reads
    * its resources.
    */
   public ActionItemAdapter() {
      this.viewType = 0;
   }

   public ActionItemAdapter(String title) {
      this.viewType = 1;
      this.data = title;
   }

   @Override
   public final int getViewType() {
      // Maps the button row to view type 1 and the header to 2, keeping both apart from
      // FormItemAdapter's type 0.
      switch (this.viewType) {
         case 0:
            return 1;
         default:
            return 2;
      }
   }

   @Override
   public final View createView(Context context, ViewGroup parent) {
      switch (this.viewType) {
         case 0:
            final View actionView = LayoutInflater.from(context).inflate(R.layout.activity_inputforms__list_item_action, parent, false);
            final ButtonViewHolder actionViewHolder = new ButtonViewHolder();
            actionViewHolder.button = actionView.findViewById(R.id.activity_inputforms__list_item_ibAction);
            actionView.setTag(actionViewHolder);
            return actionView;
         default:
            final View headerView = LayoutInflater.from(context).inflate(R.layout.activity_inputforms__list_item_header, parent, false);
            final HeaderViewHolder headerViewHolder = new HeaderViewHolder();
            if (headerView != null) {
               headerViewHolder.title = headerView.findViewById(R.id.activity_inputforms__list_item_tvTitle);
            }
            headerView.setTag(headerViewHolder);
            return headerView;
      }
   }

   @Override
   public final void bindView(Context context, View view) {
      switch (this.viewType) {
         case 0:
            final ButtonViewHolder actionViewHolder = (ButtonViewHolder) view.getTag();
            if (actionViewHolder.button != null) {
               AddAction action  = (AddAction) data;
               actionViewHolder.button.setCompoundDrawablesWithIntrinsicBounds(action.getImageResource(),0,0,0);
               actionViewHolder.button.setText(action.getStringResource());
            }
            break;
         default:
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) view.getTag();
            if (headerViewHolder != null && headerViewHolder.title != null) {
               headerViewHolder.title.setText((String) data);
            }

      }
   }
}
