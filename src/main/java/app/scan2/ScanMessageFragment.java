package app.scan2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.cf.PageFragment;
import app.logging.Logger;
import app.util.ExtraKeyBuilder;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.ConnectionsActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.util.concurrent.TimeUnit;

import scanresponse.ActionLink;
import scanresponse.CustomResponse;
import scanresponse.ResponseMessage;
import scanresponse.ResponseView;
import scanresponse.TimingInfo;

//////////////////////////////////////////////////////////////////////////////
/**
 * Fragment showing a response message in a WebView, with optional timing details.
 * The close button is enabled after a countdown.
 */
public class ScanMessageFragment extends PageFragment implements View.OnClickListener {

  // +++ Keys +++
  public static final Logger  LOGGER = ScanViewActivity.logger;
  /**
   * The parcelable ResponseMessage to display. onViewCreated needs it, because it calls buildHtml
   * on the stored
   * response without a null check.
   */
  public static final String  ARG_INFO_MESSAGE = ExtraKeyBuilder.buildKey(ScanMessageFragment.class, "INFO_MESSAGE");
  /**
   * Read with a default of false. It selects which state flags onViewCreated sets, and so whether
   * onResume runs its
   * countdowns.
   */
  public static final String  ARG_AUTO_CLOSE   = ExtraKeyBuilder.buildKey(ScanMessageFragment.class, "ARG_AUTO_CLOSE");


  // +++ Members +++
  public AppConfiguration   settings        = null;
  /**
   * Taken from the host activity in onViewCreated. updateViews does nothing but log while it is
   * still null.
   */
  public ResponseView       state           = null;
  public WebView            messageWebView  = null;
  public Button             closeButton     = null;
  public Button             infoButton      = null;
  public View               detailsLayout   = null;
  public TextView           scanTimeView    = null;
  public TextView           sendTimeView    = null;
  public TextView           receiveTimeView = null;
  public TextView           scanSendDiffView    = null;
  public TextView           sendReceiveDiffView = null;
  /**
   * Both timers are replaced on every onResume call and cancelled in onPause.
   */
  public CountdownTimer     scanTimer         = null;
  public CountdownTimer     closeTimer        = null;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs the superclass step first, then caches the configuration singleton that
    // onViewCreated and updateViews read.
    super.onCreate(savedInstanceState);

