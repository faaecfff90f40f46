/*
 * Holds a type code, an untyped target and an int position whose meaning depends on the
 * constructor used and the method called. With a JSONArray target it is a positional key-value
 * store: put methods append values in call order, and get methods read them back by advancing
 * position, so reads must follow the order of writes. With a DialogParams target it collects
 * dialog settings that create turns into an AppAlertDialog. With a SparseArray it parses a layout
 * state set and resolves constraint ids. As a ResultCallback it reports sheet or spreadsheet
 * loading, and other methods treat target as a bottom sheet, a config mode or a testing billing
 * client.
 */
package billing.client;

import androidx.lifecycle.MutableLiveData;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.contents.ContentsAdapter;
import app.scan.datawedge.ExceptionUtils;
import app.sheets.SheetsAuthViewModel;
import app.sheets.SheetsLoadState;
import app.sheets.SheetsViewModel;

import cloudsync.ResultCallback;
import cloudsync.SignInFragment;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.milerio.android.tecmicrosheets.activities.SheetSelectorActivity;
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity;

import config.Config;
import config.ConfigMode;

import dialog.AppAlertDialog;
import dialog.CheckedItemClickHandler;
import dialog.DialogController;
import dialog.DialogParams;
import dialog.FormListAdapter;
import dialog.ItemClickHandler;


import keys.KeyCodeLabel;

import layout.LayoutState;
import layout.LayoutVariant;

import reporting.ErrorReporter;

import config.ConfigStore;

import strategy.SplitStrategy;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import text.split.CharMatcher;

public final class ResponseHelper implements AccessibilityViewCommand, ResultCallback, ConfigStore {
    /**
     * Read only by onFailure2 and onSuccess: 5 selects the sheet-list activity, and any other
     * value selects the spreadsheet-list activity.
     */
    public int type;
    /**
     * Each method casts target to the type it needs, so calling a method on an instance built for
     * another role throws ClassCastException.
     */
    public Object target;
    /**
     * Holds the read cursor for the JSON store, the bottom-sheet state for perform, the resource
     * id read by the XML constructor, the dialog theme id, the load count for callbacks, or the
     * request code for checkBillingOverride.
     */
    public int position;

    /**
     * Leaves target null and position 0; the caller must set target before any method that casts
     * it.
     */
    public ResponseHelper(int i) {
        this.type = i;
    }

    public static ResponseHelper createDefault() {
        // Position stays 0, so toConfig on this instance gives a Config built from 0 and
        // ConfigMode.DEFAULT.
        ResponseHelper helper = new ResponseHelper(10);
        helper.target = ConfigMode.DEFAULT;
        return helper;
    }

    public final Config toConfig() {
        // target must be a ConfigMode here, so only instances set up like createDefault can call
        // this.
        return new Config(this.position, (ConfigMode) this.target);
    }

    /**
     * The key argument is ignored by every put method, and values are simply appended, so a value
     * is identified only by its position in the array.
     */
    @Override
    public final void putBoolean(String str, boolean z) {
        ((JSONArray) this.target).put(z);
    }

    /**
     * The value comes first and the key second; the key is dropped.
     */
    @Override
    public final void putInt(int i, String str) {
        ((JSONArray) this.target).put(i);
    }

    /**
     * position++ is evaluated before the array is read, so the cursor advances even when the slot
     * is missing or has the wrong type; later reads stay aligned with the order of writes.
     */
    @Override
    public final Set getSet(Set set) {
        try {
            // For example, with [true, 5, ["a"]] and position 2, this reads ["a"] and leaves
            // position at 3.
            JSONArray jSONArray = ((JSONArray) this.target).getJSONArray(this.position++);
            HashSet hashSet = new HashSet<>();
            for (int i = 0; i < jSONArray.length(); i++) {
                // Every element must be a String; the cast is outside the JSONException handler,
                // so a non-string element is not turned into the default.
                hashSet.add((String) jSONArray.get(i));
            }
            return hashSet;
        } catch (JSONException unused) {
            // The caller's set is the default when the slot is past the end or is not a nested
            // array.
            return set;
        }
    }

