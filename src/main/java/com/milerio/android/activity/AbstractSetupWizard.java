package com.milerio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.scan.datawedge.IconLoader;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

/**
 * Each wizard step is a new instance of the same activity class. The step number travels in the
 * "step" intent extra and defaults to 0.
 */
public abstract class AbstractSetupWizard extends Activity implements View.OnClickListener {

    // ---------------- inner classes -----------------------------------------

    public class MyButton extends AppCompatButton implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // not used as a click handler
            throw null;
        }

        protected MyButton() {
            super(null);
        }
    }

    // ---------------- attributes --------------------------------------------

    /** The step number (starting at 0). */
    public int step;

    /** Back Button */
    public Button backButton;

    /** Next Button */
    public Button nextButton;

    /** Finish Button */
    public Button finishButton;

    /** isLastStep */
    public boolean isLastStep;

    // ---------------- abstract methods --------------------------------------

    /**
     * Returns {@code true}, if this step is the last setup wizard step.
     *
     * @return {@code true}, if this step is the last setup wizard step
     */
    public abstract Boolean isFinalStep();

    /**
     * Returns the icon resource id.
     *
     * @return The icon resource id.
     */
    public abstract int getIconResId();

    // ---------------- イベント処理 --------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトcommons_setup_wizard.xmlをセット
        setContentView(R.layout.commons_setup_wizard);

        final TApplication application = (TApplication) super.getApplication();

        // レイアウトcommons_setup_wizard.xmlのアイコンを表示
        final ImageView appIcon = (ImageView) findViewById(R.id.commons_setup_wizard_application_icon);
        appIcon.setBackground(IconLoader.load(this, getIconResId()));

        // read the step number
        step = getIntent().getIntExtra("step", 0);

        // レイアウトcommons_setup_wizard.xmlのアプリケーションタイトルを表示
        ((TextView) findViewById(R.id.commons_setup_wizard_application_name)).setText(application.getAppName());

        // find the title view
        final TextView infoText = (TextView) findViewById(R.id.commons_setup_wizard_title);

        // find the content container
        final LinearLayout innerHolder = (LinearLayout) findViewById(R.id.commons_setup_wizard_content);

        // Page Button
        isLastStep = isFinalStep();
        backButton = (Button) findViewById(R.id.commons_setup_wizard_back);
        backButton.setOnClickListener(this);
        // INVISIBLE hides the back button on the first step but keeps its space, so the layout
        // does not shift between steps.
        if (step == 0) backButton.setVisibility(View.INVISIBLE);
        // One view acts as either "next" or "finish". Exactly one of nextButton and finishButton
        // is non-null, which lets onClick tell them apart by identity.
        if (isLastStep) {
            nextButton = null;
            finishButton = (Button) findViewById(R.id.commons_setup_wizard_next);
            finishButton.setText(R.string.commons_setup_wizard_end);
            finishButton.setOnClickListener(this);

        } else {
            nextButton = (Button) findViewById(R.id.commons_setup_wizard_next);
            nextButton.setText(R.string.commons_setup_wizard_next);
            nextButton.setOnClickListener(this);

            finishButton = null;
        }
    }

    /**
     * This method is called if the user pressed a button.
     *
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(final View v) {

        if (v == backButton) {
            // Finish the current activity and execute previous step
            final Intent intent = new Intent(this, this.getClass());
            // The step is clamped at 0, so back never yields a negative step.
            int prevStep = step > 0 ? step - 1 : 0;
            intent.putExtra("step", prevStep);
            // The new step is started before this one finishes, so each step replaces the previous
            // one.
            startActivity(intent);
            finish();

        } else if (v == nextButton) {
            // Finish the current activity and execute next step
            final Intent intent = new Intent(this, this.getClass());
            int nextStep = step + 1;
            intent.putExtra("step", nextStep);
            startActivity(intent);
            finish();

        } else if (v == finishButton) {
            // Otherwise, finish the current activity
            finish();
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back on any step after the first goes to the previous step. Only the first key
        // event counts (repeat 0), so holding the key does not skip several steps. On step 0 the
        // default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && step > 0) {
            onClick(backButton);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
