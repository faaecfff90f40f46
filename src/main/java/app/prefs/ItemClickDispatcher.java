package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.api.services.drive.model.File;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.preference.EditAppPreference;
import com.milerio.android.tecmicrosheets.activities.SheetSelectorActivity;
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity;
import com.milerio.stdio.android.preference.BluetoothDevicePreference;

import app.common.TaskDispatcher;
import app.sheets.SheetsLoadState;
import cloudsync.AsyncUtils;
import cloudsync.SheetsDriveProvider;
import cloudsync.SpreadsheetCallable;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * Item click listener to forward the click to the activity, preference, view or popup
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener
{
	/**
	 * Object to notify: activity, preference, view or popup
	 */
	public final Object target;

	/**
	 * @param kind
	 * @param target
	 */
	public ItemClickDispatcher(final int kind, final Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	/**
	 * kind of target
	 */
	public final int kind;

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@SuppressWarnings("boxing")
	@Override
	public final void onItemClick(final AdapterView<?> parent, View view, int position, final long id)
	{
		// The kind chosen at construction decides how target is cast; a kind that does not match
		// the target type throws ClassCastException here.
		switch (this.kind)
		{
			// Kind 0: the custom package view is shown only for position 0; 0 and 8 are
			// View.VISIBLE and View.GONE.
			case 0:
				((EditAppPreference) this.target).customPackageView.setVisibility(position == 0 ? 0 : 8);
				return;

			case 1:
				final SheetSelectorActivity activity2 = (SheetSelectorActivity) this.target;

				// prepare result
				final Intent intentOk = new Intent();

				// get sheet and properties
				final Sheet sheet2 = (Sheet) activity2.sheetsList.getItemAtPosition(position);
				final SheetProperties props = sheet2.getProperties();

				// fill result
				intentOk.putExtra("SPREADSHEET_ID", activity2.spreadsheetId);
				// Locale and time zone come from the loaded spreadsheet in the view model, which
				// must be set before a sheet can be picked.
				intentOk.putExtra("SPREADSHEET_TITLE", activity2.spreadsheetTitle);
				intentOk.putExtra("SPREADSHEET_INFO_LOCALE", activity2.viewModel.spreadsheet.getProperties().getLocale());
				intentOk.putExtra("SPREADSHEET_INFO_TIMEZONE", activity2.viewModel.spreadsheet.getProperties().getTimeZone());
				intentOk.putExtra("SHEET_ID", props.getSheetId());
				intentOk.putExtra("SHEET_TITLE", props.getTitle());

				// send result
				activity2.setResult(Activity.RESULT_OK, intentOk);
				// The result is set before finish() so the calling activity receives the chosen
				// sheet.
				activity2.finish();
				return;

			case 2:
				final SpreadsheetSelectorActivity activity = (SpreadsheetSelectorActivity) this.target;

				// get item
				final File item = (File) activity.listView.getItemAtPosition(position);

				// With selectSheet a second selector picks the sheet; otherwise the spreadsheet
				// itself is loaded and returned.
				if (activity.viewModel.enabled)
				{
					// Clicks are ignored until sign-in has reached READY.
					if (activity.getState() != SheetsLoadState.READY)
						break;

					// prepare intent to call selector
					final Intent intent = new Intent(activity, SheetSelectorActivity.class);

					// put file-ID and title into result
					intent.putExtra("SPREADSHEET_ID", item.getId());
					intent.putExtra("SPREADSHEET_TITLE", item.getName());

					// launch selector
					activity.activityLauncher.launch(intent);
				}
				else if (activity.getState() == SheetsLoadState.READY)
				{
					// FINISHING is set before the load starts, so a second click fails the READY
					// check and cannot start another load.
					activity.setState(SheetsLoadState.FINISHING);
					final SheetsDriveProvider sheetServiceProvider = activity.app.provider;

					// The load is limited to 10000 ms; its result goes to a TaskDispatcher with
					// code 22.
					final String fileId = item.getId();

					// get spreadsheet
					final SpreadsheetCallable callable = new SpreadsheetCallable(sheetServiceProvider, fileId, 0);

					// submit task with timeout
					AsyncUtils.submitWithTimeout(10000L, sheetServiceProvider.executor.submit(callable), new TaskDispatcher(activity,
							item, 22, false));
				}

				break;

			case 3:
				// Kind 3 serves the dropdown popup of a MaterialAutoCompleteTextView, which anchors it.
				final ListPopupWindow popup3 = (ListPopupWindow) this.target;
				final MaterialAutoCompleteTextView field = (MaterialAutoCompleteTextView) popup3.getAnchorView();

				// get item
				Object item3;
				// A negative position means no list row was given, so the popup's selected item is
				// used, or null when the popup is hidden.
				if (position < 0)
				{
					final ListPopupWindow drop = popup3;
					item3 = drop.isShowing() ? drop.getListView().getSelectedItem() : null;
				}
				else
				{
					item3 = field.getAdapter().getItem(position);
				}

				// set item into the field
				item3 = ((android.widget.Filterable) field.getAdapter()).getFilter().convertResultToString(item3);
				// Passing false suppresses filtering when the chosen text is put into the field.
				field.setText((CharSequence) item3, false);

				final AdapterView.OnItemClickListener clickListener = field.getOnItemClickListener();
				if (clickListener != null)
				{
					long id2;
					// Without a view or row, the popup's selection is reported; with the popup
					// hidden that is position -1 and id Long.MIN_VALUE.
					if ((view == null) || (position < 0))
					{
						// take the selection from the popup
						final ListPopupWindow drop = popup3;
						final boolean playAware = drop.isShowing();

						view = playAware ? drop.getListView().getSelectedView() : null;
						position = !drop.isShowing() ? -1 : drop.getListView().getSelectedItemPosition();
						id2 = !drop.isShowing() ? Long.MIN_VALUE : drop.getListView().getSelectedItemId();
					}
					else
					{
						// keep previous values
						final long nothing = id;
						id2 = nothing;
					}

					// send message
					clickListener.onItemClick(popup3.getListView(), view, position, id2);
				}

				// hide popup
				popup3.dismiss();

				return;

			case 4:
				// Kind 4 serves a spinner's dropdown popup, which is anchored to the spinner.
				final ListPopupWindow popup4 = (ListPopupWindow) this.target;

				// select item
				final AdapterView<?> parent2 = (AdapterView<?>) popup4.getAnchorView();
				parent2.setSelection(position);
				if (parent2.getOnItemClickListener() != null)
				{
					// The click is replayed only when the spinner has an item click listener; the
					// id comes from the popup's adapter.
					parent2.performItemClick(view, position, parent2.getAdapter().getItemId(position));
				}

				// hide popup
				popup4.dismiss();

				return;

			case 5:
				final SearchView searchView = (SearchView) this.target;

				// forward the item click
				// SearchView handles a suggestion click in the listener it set on its query field.
				((android.widget.AutoCompleteTextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text))
						.getOnItemClickListener().onItemClick(parent, view, position, id);

				// finished
				return;

			case 6:
				// Kind 6: the index is stored first because the positive-button handler reads
				// selectedIndex.
				final BluetoothDevicePreference devicePreference = (BluetoothDevicePreference) this.target;

				// store selection until the dialog button is clicked
				devicePreference.selectedIndex = position;

				// get the dialog object
				final Dialog dialog = (AlertDialog) devicePreference.getDialog();

				// handle as if the positive button was clicked
				devicePreference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

				// dismiss the dialog
				dialog.dismiss();

				return;

			default:
				// Every kind above 6 lands here.
				final InputFormsActivity activity6 = (InputFormsActivity) this.target;

				// only rows of view type 0 are selectable
				if (activity6.listAdapter.getItemViewType(position) == 0)
				{
					activity6.selectForm(position, true, false);

					// The activity stays open when warnIfNoFields returns true.
					if (!activity6.warnIfNoFields())
						activity6.finish();
				}
		}
	}
}