    @Override
    public final void putSet(Set set) {
        // The whole set is stored as one nested array in a single slot, matching getSet.
        JSONArray jSONArray = new JSONArray(set);
        ((JSONArray) this.target).put(jSONArray);
    }

    /**
     * str is the ignored key and str2 is the default returned on failure.
     */
    @Override
    public final String getString(String str, String str2) {
        try {
            // For example, reading [true, 5] with position 2 is past the end, so str2 is returned
            // and position becomes 3.
            return ((JSONArray) this.target).getString(this.position++);
        } catch (JSONException unused) {
            return str2;
        }
    }

    /**
     * Only the value (the second argument) is stored.
     */
    @Override
    public final void putString(String str, String str2) {
        ((JSONArray) this.target).put(str2);
    }

    @Override
    public final boolean getBoolean(String str, boolean z) {
        try {
            return ((JSONArray) this.target).getBoolean(this.position++);
        } catch (JSONException unused) {
            return z;
        }
    }

    /**
     * Arguments are the default first and then the ignored key; i is overwritten only when the
     * read succeeds.
     */
    @Override
    public final int getInt(int i, String str) {
        try {
            i = ((JSONArray) this.target).getInt(this.position++);
        } catch (JSONException unused) {
        }
        return i;
    }

    /**
     * Both are no-ops, because each put writes straight into the array, which is the store's whole
     * backing.
     */
    @Override
    public final void clear() {
    }

    @Override
    public final void commit() {
    }

