/*
 * Wizard page for a custom target whose layout shows a contact text view; tapping it opens an
 * email compose screen with a prepared subject and body. Both lifecycle callbacks only log when
 * the host listener inherited from WizardFragmentBase is null, and then carry on building the
 * page.
 */
package app.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.logging.Logger;
import app.util.ExtraKeyBuilder;

public class WizardCustomTargetFragment extends WizardFragmentBase implements View.OnClickListener {
    public static final Logger LOGGER = WizardActivity.LOG;
    public TextView contactView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if ((WizardFragmentHost) listener == null) {
            LOGGER.fine("WizardFragment_LoginMethod_Custom: Listener not initialized!");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard__target_custom, container, false);

        contactView = rootView.findViewById(R.id.fragment_wizard__target__custom_tvContact);
        contactView.setOnClickListener(this);

        if ((WizardFragmentHost) listener == null) {
            LOGGER.fine("WizardFragment_LoginMethod_Custom: Listener not initialized!");
        }

        return rootView;
    }

    @Override
    public final void onClick(final View view) {
        if (view == contactView) {
            // The URL resource is a format string that takes the subject and body templates as its
            // two arguments. The result goes to ExtraKeyBuilder.composeEmail along with the
            // hosting activity.
            String uri = getString(R.string.fragment_wizard__target__custom_tvContact_url,
                    getString(R.string.fragment_wizard__target__custom_emailSubject_template),
                    getString(R.string.fragment_wizard__target__custom_emailBody_template));
            ExtraKeyBuilder.composeEmail(getActivity(), uri);
        }
    }
}
