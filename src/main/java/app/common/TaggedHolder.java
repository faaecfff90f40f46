package app.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.milerio.android.bluescanner.inputform.InputForm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import app.capture.SaveAsCallback;
import app.capture.SaveAsLauncher;
import app.capture.SaveAsParams;

/**
 * A holder whose {@link #tag} names its role:
 * <ul>
 * <li>14, 15: a form list ({@link #tertiary}) with the comparator that sorts it ({@link #primary});</li>
 * <li>20: the result callback of a save-as document picker;</li>
 * <li>21: an Android bluetooth connection: socket ({@link #primary}), remote device
 * ({@link #secondary}) and adapter ({@link #tertiary});</li>
 * <li>16: an emulated device (name, address, behaviour);</li>
 * <li>0: a plain holder of its {@link #owner} and up to three values.</li>
 * </ul>
 */
public class TaggedHolder implements ActivityResultCallback<ActivityResult> {

  /** The serial port profile, used to connect to a bluetooth scanner. */
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  public final int tag;
  public Object owner;
  public Object primary;
  public Object secondary;
  public Object tertiary;
  private Context context;
  private SaveAsCallback callback;

  public TaggedHolder(final int tag) {
    this.tag = tag;
  }

  public TaggedHolder(final Object owner) {
    this.tag = 0;
    this.owner = owner;
  }

  /** Kinds 14 and 15: an empty form list of the owner, sorted by title. */
  public TaggedHolder(final Object owner, final int tag) {
    this.tag = tag;
    this.owner = owner;
    this.tertiary = new ArrayList<>();
    this.primary = (Comparator<InputForm>) (a, b) -> String.valueOf(a.getTitle())
        .compareToIgnoreCase(String.valueOf(b.getTitle()));
  }

  /**
   * Kind 14: saves a new custom form under a free file name in the owner's (the form manager's)
   * custom forms folder and appends it to the list; false when it cannot be saved.
   */
  @SuppressWarnings("unchecked")
  public boolean add(final InputForm form) {
    final com.milerio.android.bluescanner.inputform.InputFormManager manager =
        (com.milerio.android.bluescanner.inputform.InputFormManager) owner;
    final java.io.File dir = manager.customFormsDir;
    if (!dir.exists() && !dir.mkdirs()) {
      return false;
    }
    try {
      form.saveAs(manager.context, InputForm.generateNewFilePath(dir.getPath(), form));
    } catch (final IOException e) {
      return false;
    }
    ((ArrayList<InputForm>) tertiary).add(form);
    return true;
  }

  /** Kind 21: an Android remote device, connected by {@link #connect()}. */
  public TaggedHolder(final int tag, final BluetoothAdapter adapter, final BluetoothDevice device) {
    this.tag = tag;
    this.tertiary = adapter;
    this.secondary = device;
  }

  /** Kind 16: an emulated device. */
  public TaggedHolder(final String name, final String address, final Object behavior) {
    this.tag = 16;
    this.owner = name;
    this.secondary = address;
    this.tertiary = behavior;
  }

  /** Kind 20: the result callback of a save-as launcher. */
  public TaggedHolder(final SaveAsLauncher launcher, final Context context, final SaveAsCallback callback,
      final int tag, final boolean unused) {
    this.tag = tag;
    this.owner = launcher;
    this.context = context;
    this.callback = callback;
  }

  /** Opens the RFCOMM connection (kind 21). */
  public void connect() throws IOException {
    if (tag != 21) {
      throw new IOException("no connection for holder kind " + tag);
    }
    if (primary != null) {
      return;
    }
    final BluetoothDevice device = (BluetoothDevice) secondary;
    try {
      if (tertiary != null) {
        ((BluetoothAdapter) tertiary).cancelDiscovery();
      }
    } catch (SecurityException ignored) {
      // discovery cannot be stopped without the scan permission; connecting still works
    }
    final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
    try {
      socket.connect();
    } catch (IOException | RuntimeException e) {
      try {
        socket.close();
      } catch (IOException ignored) {
        // the connect failure is the one reported
      }
      throw e;
    }
    primary = socket;
  }

  public InputStream getInputStream() throws IOException {
    return socket().getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    return socket().getOutputStream();
  }

  public void close() throws IOException {
    final BluetoothSocket socket = (BluetoothSocket) primary;
    primary = null;
    if (socket != null) {
      socket.close();
    }
  }

  private BluetoothSocket socket() throws IOException {
    if (!(primary instanceof BluetoothSocket)) {
      throw new IOException("not connected");
    }
    return (BluetoothSocket) primary;
  }

  /** Kind 20: copies the captured file to the document the user picked. */
  @Override
  public void onActivityResult(final ActivityResult result) {
    final SaveAsLauncher launcher = (SaveAsLauncher) owner;
    final SaveAsParams params = launcher.params;
    final Uri uri = result.getData() == null ? null : result.getData().getData();
    if (result.getResultCode() != Activity.RESULT_OK || uri == null || params == null) {
      return;
    }
    callback.onSaveAsRequested(params);
    try (InputStream in = new FileInputStream(params.file);
         OutputStream out = context.getContentResolver().openOutputStream(uri)) {
      if (out == null) {
        throw new IOException("cannot open " + uri);
      }
      final byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
    } catch (IOException e) {
      Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }
    launcher.params = null;
    callback.onSaveAsCompleted(params);
  }
}
