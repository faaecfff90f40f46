package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

public class CallbackAdapterTest {

  @Test
  public void sessionKeyIsOneSharedAes256KeyThatRoundTrips() throws Exception {
    CallbackAdapter.instance = null;
    CallbackAdapter adapter = CallbackAdapter.getInstance();
    assertSame(adapter, CallbackAdapter.getInstance());
    assertEquals(7, adapter.type);

    SecretKey key = (SecretKey) adapter.target;
    assertEquals("AES", key.getAlgorithm());
    assertEquals(32, key.getEncoded().length);

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key);
    byte[] sealed = cipher.doFinal("scan".getBytes("UTF-8"));
    byte[] iv = cipher.getIV();
    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
    assertEquals("scan", new String(cipher.doFinal(sealed), "UTF-8"));
  }
}