    /**
     * target must be a BottomSheetBehavior; position is the state to apply, and true reports the
     * action as handled.
     */
    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior) this.target).setState(this.position);
        return true;
    }

    /**
     * Takes the position first and the type code second.
     */
    public ResponseHelper(int i, int i2, Object obj) {
        this.type = i2;
        this.target = obj;
        this.position = i;
    }

    public ResponseHelper(int i, int i2, Object[] objArr) {
        this.type = i2;
        this.position = i;
        this.target = objArr;
    }

    /**
     * Unlike the no-argument constructor, this one leaves target null, so the JSON store methods
     * cannot be used until target is set.
     */
    public ResponseHelper(boolean z) {
        this.type = 8;
    }

    /**
     * Starts an empty store with the cursor at 0, ready for puts followed by gets in the same
     * order.
     */
    public ResponseHelper() {
        this.type = 8;
        this.target = new JSONArray();
        this.position = 0;
    }

    /**
     * Builds a map of layout states keyed by id from a StateSet resource. The parser is consumed
     * from its current event up to the closing StateSet tag or the end of the document.
     */
    public ResponseHelper(Context context, XmlResourceParser parser) {
        this.type = 4;
        this.position = -1;
        this.target = new SparseArray();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(parser), androidx.constraintlayout.widget.R.styleable.StateSet);
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = obtainStyledAttributes.getIndex(i);
            // Styleable index 0 supplies a resource id kept in position; if the attribute is
            // absent, position stays -1.
            if (index == 0) {
                this.position = obtainStyledAttributes.getResourceId(index, this.position);
            }
        }
        // The TypedArray must be recycled before the parser is advanced further.
        obtainStyledAttributes.recycle();
        // Collects the <State> entries and attaches each <Variant> to the state before it
        try {
            int eventType = parser.getEventType();
            LayoutState state = null;
            while (true) {
                int tagType = 1;
                // Event 1 is XmlPullParser.END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
                if (eventType == 1) {
                    return;
                }
                if (eventType == 2) {
                    String name = parser.getName();
                    // LayoutDescription (0), StateSet (1) and unknown tags (-1) add nothing; only
                    // State (2) and Variant (3) create objects.
                    switch (name) {
                        case "State":
                            tagType = 2;
                            break;
                        case "LayoutDescription":
                            tagType = 0;
                            break;
                        case "StateSet":
                            break;
                        case "Variant":
                            tagType = 3;
                            break;
                        default:
                            tagType = -1;
                            break;
                    }
                    if (tagType != 2) {
                        if (tagType == 3) {
                            LayoutVariant variant = new LayoutVariant(context, parser);
                            // A Variant that appears before any State has nowhere to go and is
                            // discarded.
                            if (state != null) {
                                state.variants.add(variant);
                            }
                        }
                    } else {
                        LayoutState newState = new LayoutState(context, parser);
                        ((SparseArray) this.target).put(newState.id, newState);
                        state = newState;
                    }
                } else if (eventType == 3 && "StateSet".equals(parser.getName())) {
                    return;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error, the states collected before the error stay in the map.
            Log.e("ConstraintLayoutStates", "Error parsing XML resource", e);
        } catch (IOException e2) {
            Log.e("ConstraintLayoutStates", "Error parsing XML resource", e2);
        }
    }

    public ResponseHelper(SplitStrategy strategy) {
        this.type = 7;
        this.target = CharMatcher.NONE;
        this.position = Integer.MAX_VALUE;
    }

    /**
     * Wraps the label in a one-element array, so target is a KeyCodeLabel array in both label
     * constructors.
     */
    public ResponseHelper(int i, KeyCodeLabel keyCodeLabel) {
        this.type = 2;
        this.position = i;
        this.target = new KeyCodeLabel[]{keyCodeLabel};
    }

    public ResponseHelper(KeyCodeLabel keyCodeLabel, KeyCodeLabel keyCodeLabel2) {
        this.type = 2;
        this.position = 62;
        this.target = new KeyCodeLabel[]{keyCodeLabel, keyCodeLabel2};
    }

    /**
     * Applies the collected DialogParams to a new AppAlertDialog built with the theme id in
     * position; views the controller already has are updated at once.
     */
    public final AppAlertDialog create() {
        DialogParams params = (DialogParams) this.target;
        AppAlertDialog dialog = new AppAlertDialog(params.context, this.position);
        View view = params.customTitleView;
        DialogController controller = dialog.controller;
        // A custom title view replaces the title text and icon, which are then not applied at all.
        if (view != null) {
            controller.customTitleView = view;
        } else {
            CharSequence charSequence = params.title;
            if (charSequence != null) {
                controller.title = charSequence;
                TextView textView = controller.titleView;
                if (textView != null) {
                    textView.setText(charSequence);
                }
            }
            Drawable drawable = params.icon;
            if (drawable != null) {
                controller.icon = drawable;
                controller.iconId = 0;
                ImageView imageView = controller.iconView;
                if (imageView != null) {
                    imageView.setVisibility(0);
                    controller.iconView.setImageDrawable(drawable);
                }
            }
            // The icon resource id is applied after the drawable and clears it, so when both are
            // set the resource id wins.
            int i = params.iconId;
            if (i != 0) {
                controller.icon = null;
                controller.iconId = i;
                ImageView imageView2 = controller.iconView;
                if (imageView2 != null) {
                    if (i != 0) {
                        imageView2.setVisibility(0);
                        controller.iconView.setImageResource(controller.iconId);
                    } else {
                        imageView2.setVisibility(8);
                    }
                }
            }
        }
        CharSequence charSequence2 = params.message;
        if (charSequence2 != null) {
            controller.message = charSequence2;
            TextView textView2 = controller.messageView;
            if (textView2 != null) {
                textView2.setText(charSequence2);
            }
        }
        // -1, -2 and -3 are DialogInterface's positive, negative and neutral button ids.
        CharSequence charSequence3 = params.positiveButtonText;
        if (charSequence3 != null) {
            controller.setButton(-1, charSequence3, params.positiveButtonListener);
        }
        CharSequence charSequence4 = params.negativeButtonText;
        if (charSequence4 != null) {
            controller.setButton(-2, charSequence4, params.negativeButtonListener);
        }
        CharSequence charSequence5 = params.neutralButtonText;
        if (charSequence5 != null) {
            controller.setButton(-3, charSequence5, params.neutralButtonListener);
        }
        // A list view is built only when items or an adapter were supplied.
        if (params.items != null || params.adapter != null) {
            int i2 = controller.listLayout;
            ListView listView = (ListView) params.inflater.inflate(i2, null);
            boolean z = params.isMultiChoice;
            ContextThemeWrapper context = params.context;
            Object adapter;
            // Multi-choice always uses a FormListAdapter over items and ignores params.adapter;
            // otherwise a supplied adapter wins, and a ContentsAdapter over items is the fallback.
            if (z) {
                adapter = new FormListAdapter(params, context, controller.multiChoiceItemLayout, params.items, listView);
            } else {
                int itemLayout = params.isSingleChoice ? controller.singleChoiceItemLayout : controller.listItemLayout;
                adapter = params.adapter;
                if (adapter == null) {
                    adapter = new ContentsAdapter(context, itemLayout, android.R.id.text1, params.items);
                }
            }
            controller.adapter = (ListAdapter) adapter;
            controller.checkedItem = params.checkedItem;
            // Only one item listener is installed, and the plain click listener takes priority
            // over the checkbox listener.
            if (params.onClickListener != null) {
                listView.setOnItemClickListener(new ItemClickHandler(0, params, controller));
            } else if (params.onCheckboxClickListener != null) {
                listView.setOnItemClickListener(new CheckedItemClickHandler(params, listView, controller));
            }
            // 1 and 2 are ListView's single and multiple choice modes; single wins if both flags
            // are set.
            if (params.isSingleChoice) {
                listView.setChoiceMode(1);
            } else if (z) {
                listView.setChoiceMode(2);
            }
            controller.listView = listView;
        }
        // A view object takes priority over a layout id, and both paths reset the spacing flag.
        View view2 = params.view;
        if (view2 != null) {
            controller.view = view2;
            controller.viewLayoutResId = 0;
            controller.viewSpacingSpecified = false;
        } else {
            int i3 = params.viewLayoutResId;
            if (i3 != 0) {
                controller.view = null;
                controller.viewLayoutResId = i3;
                controller.viewSpacingSpecified = false;
            }
        }
        dialog.setCancelable(params.cancelable);
        // Only cancelable dialogs also cancel on an outside touch; otherwise the dialog's default
        // is kept.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // No cancel listener is installed; the dismiss listener comes from params even when it is
        // null.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(params.onDismissListener);
        DialogInterface.OnKeyListener keyListener = params.onKeyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    /**
     * Handles a failed load. While position is above 1, it calls the activity's loader again with
     * position minus 1, so position 3 leads to a load with 2; at 1 or below, it publishes
     * ERR_LOAD_FAILED and logs the error.
     */
    @Override
    public final void onFailure2(Throwable th) {
        switch (this.type) {
            case 5:
                {
                    SheetSelectorActivity sheetSelectorActivity = (SheetSelectorActivity) this.target;
                    int i = this.position;
                    // For example, position 1 skips the reload and goes straight to the error
                    // state.
                    if (i > 1) {
                        sheetSelectorActivity.loadSheets(i - 1);
                    } else {
                        SheetsLoadState sheetsLoadState = SheetsLoadState.ERR_LOAD_FAILED;
                        sheetSelectorActivity.viewModel.errorMessage = ExceptionUtils.describe(th);
                        SheetsViewModel sheetsViewModel = sheetSelectorActivity.viewModel;
                        // The LiveData is created on first use so setValue has a target; setValue
                        // must be called on the main thread.
                        if (sheetsViewModel.scopesStatus == null) {
                            sheetsViewModel.scopesStatus = new MutableLiveData(SheetsLoadState.ERR_NOT_SIGNED_IN);
                        }
                        sheetsViewModel.scopesStatus.setValue(sheetsLoadState);
                        String message = ExceptionUtils.describe(th);
                        SheetSelectorActivity.LOG.info("SheetSelectorActivity.populateList() failed: ".concat(message));
                        ErrorReporter.getInstance().log("GoogleSheetsAPI: Populate sheet list failed: ".concat(message));
                    }
                    return;
                }
            default:
                {
                    SpreadsheetSelectorActivity spreadsheetSelectorActivity = (SpreadsheetSelectorActivity) this.target;
                    int i2 = this.position;
                    if (i2 > 1) {
                        spreadsheetSelectorActivity.loadSpreadsheets(i2 - 1);
                    } else {
                        spreadsheetSelectorActivity.setErrorState(SheetsLoadState.ERR_LOAD_FAILED, th);
                        String message = ExceptionUtils.describe(th);
                        SpreadsheetSelectorActivity.LOG.info("SpreadsheetSelectorActivity.populateList() failed: ".concat(message));
                        ErrorReporter.getInstance().log("GoogleSheetsAPI: Populate spreadsheet list failed: ".concat(message));
                        // Sign-in controls are re-enabled so the user can act after the failure.
                        SignInFragment signInFragment = spreadsheetSelectorActivity.signInFragment;
                        if (signInFragment != null) {
                            signInFragment.controlsEnabled = true;
                            signInFragment.updateUi();
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Handles a successful load. Type 5 stores the spreadsheet and publishes its sheets; any other
     * type publishes the list it receives. Both paths end in READY.
     */
    @Override
    public final void onSuccess(Object obj) {
        switch (this.type) {
            case 5:
                {
                    Spreadsheet spreadsheet = (Spreadsheet) obj;
                    SheetSelectorActivity sheetSelectorActivity = (SheetSelectorActivity) this.target;
                    SheetsViewModel sheetsViewModel = sheetSelectorActivity.viewModel;
                    sheetsViewModel.spreadsheet = spreadsheet;
                    List<Sheet> sheets = spreadsheet.getSheets();
                    // Created lazily, as in onFailure2, before the sheets are published.
                    if (sheetsViewModel.signInStatus == null) {
                        sheetsViewModel.signInStatus = new MutableLiveData(null);
                    }
                    sheetsViewModel.signInStatus.setValue(sheets);
                    SheetsLoadState sheetsLoadState = SheetsLoadState.READY;
                    SheetsViewModel sheetsViewModel2 = sheetSelectorActivity.viewModel;
                    // A cleared message keeps an earlier failure's text from showing alongside
                    // READY.
                    sheetsViewModel2.errorMessage = null;
                    if (sheetsViewModel2.scopesStatus == null) {
                        sheetsViewModel2.scopesStatus = new MutableLiveData(SheetsLoadState.ERR_NOT_SIGNED_IN);
                    }
                    sheetsViewModel2.scopesStatus.setValue(sheetsLoadState);
                    return;
                }
            default:
                {
                    List list = (List) obj;
                    SpreadsheetSelectorActivity spreadsheetSelectorActivity = (SpreadsheetSelectorActivity) this.target;
                    SheetsAuthViewModel sheetsAuthViewModel = spreadsheetSelectorActivity.viewModel;
                    if (sheetsAuthViewModel.signInStatus == null) {
                        sheetsAuthViewModel.signInStatus = new MutableLiveData(null);
                    }
                    sheetsAuthViewModel.signInStatus.setValue(list);
                    spreadsheetSelectorActivity.setState(SheetsLoadState.READY);
                    SignInFragment signInFragment = spreadsheetSelectorActivity.signInFragment;
                    if (signInFragment != null) {
                        signInFragment.controlsEnabled = true;
                        signInFragment.updateUi();
                    }
                    return;
                }
        }
    }

    /**
     * Resolves the string resource immediately through the themed context and stores it in params;
     * nothing reaches the dialog until create runs.
     */
    public final void setPositiveButton(int i, DialogInterface.OnClickListener onClickListener) {
        DialogParams params = (DialogParams) this.target;
        params.positiveButtonText = params.context.getText(i);
        params.positiveButtonListener = onClickListener;
    }

    public final void setNegativeButton(int i, DialogInterface.OnClickListener onClickListener) {
        DialogParams params = (DialogParams) this.target;
        params.negativeButtonText = params.context.getText(i);
        params.negativeButtonListener = onClickListener;
    }

    public final void setMessage(int i) {
        DialogParams params = (DialogParams) this.target;
        params.message = params.context.getText(i);
    }

    public final void setTitle(int i) {
        DialogParams params = (DialogParams) this.target;
        params.title = params.context.getText(i);
    }

    /**
     * Each call to create builds a new dialog, so calling show twice shows two dialogs.
     */
    public final AppAlertDialog show() {
        AppAlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /**
     * Resolves the default theme first, and the two-argument constructor resolves that result
     * again.
     */
    public ResponseHelper(Context context) {
        this(context, AppAlertDialog.resolveDialogTheme(context, 0));
    }

    public ResponseHelper(Context context, int i) {
        this.type = 3;
        // The wrapper applies the resolved theme to every view inflated for the dialog; position
        // keeps the id passed in, which create hands to AppAlertDialog.
        this.target = new DialogParams(new ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, i)));
        this.position = i;
    }

    // Returns the constraint id of the first variant matching the default size, else the state's own id
    public int findState(int i) {
        // -1 is passed as both dimensions to every matches call.
        SparseArray sparseArray = (SparseArray) this.target;
        int i2 = -1;
        float f = -1;
        int i3 = 0;
        // An id of -1 selects the first state in the map instead of a lookup.
        if (-1 != i) {
            LayoutState state = (LayoutState) sparseArray.get(i);
            if (state != null) {
                int i4 = 0;
                while (true) {
                    if (i4 >= state.variants.size()) {
                        i4 = -1;
                        break;
                    } else if (((LayoutVariant) state.variants.get(i4)).matches(f, f)) {
                        break;
                    } else {
                        i4++;
                    }
                }
                // For example, with variants [A that does not match, B that matches with
                // constraintId 7], the result is 7; with no match, it is the state's constraintId.
                return i4 == -1 ? state.constraintId : ((LayoutVariant) state.variants.get(i4)).constraintId;
            }
            // An id that is not in the map gives -1.
            return -1;
        }
        LayoutState firstState = (LayoutState) sparseArray.valueAt(0);
        if (firstState != null) {
            while (true) {
                if (i3 >= firstState.variants.size()) {
                    i3 = -1;
                    break;
                } else if (((LayoutVariant) firstState.variants.get(i3)).matches(f, f)) {
                    break;
                } else {
                    i3++;
                }
            }
            // In this branch, unlike the id branch, no matching variant leaves the result at -1
            // instead of falling back to the state's constraintId.
            if (-1 != i3) {
                i2 = i3 == -1 ? firstState.constraintId : ((LayoutVariant) firstState.variants.get(i3)).constraintId;
            }
        }
        return i2;
    }

    /**
     * Asks the billing-override service, through a one-way binder call, whether to override the
     * billing method chosen by position. The answer is delivered later through the callback stub.
     */
    public void checkBillingOverride(CallbackToFutureAdapter.Completer<Integer> callback) {
        TestingBillingClient client = (TestingBillingClient) this.target;
        int i = this.position;
        Integer num = 0;
        try {
            if (client.overrideService == null) {
                // throw null raises a NullPointerException, which the catch below turns into the
                // logged failure and a 0 result.
                throw null;
            }
            android.os.IBinder service = client.overrideService;
            String packageName = client.appContext.getPackageName();
            String str = "QUERY_SKU_DETAILS_ASYNC";
            // Position 1 and any unlisted value keep QUERY_SKU_DETAILS_ASYNC; for example, 4 sends
            // CONSUME_ASYNC.
            switch (i) {
                case 2:
                    str = "LAUNCH_BILLING_FLOW";
                    break;
                case 3:
                    str = "ACKNOWLEDGE_PURCHASE";
                    break;
                case 4:
                    str = "CONSUME_ASYNC";
                    break;
                case 5:
                    str = "IS_FEATURE_SUPPORTED";
                    break;
                case 6:
                    str = "START_CONNECTION";
                    break;
                case 7:
                    str = "QUERY_PRODUCT_DETAILS_ASYNC";
                    break;
            }
            BillingOverrideCallbackStub billingOverrideCallbackStub = new BillingOverrideCallbackStub(callback);
            // The fields are written in the order the remote side reads them: interface token,
            // package name, method name, then the callback binder.
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideService");
            data.writeString(packageName);
            data.writeString(str);
            data.writeStrongBinder(billingOverrideCallbackStub);
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so this returns without waiting and no reply
                // parcel is used.
                service.transact(1, data, null, 1);
            } finally {
                // The parcel is recycled even when transact throws.
                data.recycle();
            }
        } catch (Exception e) {
            // On any error the failure is logged and the caller's future is completed with num (0);
            // a future that is already complete is left as it is.
            client.logFailure(107, 28, BillingResults.BILLING_OVERRIDE_ERROR);
            Log.w("BillingClientTesting", "An error occurred while retrieving billing override.", e);
            callback.set(num);
        }
    }
}
