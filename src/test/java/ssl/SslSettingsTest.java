/*
 * Checks SslSettings.matches against copies made by the copy constructor. An unchanged copy
 * matches, while a changed password, enabled flag or keystore path does not, and null never does.
 * A null keystore path matches only another null, in either direction.
 */
package ssl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SslSettingsTest {

  @Test
  public void copyMatchesAndEachChangedValueBreaksTheMatch() {
    final SslSettings settings = new SslSettings();
    assertTrue(settings.matches(new SslSettings(settings)));

    final SslSettings changed = new SslSettings(settings);
    changed.keyStorePassword = "secret";
    assertFalse(settings.matches(changed));

    changed.keyStorePassword = settings.keyStorePassword;
    changed.enabled = true;
    assertFalse(settings.matches(changed));
    assertFalse(settings.matches(null));
  }

  @Test
  public void missingValuesOnBothSidesMatch() {
    final SslSettings settings = new SslSettings();
    settings.keystoreFile = null;
    final SslSettings other = new SslSettings(settings);
    assertTrue(settings.matches(other));
    other.keystoreFile = "/sdcard/keystore.bks";
    assertFalse(settings.matches(other));
    assertFalse(other.matches(settings));
  }
}
