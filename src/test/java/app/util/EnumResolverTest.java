/*
 * Tests EnumResolver's parsers. Each falls back to the given default on null, on a mismatch or on
 * a number it rejects. joinSemicolon keeps the set's iteration order.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class EnumResolverTest {

  /**
   * Fast and fast differ only in case, and Fast is declared first.
   */
  private enum Mode { STANDARD, Fast, fast }

  @Test
  public void parseEnumIsExactAndFallsBackToDefault() {
    assertSame(Mode.STANDARD, EnumResolver.parseEnum(Mode.class, "STANDARD", Mode.Fast));
    // parseEnum matches case exactly, so "standard" misses STANDARD and gives the default Fast.
    assertSame(Mode.Fast, EnumResolver.parseEnum(Mode.class, "standard", Mode.Fast));
    assertSame(Mode.Fast, EnumResolver.parseEnum(Mode.class, null, Mode.Fast));
  }

  @Test
  public void enumIgnoreCaseTakesTheFirstDeclaredMatch() {
    assertSame(Mode.STANDARD, EnumResolver.enumIgnoreCase(Mode.class, "standard", null));
    // "FAST" matches both Fast and fast ignoring case, and the earlier declared Fast wins.
    assertSame(Mode.Fast, EnumResolver.enumIgnoreCase(Mode.class, "FAST", null));
    assertNull(EnumResolver.enumIgnoreCase(Mode.class, "slow", null));
  }

  @Test
  public void numbersParseStrictlyWithDefault() {
    assertEquals(Integer.valueOf(42), EnumResolver.parseInteger("42", 7));
    // A leading space is not trimmed, so " 5" gives the default 7. 2147483648 is one more than
    // Integer.MAX_VALUE and also gives the default.
    assertEquals(Integer.valueOf(7), EnumResolver.parseInteger(" 5", 7));
    assertEquals(Integer.valueOf(7), EnumResolver.parseInteger("2147483648", 7));
    // A long of -3 fits in an int and is converted as is.
    assertEquals(Integer.valueOf(-3), EnumResolver.toInteger(-3L, 0));
    assertEquals(0, EnumResolver.parseInt("x", 0));
  }

  @Test
  public void joinSemicolonKeepsIterationOrder() {
    final Set<String> paths = new LinkedHashSet<>();
    // An empty set joins to the empty string, and a null collection gives null.
    assertEquals("", EnumResolver.joinSemicolon(paths));
    paths.add("a");
    paths.add("b");
    assertEquals("a;b", EnumResolver.joinSemicolon(paths));
    assertNull(EnumResolver.joinSemicolon(null));
  }
}
