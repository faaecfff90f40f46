/*
 * Checks that the CONNECT link renders as an HTML button whose click sends the page to the
 * app-scheme address for CONNECT.
 */
package scanresponse;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActionLinkTest {


  @Test
  public void linkRendersAsButtonToTheAppScheme() {
    final Context context = RuntimeEnvironment.getApplication();
    // The label is read from the app's string resources, so the expected HTML follows whatever
    // text that resource holds.
    final String label =
        context.getString(R.string.fragment_scan_view__message_wvDeviceMessage_sto_href_text_connect_office);
    assertEquals("<button type=\"button\" onclick=\"window.location.href='app://CONNECT'\">" + label + "</button>",
        ActionLink.CONNECT.toHtml(context));
  }
}