    // +++ Members +++
    this.settings = AppConfiguration.getInstance();
  }


  // +++ Fragment +++
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Building the layout.
    return inflater.inflate(R.layout.fragment_scan_view__message, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Initializing the view.

    this.state = ((StateProvider) getActivity()).getState();

    // +++ Getting arguments and preparing views +++
    if (getArguments() != null) {
      // A missing argument leaves the response null. That null later reaches buildHtml, so this
      // argument must be present.
      ResponseMessage extras = getArguments().getParcelable(ARG_INFO_MESSAGE);
      this.state.showResponse(extras);

      // setEnabled stores the flag that isVisible returns, and setVisible stores the flag that
      // isBusy returns. When true, the onResume countdowns run and the close button starts
      // disabled.
      // When false, onResume skips them and closing is allowed at once.
      boolean autoClose = getArguments().getBoolean(ARG_AUTO_CLOSE, false);
      this.state.setEnabled(autoClose);
      this.state.setVisible(!autoClose);
    }

    // +++ Content view +++
    View contentView = view;

    this.messageWebView = contentView.findViewById(R.id.fragment_scan_view__message_wvDeviceMessage);
    this.messageWebView.setBackgroundColor(Color.BLACK);
    WebSettings viewSettings = this.messageWebView.getSettings();
    viewSettings.setJavaScriptEnabled(true);
    this.messageWebView.setWebViewClient(new UrlLoadingClient(this));

    this.closeButton = contentView.findViewById(R.id.fragment_scan_view__message_btClose);
    this.closeButton.setOnClickListener(this);
    this.infoButton = contentView.findViewById(R.id.fragment_scan_view__message_btInfo);
    // The default branch falls through into OFFICE unless the response is a CustomResponse, so
    // OFFICE must stay directly below default. Only custom responses outside OFFICE mode get a
    // working info button; in every other case it is hidden.
    switch (this.settings.getCurrentAppMode()) {
      default:
        if (this.state.getResponse() instanceof CustomResponse) {
          this.infoButton.setOnClickListener(this);
          break;
        }
        // Fall through -->
      case OFFICE:
        this.infoButton.setVisibility(View.GONE);
        break;
    }

    // +++ Details views +++
    this.detailsLayout   = contentView.findViewById(R.id.fragment_scan_view__message_layoutDetails);
    this.scanTimeView    = contentView.findViewById(R.id.fragment_scan_view__message_tvScanTime);
    this.sendTimeView    = contentView.findViewById(R.id.fragment_scan_view__message_tvSendTime);
    this.scanSendDiffView    = contentView.findViewById(R.id.fragment_scan_view__message_tvDiff_Scan_Send);
    this.receiveTimeView = contentView.findViewById(R.id.fragment_scan_view__message_tvReceiveTime);
    this.sendReceiveDiffView = contentView.findViewById(R.id.fragment_scan_view__message_tvDiff_Send_Receive);

    // +++ Keep the message above the other views +++
    WebView webView = this.messageWebView;
    // The message and close button are raised above the sibling views so nothing drawn over them
    // hides them.
    webView.setTranslationZ(100f);
    this.closeButton.setTranslationZ(100f);

    // +++ Update the content and the views +++
    if (this.messageWebView != null) {
      // + content +
      Context context = this.settings.prefs.context;
      // If buildHtml returns null, the WebView is left without content.
      String content = this.state.getResponse().buildHtml(context);
      if (content != null) {
        this.messageWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        LOGGER.info("+++++++++++++++ updateWidgetContent: %s", content);
      }

      // + details +
      ResponseMessage response = this.state.getResponse();
      // Only a CustomResponse carries TimingInfo. For any other response the detail texts keep
      // their layout values.
      if (response instanceof CustomResponse) {
        TimingInfo timing = ((CustomResponse) response).timing;
        // A timestamp at or below zero shows the no-value text instead of a time.
        this.scanTimeView.setText(
            this.formatTime(timing.firstMillis, getString(R.string.fragment_scan_view__message_tvScanTime_text)));
        this.sendTimeView.setText(
            this.formatTime(timing.lastMillis, getString(R.string.fragment_scan_view__message_tvSendTime_text)));
        this.receiveTimeView.setText(
            this.formatTime(timing.elapsedMillis, getString(R.string.fragment_scan_view__message_tvReceiveTime_text)));
        // Scan to send is measured from firstMillis to lastMillis, and send to receive from
        // lastMillis to elapsedMillis.
        this.scanSendDiffView.setText(
            formatDiff(getString(R.string.fragment_scan_view__message_tvDiff_Scan_Send_text), timing.firstMillis, timing.lastMillis));
        this.sendReceiveDiffView.setText(
            formatDiff(getString(R.string.fragment_scan_view__message_tvDiff_Send_Receive_text), timing.lastMillis, timing.elapsedMillis));
      }

      // + update views +
      this.updateViews();

      this.messageWebView.setTranslationZ(100f);
      this.closeButton.setTranslationZ(100f);
    }

  }

  // +++ Handlers +++
  @Override
  public void onPause() {
    super.onPause();

    // Cancel both countdowns so neither fires after this call; onResume creates fresh ones.
    if (this.scanTimer != null)
      this.scanTimer.cancel();
    if (this.closeTimer != null)
      this.closeTimer.cancel();
  }
  @Override
  public void onResume() {
    super.onResume();

    // isVisible returns the flag set through setEnabled in onViewCreated, which is the auto-close
    // argument.
    if (true == this.state.isVisible()) {
      // (1) ----------------------------------------------------------------------------
      if (this.scanTimer != null)
        this.scanTimer.cancel();

      ResponseMessage response = this.state.getResponse();
      String rawText = response instanceof CustomResponse ? ((CustomResponse) response).rawText : null;
      final long millis;
      // Without response text the history timeout applies. Otherwise the display time is used,
      // raised to at least the no-close period. Example: show 5 s with no-close 10 s gives 10000
      // ms. A show time of 0 disables this timer whatever the no-close period is.
      if (TextUtils.isEmpty(rawText)) {
        // No response text: use the history timeout.
        millis = this.settings.prefs.getInteger(R.integer.bluescanner_preferences_HISTORY_RESPONSE_NOT_AFTER_S,
            ScannerPreferences.HISTORY_RESPONSE_NOT_AFTER_S).intValue() * 1000;
      } else {
        long timeout = this.settings.prefs.getInteger(R.integer.bluescanner_preferences_SHOW_RESPONSE_FOR_S,
            ScannerPreferences.SHOW_RESPONSE_FOR_S).intValue() * 1000;
        if (timeout == 0) {
          millis = 0;
        } else {
          millis = Math.max(timeout, this.settings.prefs.getInteger(R.integer.bluescanner_preferences_DISALLOW_CLOSE_FOR_S,
              ScannerPreferences.DISALLOW_CLOSE_FOR_S).intValue() * 1000);
        }
      }

      if (millis > 0) {
        // The last argument tells the two timers apart: 0 for this one, 1 for closeTimer.
        this.scanTimer = new CountdownTimer(this, millis, millis, 0);
      } else {
        this.scanTimer = null;
      }

      if (this.scanTimer != null) {
        this.scanTimer.start();
      }
    }

    if (true == this.state.isVisible()) {
      // (2) ----------------------------------------------------------------------------
      if (this.closeTimer != null)
        this.closeTimer.cancel();

      // + start countdown until the user is allowed to close this message +
      final long millis = this.settings.prefs.getInteger(R.integer.bluescanner_preferences_DISALLOW_CLOSE_FOR_S,
          ScannerPreferences.DISALLOW_CLOSE_FOR_S).intValue() * 1000;
      // A no-close period of zero or less allows closing immediately. setVisible(true) sets the
      // flag that isBusy reports, and the close button follows it.
      if (millis > 0) {
        this.closeTimer = new CountdownTimer(this, millis, millis, 1);
      } else {
        this.closeTimer = null;
        this.state.setVisible(true);
      }

      if (this.closeTimer != null) {
        this.closeTimer.start();
      }
    }

    // Refresh once after both blocks so the buttons reflect the flags set above.
    this.updateViews();
  }

  @Override
  // View.OnClickListener.
  public void onClick(View view) {
    if (view == this.closeButton) {
      ComponentActivity activity = getActivity();
      if (activity != null) {
        activity.onBackPressed();
      }
    } else if (view == this.infoButton) {
      // Toggles the flag that isReady returns, which shows or hides the details layout.
      this.state.setBusy(!this.state.isReady());
    }
    this.updateViews();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
  }


  // +++ Static Methods +++
  public static boolean handleAppLink(ScanMessageFragment fragment, Uri link) {
    ActionLink tempLinkType = null;
    FragmentActivity activity = fragment.getActivity();

    if (activity != null && link != null) {
      if (TextUtils.equals(link.getScheme(), "app")) {
        try {
          // valueOf is case-sensitive. An unknown host is treated like a foreign link.
          tempLinkType = ActionLink.valueOf(link.getHost());
        } catch (IllegalArgumentException e) {
          tempLinkType = null;
        }
      }

      final ActionLink linkType = tempLinkType;
      if (linkType != null) {
        // Both of these actions leave the message, so the state is marked done first.
        if (linkType == ActionLink.HISTORY_SETTINGS || linkType == ActionLink.CONNECT) {
          fragment.state.clear();
        }

        Intent intent;
        switch (linkType) {
          case HISTORY_SETTINGS:
            intent = new Intent(activity, PreferencesActivity_History.class);
            activity.startActivity(intent);
            return true;
          case CONNECT:
            ConnectionsActivity.start(activity);
            return true;
          case VIDEO:
            // The application object must be a TApplicationBase.
            ExtraKeyBuilder.openUrl(activity, ((TApplicationBase) activity.getApplicationContext()).getPairingVideoUrl());
            return true;
          case SERVER_STATUS:
            // Open a Web-Page showing the public status of the server.
            String link_serverStatus = activity.getString(R.string.bluescanner_preferences_serverStatus_url);
            ExtraKeyBuilder.openUrl(activity, link_serverStatus);
            return true;
          default:
            // Just ignore.
            return true;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }


  /**
   * Shows max minus min using only the units from the first non-zero one down. Example: 3723456 ms
   * gives "1h 02min 03sec 456ms", and 65007 ms gives "01min 05sec 007ms". A start time or
   * difference of zero or less gives the no-value text.
   */
  public final String formatDiff(String title, long min, long max) {
    long diff = max - min;
    if ((min <= 0) || (diff <= 0))
      return title + ": " + getString(R.string.fragment_scan_view__message_details_no_value_text);

    long hours = TimeUnit.MILLISECONDS.toHours(diff);
    // Each unit is what remains after removing the next larger unit.
    long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS. toMinutes(TimeUnit.MILLISECONDS.toHours(diff));
    long seconds = TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff));
    long millis = TimeUnit.MILLISECONDS.toMillis(diff) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(diff));
    if (hours > 0)
      return String.format(title + ": %dh %02dmin %02dsec %03dms", hours, minutes, seconds, millis);
    if (minutes > 0)
      return String.format(title + ": %02dmin %02dsec %03dms", minutes, seconds, millis);
    if (seconds > 0)
      return String.format(title + ": %02dsec %03dms", seconds, millis);
    if (millis > 0)
      return String.format(title + ": %03dms", millis);

    return title + ": " + getString(R.string.fragment_scan_view__message_details_no_value_text);
  }

  public final String formatTime(long value, String title) {
    if (value > 0) {
      // Formats the epoch milliseconds as a time of day in the default time zone. %1$ reuses the
      // single argument for every field.
      return String.format(title + ": %1$tH:%1$tM:%1$tS.%1$tL", value);
    } else {
      return title + ": " + getString(R.string.fragment_scan_view__message_details_no_value_text);
    }
  }

  /**
   * Needs the views bound in onViewCreated. The info rule matches the switch there. Details show
   * only while
   * isReady is true, and the close button follows isBusy, which returns the flag written by
   * setVisible.
   */
  public final void updateViews() {
    if (this.state != null) {
      // Details are only available for custom responses outside the office mode.
      boolean infoAllowed = false;
      switch (this.settings.getCurrentAppMode()) {
        default:
          if (this.state.getResponse() instanceof CustomResponse) {
            infoAllowed = true;
            break;
          }
          // Fall through -->
        case OFFICE:
          infoAllowed = false;
          break;
      }

      boolean detailsVisible = infoAllowed && this.state.isReady();
      boolean closeAllowed = this.state.isBusy();

      this.infoButton.setEnabled(infoAllowed);
      this.detailsLayout.setVisibility(detailsVisible ? View.VISIBLE : View.GONE);

      this.closeButton.setEnabled(closeAllowed);

    } else {
      LOGGER.fine("ScanViewFragment_Message: Listener not initialized!");
    }
  }

}
