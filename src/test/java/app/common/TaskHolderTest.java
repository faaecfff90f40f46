/*
 * Covers two kinds of TaskHolder. Kind 22 parses text as an optional prefix and a UUID joined by a
 * colon and prints it back; kind 15 wraps SharedPreferences, routing every write through one
 * shared editor and printing the stored values sorted by key.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TaskHolderTest {

  /**
   * A fixed UUID, so the parsed and printed forms can be compared exactly.
   */
  private static final String ID = "123e4567-e89b-12d3-a456-426614174000";

  @Test
  public void connectionUuidParsesAndPrintsPrefixAndId() {
    TaskHolder withPrefix = new TaskHolder("job:" + ID, 22);
    assertEquals("job", withPrefix.extra);
    assertEquals(UUID.fromString(ID), withPrefix.target);
    // The prefix is printed back before the id, and a bare id prints without a colon.
    assertEquals("job:" + ID, withPrefix.toString());

    TaskHolder bare = new TaskHolder(ID, 22);
    assertNull(bare.extra);
    assertEquals(ID, bare.toString());

    // An id that is no UUID keeps the prefix only; three parts keep nothing.
    TaskHolder broken = new TaskHolder("job:x", 22);
    assertEquals("job", broken.extra);
    assertNull(broken.target);
    TaskHolder tooMany = new TaskHolder("a:b:c", 22);
    assertNull(tooMany.extra);
    assertNull(tooMany.target);
  }

  @Test
  public void preferenceHolderSharesOneEditorAndListsKeysSorted() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = context.getSharedPreferences("taskholder", Context.MODE_PRIVATE);
    // b is written before a, so the a-then-b order of the dump shows sorting rather than insertion
    // order.
    preferences.edit().clear().putString("b", "2").putString("a", "1").commit();

    TaskHolder holder = new TaskHolder(15, preferences);
    // The commit below shows "TRUE" storing true and "yes" storing false.
    holder.setBooleanPreference("on", "TRUE");
    holder.setBooleanPreference("off", "yes");
    // The editor lives in extra and is reused by each call, so both settings wait in one pending
    // edit.
    assertTrue(holder.getEditor() == holder.extra);
    // Nothing is written until the shared editor is committed.
    assertFalse(preferences.contains("on"));
    holder.getEditor().commit();
    assertTrue(preferences.getBoolean("on", false));
    assertFalse(preferences.getBoolean("off", true));

    preferences.edit().remove("on").remove("off").commit();
    // on and off were removed first, so the BASE block lists only a and b.
    assertEquals("BASE -- {\n  a = '1';\n  b = '2';\n} -- BASE\n", holder.toString());
  }
}
