/*
 * Builds property editors for a form field and puts their views into the properties layout of a
 * parent view. createProperty chooses by the field's class. A FieldValue gets one of five inflated
 * layouts wrapped in a PropertyFieldHolder, and an EmptyFieldRoot gets an expand layout wrapped in
 * an ExpandableImageField. A FieldChain becomes a FieldGroup whose children are built by calling
 * createProperty again, so the tree of views follows the tree of fields.
 */
package app.inputform.forms;

import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.inputform.field.AbstractInputField;
import com.milerio.android.bluescanner.inputform.field.EmptyFieldRoot;
import com.milerio.android.bluescanner.inputform.field.ExpandableImageField;
import com.milerio.android.bluescanner.inputform.field.FieldChain;
import com.milerio.android.bluescanner.inputform.field.FieldGroup;
import com.milerio.android.bluescanner.inputform.field.FieldValue;
import com.milerio.android.bluescanner.inputform.field.FormField;
import com.milerio.android.bluescanner.inputform.field.InputField;
import com.milerio.android.bluescanner.inputform.field.PropertyFieldHolder;
import com.milerio.android.bluescanner.inputform.field.ValueType;
import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;

public final class PropertyViewFactory {
   public final InputField editor;

   public PropertyViewFactory(InputField editor) {
      this.editor = editor;
   }

   /**
    * Creates the editor for a field property and adds its view to the properties layout of the parent.
    */
   public static final AbstractInputField createProperty(InputFormEditorActivity context, View parent, FormField field) {
      // Set true only for a finished FieldChain. Its view is the parent's own properties layout
      // and must not be added a second time.
      boolean grpBorder = false;
      int propLayout = -1;
      View propView = null;
      AbstractInputField prop = null;
      final View view = parent;
      // The checks below run in order and the first that holds picks the layout. A FieldValue with
      // a callback therefore gets the spinner even when it also has a template.
      if (field instanceof FieldValue) {
         FieldValue fv = (FieldValue) field;
         fv.getClass();
         LayoutInflater inflater = LayoutInflater.from(context);
         //	Spinner
         //  +---------------------+
         if (fv.callback != null) {
            propLayout = R.layout.inputform_field_property__spinner;
         }
         //	<DoublePicker>
         //	+--------------+  +---------------------+
         //	| data         |  |        picker       |
         //	+--------------+  +---------------------+
         else if (fv.template != null && fv.property != null && fv.property.getDataType() == ValueType.DoubleString) {
            // Needs both a template and a DoubleString property. A template with any other
            // property, or with none, falls through to the single picker.
            propLayout = R.layout.inputform_field_property__edittexttext_x2_picker;
         }
         //	<StringPicker>
         //	+--------------+--+
         //	| data         |  |
         //	+--------------+--+
         else if (fv.template != null) {
            propLayout = R.layout.inputform_field_property__edittext_picker;
         }
         //	Boolean switcher
         //  +-------------------+------+
         //  |                   |      |
         //  +-------------------+------+
         else if (fv.property != null && fv.property.getDataType() == ValueType.Boolean) {
            propLayout = R.layout.inputform_field_property__switch;
         }
         //	EditText
         //	+---------------------+
         //	|                     |
         //	+---------------------+
         else {
            propLayout = R.layout.inputform_field_property__edittext;
         }

         //	Create view
         propView = inflater.inflate(propLayout, null);

         //	Setup view
         if (fv.count != 1) {
            // A count other than 1 turns the value field into a multi-line editor: count 3 gives
            // three lines with text aligned to the top. Layouts whose value view is not an
            // EditText, such as the switch, are left as they are.
            View valueChild = propView.findViewById(R.id.inputform_field_property__value);
            if (valueChild instanceof EditText) {
               EditText valueView = (EditText) valueChild;

               //	Multi line editor
               valueView.setLines(fv.count);
               valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
               valueView.setGravity(Gravity.TOP);
            }
         }

         //	Create editor
         prop = new PropertyFieldHolder(propView, fv);
      } else if (field instanceof EmptyFieldRoot) {
         EmptyFieldRoot ef = (EmptyFieldRoot) field;
         ef.getClass();
         LayoutInflater inflater = LayoutInflater.from(context);
         // The expand image becomes the icon of the returned ExpandableImageField, which
         // DeleteFieldHandler.getFieldIcon later looks up.
         propLayout = R.layout.inputform_field_property__expand;

         //	Create view
         propView = inflater.inflate(propLayout, null);

         //	Create editor
         ExpandableImageField r = new ExpandableImageField(ef);
         r.icon = (ImageView) propView.findViewById(R.id.inputform_field_property__expand);
         prop = r;
      } else if (field instanceof FieldChain) {
         // A finished chain reuses the parent's properties layout, so its children sit beside the
         // parent's own properties. An unfinished one gets a group layout of its own, with a
         // border unless its column is 1.
         boolean isDone = ((FieldChain) field).done;

         if (isDone) {
            //	Children go directly into the parent's properties layout
            propView = view.findViewById(R.id.activity_inputform_editor__llProperties);
         } else {
            propLayout = R.layout.inputform_field_property__group;
            propView = LayoutInflater.from(context).inflate(propLayout, null);

            FieldChain chain = (FieldChain) field;

            if (!chain.done && chain.column != 1) {
               //	Put a border around the group
               View propertiesLayout = propView.findViewById(R.id.activity_inputform_editor__llProperties);
               int borderWidth = R.drawable.border_field_property;
               ((LinearLayout) propertiesLayout).setBackgroundResource(borderWidth);
            }
         }

         //	Add child properties
         final FieldGroup group = new FieldGroup((FieldChain) field);
         group.items = new ArrayList();
         group.container = propView.findViewById(R.id.activity_inputform_editor__llProperties);
         FormField[] children = ((FieldChain) field).chained;
         int childCount = children.length;

         // For example, take an unfinished chain with column 2 and two plain FieldValue children.
         // Two text fields go into the bordered group, the group goes into the parent, and the
         // returned FieldGroup holds both editors, each with the group as parent.
         for (int i = 0; i < childCount; ++i) {
            final AbstractInputField f = createProperty(context, propView, children[i]);
            if (f != null) {
               group.items.add(f);
               f.parent = group;
            }
         }

         prop = group;
         grpBorder = isDone;
      }

      //	Insert view at the end of the layout
      if (!grpBorder && propView != null) {
         final View container = view.findViewById(R.id.activity_inputform_editor__llProperties);
         ((LinearLayout) container).addView(propView);
      }

      return prop;
   }
}
