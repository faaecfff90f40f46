/*
 * Supplies the list row for one input form through the ListItemFactory contract. createView
 * inflates the form row and stores a FormItemViewHolder in its tag. bindView reads that holder and
 * fills the row from the form: its number, one icon per content type, its title and, for editable
 * forms only, the edit icon. Each holder part is checked for null, so a layout that lacks one just
 * skips it.
 */
package app.inputform.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.field.FieldType;
import com.milerio.android.bluescanner.office.R;

import java.util.Iterator;
import java.util.List;

public final class FormItemAdapter implements ListItemFactory {
   public final InputForm editor;

   /**
    * Number shown at the start of the row; bindView prints it with at least two digits.
    */
   public int index;

   public FormItemAdapter(InputForm editor, int index) {
      this.editor = editor;
      this.index = index;
   }

   @Override
   public final int getViewType() {
      // Always 0, apart from ActionItemAdapter's types 1 and 2.
      return 0;
   }

   @Override
   public final View createView(Context context, ViewGroup parent) {
      final View v = LayoutInflater.from(context).inflate(R.layout.activity_inputforms__list_item_form, parent, false);
      final FormItemViewHolder holder = new FormItemViewHolder();
      if (v != null) {
         holder.index = v.findViewById(R.id.activity_inputforms__list_item_tvIndex);
         holder.iconLayout = v.findViewById(R.id.activity_inputforms__list_item_llIcons);
         holder.description = v.findViewById(R.id.activity_inputforms__list_item_tvDescription);
         holder.editIcon = v.findViewById(R.id.activity_inputforms__list_item_ivEdit);
      }
      v.setTag(holder);
      return v;
   }

   @Override
   public final void bindView(Context context, View view) {
      final FormItemViewHolder holder = (FormItemViewHolder) view.getTag();
      if (holder != null) {
         int index = this.index;
         if (holder.index != null) {
            // Pads to two digits: 7 shows as "07", 12 as "12", and 123 keeps all three digits.
            holder.index.setText(String.format("%02d", index));
         }

         final ViewGroup iconLayout = holder.iconLayout;
         final InputForm form = this.editor;
         if (holder.iconLayout != null) {
            // Cleared first because a reused row still holds the icons of the form it showed
            // before.
            holder.iconLayout.removeAllViews();
            List contentTypes = form.getContentTypes();
            // getDimension returns pixels as a float; the cast drops the fraction.
            int iconSize = (int) context.getResources().getDimension(R.dimen.inputform_list_item__icon_size);
            int iconSpacing = (int) context.getResources().getDimension(R.dimen.inputform_list_item__icon_spacing);
            Iterator iconTypes = contentTypes.iterator();

            while (iconTypes.hasNext()) {
               FieldType type = (FieldType) iconTypes.next();
               ImageView iconView = new ImageView(context);
               iconView.setImageResource(type.getImageResource());
               iconView.setContentDescription(type.getLocalizedName(context));
               ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
               // Each icon, the last one included, gets the spacing as a right margin.
               layoutParams.setMargins(0, 0, iconSpacing, 0);
               iconView.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
               iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
               iconLayout.addView(iconView);
            }
         }

         if (holder.description != null) {
            holder.description.setText(form.getTitle());
         }

         if (holder.editIcon != null) {
            boolean editable = form.isEditable();
            holder.editIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
         }
      }
   }
}
