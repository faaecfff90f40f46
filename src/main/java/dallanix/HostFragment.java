/*
 * Shows a page for picking the connection host, either one of the predefined entries or a custom
 * name and port, and writes the choice into a new session configuration when OK is pressed. Every
 * handler reads and writes the HostSettings held by the HostActivity listener, then calls
 * updateFields or updateState to redraw the widgets from it. onCreateView must bind the widgets
 * before onActivityCreated attaches the adapter and fills them. The spinner's tag holds the last
 * accepted position, so onItemSelected can ignore repeated events and revert a refused choice.
 */
package dallanix;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.adapters.HostAdapter;
import app.config.AppConfiguration;
import app.connection.HistoryEnvironment;
import app.dialog.DialogClickListener;
import app.license2.BillingManager;
import app.listeners.EditTextWatcher;
import app.listeners.TextChangeListener;
import app.logging.Logger;
import app.cf.PageFragment;
import app.prefs.PreferenceStore;
import app.scan4.Dispatcher;
import session.HostConfig;
import app.util.EnumResolver;
import app.util.HtmlFormatter;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.host.HostActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <p>
 * Page displaying the controls to select the Host connection.
 * </p>
 * 
 */
public class HostFragment extends PageFragment implements View.OnClickListener, TextChangeListener,
        AdapterView.OnItemSelectedListener
{
    /**
     * Shares the HostActivity logger; it is only written to when updateState finds no listener.
     */
    public final static Logger LOG = HostActivity.logger;

    /**
     * Created in onActivityCreated and given the state's Dispatcher, so selectHostType looks up
     * positions in the same list the spinner shows.
     */
    public HostAdapter mHostAdapter;

    /**
     * Its tag stores an Integer position, written by selectHostType and onItemSelected and read
     * back in onItemSelected.
     */
    public Spinner mHostSpinner;
    public TextView mHostNameLabel;
    /**
     * Each edit has an EditTextWatcher that forwards its text to onEditTextChanged, which stores
     * it in the shared state.
     */
    public EditText mHostNameEdit;
    public TextView mPortLabel;
    public EditText mPortEdit;
    public Button mOkButton;
    public Button mCancelButton;
    /**
     * Shows state.errorMessage and is hidden by updateState whenever that message is empty.
     */
    public TextView mErrorLabel;

    public HostFragment()
    {
        // Obtains the configuration singleton without keeping the returned instance.
        AppConfiguration.getInstance();
    }

    /*
     * (non-Javadoc)
     * @see
     * androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // listener must be the HostActivity. The adapter lists the state's host types, which
        // fixes the spinner positions (DEFAULT 0, EUROPE 1, CUSTOM 2).
        mHostAdapter = new HostAdapter(getActivity());
        // Casts the listener without a null check, unlike the other handlers, so it must already
        // be a HostActivity here.
        HostSettings state = ((HostActivity) (HostListener) listener).hostState;
        mHostAdapter.dispatcher = state.m_Hosts;
        mHostAdapter.notifyDataSetChanged();

        // The adapter is set before the selection listener so that setting it does not reach
        // onItemSelected.
        mHostSpinner.setAdapter(mHostAdapter);
        mHostSpinner.setOnItemSelectedListener(this);

        // Selects the stored host type in the spinner and fills the custom fields from the state.
        updateFields();
    }

    /*
     * (non-Javadoc)
     * @see
     * androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_host, container, false);

        TextView titleView = view.findViewById(R.id.fragment_host_tvDescription);
        Context context = view.getContext();
        String strDescription = context.getString(R.string.fragment_host_tvDescription_text);
        // The description resource contains markup, so it is formatted as HTML before it is shown.
        CharSequence descriptionHtml = HtmlFormatter.format(strDescription);
        titleView.setText(descriptionHtml);

        mHostSpinner = view.findViewById(R.id.fragment_host_spinHost);

        mHostNameLabel = view.findViewById(R.id.fragment_host_tvHostName);
        mHostNameEdit = view.findViewById(R.id.fragment_host_edHostName);
        mHostNameEdit.addTextChangedListener(new EditTextWatcher(mHostNameEdit, this));

        mPortLabel = view.findViewById(R.id.fragment_host_tvPort);
        mPortEdit = view.findViewById(R.id.fragment_host_edPort);
        mPortEdit.addTextChangedListener(new EditTextWatcher(mPortEdit, this));

        mOkButton = view.findViewById(R.id.fragment_host_btOk);
        mOkButton.setOnClickListener(this);
        mCancelButton = view.findViewById(R.id.fragment_host_btCancel);
        mCancelButton.setOnClickListener(this);

        mErrorLabel = view.findViewById(R.id.fragment_host_tvError);

        return view;
    }

    /*
     * (non-Javadoc)
     * @see app.listeners.TextChangeListener#onEditTextChanged(android.widget.
     * EditText, android.text.Editable)
     */
    @Override
    public final void onEditTextChanged(EditText view, Editable text)
    {
        HostListener listener = (HostListener) this.listener;
        if ( listener != null )
        {
            HostActivity hostActivity = (HostActivity) listener;
            HostSettings state = hostActivity.hostState;

            if ( view == mHostNameEdit )
            {
                // Trimmed so that a name made only of spaces counts as empty and keeps OK
                // disabled.
                state.hostName = text.toString().trim();
            }
            else if ( view == mPortEdit )
            {
                // Falls back to 0 for text that cannot be parsed, and updateState treats a port of
                // 0 as missing.
                state.port = EnumResolver.parseInteger(text.toString(), 0);
            }
            else
            {
                // Not one of the edit fields of this page
                return;
            }
        }

        // Runs even without a listener, in which case updateState disables all controls.
        updateState();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View view)
    {
        HostListener listener = (HostListener) this.listener;
        if ( listener != null )
        {
            if ( view == mOkButton )
            {
                HostSettings state = ((HostActivity) listener).hostState;

                // Validate the selected Host
                String strError = null;
                boolean bIsValid;
                // INVALID reaches the default branch, so OK is refused until a real type is
                // selected. Example: CUSTOM with host "a.b" and port 70000 fails the range check
                // and sets the invalid-port message.
                switch ( state.hostType )
                {
                    case CUSTOM:
                        if ( TextUtils.isEmpty(state.hostName) )
                        {
                            strError = state.m_hostActivity.getString(R.string.fragment_host_error_invalid_host);
                            bIsValid = false;
                        }
                        else if ( state.port >= 1 && state.port <= 65535 )
                        {
                            bIsValid = true;
                        }
                        else
                        {
                            strError = state.m_hostActivity.getString(R.string.fragment_host_error_invalid_port);
                            bIsValid = false;
                        }
                        break;

                    case EUROPE:
                    case DEFAULT:
                        // Valid Host type predefined.
                        bIsValid = true;
                        break;

                    default:
                        strError = "Internal Error: Invalid host type";
                        bIsValid = false;
                        break;
                }
                // Stored even when null, so a successful check clears an error left from an
                // earlier try.
                state.errorMessage = strError;

                if ( bIsValid )
                {
                    // Update the application preferences with the new settings
                    AppConfiguration config = state.m_config;
                    // The host and port below are written into this new session configuration.
                    HostConfig hostConfig = config.createSession();
                    HostType hostType = state.hostType;
                    switch ( hostType )
                    {
                        case CUSTOM:
                        {
                            String sHostName = AppConfiguration.normalizeUrl(state.hostName);
                            PreferenceStore preferences = config.prefs;
                            // If the normalized name equals the default host resource, ignoring
                            // case, or both are null, the resource's exact text is stored instead
                            // of what the user typed.
                            String sHostDefault = preferences.context.getString(R.string.bluescanner_preferences_HOST_NAME);
                            if ( (sHostName == null && sHostDefault == null) ||
                                    (sHostName != null && sHostName.equalsIgnoreCase(sHostDefault)) )
                            {
                                sHostName = preferences.context.getString(R.string.bluescanner_preferences_HOST_NAME);
                            }

                            hostConfig.setHostName(sHostName);
                            hostConfig.setPort(state.port);
                            break;
                        }

                        // INVALID never passes the check above, so this branch writes nothing.
                        case INVALID:
                            break;

                        default:
                            // DEFAULT and EUROPE use the fixed name and port of their enum
                            // entries, port 443 for both.
                            hostConfig.setHostName(hostType.getHostName());
                            hostConfig.setPort(hostType.getPort());
                            break;
                    }

                    HistoryEnvironment history = HistoryEnvironment.getInstance();
                    // The history is flushed before the page closes.
                    history.flush();

                    ((PageFragmentActivity) listener).finish();
                }
                else
                {
                    // Validation failed, so the page stays open and updateState shows the stored
                    // error.
                    updateState();
                }
            }
            else if ( view == mCancelButton )
            {
                ((PageFragmentActivity) listener).finish();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.
     * widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Get Host settings
        int currentPosition = (Integer) mHostSpinner.getTag();
        // Skips events for the position already accepted, such as the event caused by
        // selectHostType setting the tag and then the selection.
        if ( currentPosition != position )
        {
            HostActivity hostActivity = (HostActivity) (HostListener) listener;
            HostSettings state = hostActivity.hostState;

            HostType hostType = (HostType) mHostAdapter.getItem(position);
            // Predefined types are accepted without checks and take their built-in name and port.
            if ( hostType != null && hostType != HostType.CUSTOM )
            {
                state.setHost(hostType, hostType.getHostName(), hostType.getPort());
                mHostSpinner.setTag(position);
            }
            else if ( hostType != null
                    && BillingManager.instance.getLicenseInfo().productiveVersion.isPurchased() )
            {
                // Custom must only be enabled when "Productive version"
                // purchased
                int port = EnumResolver.parseInteger(mPortEdit.getText()
                        .toString(), 0);
                state.setHost(hostType, mHostNameEdit.getText()
                        .toString(), port);
                mHostSpinner.setTag(position);
            }
            else
            {
                // Revert selection
                selectHostType(state.hostType);

                // Display message
                final FragmentActivity activityFragment = getActivity();
                // getActivity returns null when the fragment is detached, and then no dialog is
                // shown.
                if ( activityFragment != null )
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activityFragment);

                    dialog.setTitle(getString(R.string.bluescanner_purchase_utilities_productive_only));
                    dialog.setMessage(getString(R.string.bluescanner_purchase_utilities_productive_only_description));
                    dialog.setPositiveButton(R.string.bluescanner_purchase_utilities_productive_only_button_buy,
                            new DialogClickListener(1, activityFragment));
                    dialog.setNegativeButton(android.R.string.cancel,
                            null);
                    dialog.setOnCancelListener(null);

                    dialog.show();
                }
            }

            // Redraws the fields for the type now held in the state, which is the old type after a
            // revert.
            updateFields();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(
     * android.widget.AdapterView)
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
        // With both name and port empty, setHost falls back to INVALID's null name and port 0; OK
        // then reports an internal error until a type is chosen.
        HostActivity hostActivity = (HostActivity) (HostListener) listener;
        hostActivity.hostState
                .setHost(HostType.INVALID, null, 0);

        updateFields();
    }

    /**
     * <p>
     * Select the given <code>HostType</code> in the Host {@link Spinner}
     * control. If the type does not exists it will be ignored.
     * <p>
     * 
     * @param hostType
     *            <code>HostType</code> instance to be set.
     */
    public final void selectHostType(HostType hostType)
    {
        // Stays -1 when the type is not in the list, for example INVALID, and then the spinner is
        // left unchanged.
        int iPos = -1;

        Dispatcher dispatcher = mHostAdapter.dispatcher;
        if ( dispatcher != null )
        {
            // Compares by identity, which is enough for enum constants, and stops at the first
            // match.
            for (int i = 0; i < ((ArrayList<?>) dispatcher.target).size(); ++i)
            {
                Object currentType = ((ArrayList<?>) dispatcher.target).get(i);
                if ( currentType == hostType )
                {
                    iPos = i;
                    break;
                }
            }
        }

        // Also checks the adapter's count, so a position the spinner cannot show is never
        // selected.
        if ( iPos >= 0 && iPos < mHostAdapter.getCount() )
        {
            // The tag is set before setSelection, so the resulting onItemSelected sees a matching
            // position and does nothing.
            mHostSpinner.setTag(iPos);
            mHostSpinner.setSelection(iPos);
        }
    }

    /**
     * <p>
     * Update all the Host controls and labels.
     * </p>
     */
    public final void updateFields()
    {
        HostListener listener = (HostListener) this.listener;
        if ( listener != null )
        {
            HostActivity hostActivity = (HostActivity) listener;
            HostSettings state = hostActivity.hostState;

            // Select the current Host type
            HostType type = state.hostType;
            selectHostType(type);

            // Only CUSTOM refills the edits; for predefined types they keep their text but are
            // hidden by updateState.
            if ( type == HostType.CUSTOM )
            {
                // Initialize edit fields
                mHostNameEdit.setText(state.hostName);
                int port = state.port;
                // A port of 0 means none is set, so the field is left empty rather than showing
                // "0".
                if ( port != 0 )
                {
                    // Locale.US keeps the digits ASCII whatever the device locale is.
                    mPortEdit.setText(String.format(Locale.US, "%d", port));
                }
                else
                {
                    mPortEdit.setText("");
                }
            }
        }

        // Runs even without a listener, so a missing listener still disables the page.
        updateState();
    }

    /**
     * <p>
     * Update the edit fields, labels and buttons based on the current state.
     * </p>
     */
    public final void updateState()
    {
        HostListener listener = (HostListener) this.listener;
        if ( listener != null )
        {
            HostActivity hostActivity = (HostActivity) listener;
            HostSettings state = hostActivity.hostState;

            // Only a custom host needs input, so OK stays enabled for the predefined types.
            boolean bCustomHost = state.hostType == HostType.CUSTOM;
            boolean bButtonEnabled = true;

            if ( bCustomHost )
            {
                // Enables OK once a name and a positive port exist. Example: "a.b" with 70000
                // enables it, but onClick still rejects that port.
                bButtonEnabled = !TextUtils.isEmpty(state.hostName) && state.port > 0;
            }

            // Display error message
            final String strError = state.errorMessage;
            if ( !TextUtils.isEmpty(strError) )
            {
                mErrorLabel.setVisibility(View.VISIBLE);
                mErrorLabel.setText(strError);
            }
            else
            {
                mErrorLabel.setVisibility(View.GONE);
                mErrorLabel.setText("");
            }

            // The name and port controls are shown only for CUSTOM and take up no space otherwise.
            int iVisibility = bCustomHost ? View.VISIBLE : View.GONE;
            mHostNameLabel.setVisibility(iVisibility);
            mHostNameEdit.setVisibility(iVisibility);
            mPortLabel.setVisibility(iVisibility);
            mPortEdit.setVisibility(iVisibility);
            {
                // Focus is taken away from hidden edits so they cannot receive keyboard input.
                mHostNameEdit.setFocusableInTouchMode(bCustomHost);
                mHostNameEdit.setFocusable(bCustomHost);
                mPortEdit.setFocusableInTouchMode(bCustomHost);
                mPortEdit.setFocusable(bCustomHost);
            }

            mOkButton.setEnabled(bButtonEnabled);
        }
        else
        {
            // Warn developer
            mErrorLabel.setText(R.string.fragment_host_error_listener_not_initialized);
            // Without a listener none of the handlers can store anything, so every control is
            // disabled.
            mHostSpinner.setEnabled(false);
            mHostNameEdit.setEnabled(false);
            mPortEdit.setEnabled(false);
            mOkButton.setEnabled(false);
            mCancelButton.setEnabled(false);

            LOG.fine("HostFragment: Listener not initialized!", new Object[0]);
        }
    }
}
