package app.device;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IdentifierEncoderTest {

  private static String encode(final EncodingType type, final String value) {
    return new IdentifierEncoder(RuntimeEnvironment.getApplication(), type).encode(value);
  }

  @Test
  public void sha256GivesTheBase64DigestWithoutNewline() throws Exception {
    final byte[] digest = MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8));
    final String encoded = encode(EncodingType.SHA256, "secret");
    assertEquals(Base64.encodeToString(digest, Base64.NO_WRAP), encoded);
    assertEquals(44, encoded.length());
  }

  @Test
  public void otherTypesAndEmptyInput() {
    assertEquals("secret", encode(EncodingType.NONE, "secret"));
    assertEquals("c2VjcmV0", encode(EncodingType.BASE64, "secret"));
    assertEquals("", encode(EncodingType.SHA256, ""));
    assertEquals("", encode(EncodingType.NONE, null));
  }
}
