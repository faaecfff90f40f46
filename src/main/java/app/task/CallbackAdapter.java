package app.task;

import android.graphics.Typeface;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.resources.CancelableFontCallback;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;
import com.milerio.android.bluescanner.office.accounts.SignInActivity;

import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import javax.crypto.KeyGenerator;

import cloudsync.AsyncUtils;
import cloudsync.ResultCallback;
import cloudsync.SheetsDriveProvider;

import connection.ConnectionPool;

import org.json.JSONArray;
import org.json.JSONObject;

import signin.SignInError;

import tasks.DriveTask;

import stdio.GoogleDriveUploader;

/**
 * One class serves several callback roles. The type field picks the behaviour, and target must
 * hold the object that behaviour casts to, or a ClassCastException follows.
 */
public class CallbackAdapter implements RemoteCall<Object, Object>, ResultCallback, CancelableFontCallback.ApplyFont {
   public static CallbackAdapter instance;

   public Object target;

   public final int type;

   public CallbackAdapter(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   /**
    * Type 7 leaves target null so getInstance can store a key there; every other type starts with
    * the shared GaloisField instance.
    */
   public CallbackAdapter(int type) {
      this.type = type;
      switch(type) {
      case 7:
         break;
      default:
         this.target = GaloisField.INSTANCE;
      }

   }

   /**
    * Type 8 holds a list of the JSON objects. A null array gives an empty list, and elements that are
    * not JSON objects are skipped.
    */
   public CallbackAdapter(JSONArray array) {
      this.type = 8;
      ArrayList list = new ArrayList();
      if (array != null) {
         for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
               list.add(object);
            }
         }
      }
      this.target = list;
   }

   /**
    * The client is not kept; only the request is stored, as type 2, which accept later casts back
    * to AuthRequest.
    */
   public CallbackAdapter(AuthorizationClient client, AuthorizationRequest request) {
      this(2, request);
   }

   /**
    * Lazy and unsynchronized. If AES is unavailable, the exception is swallowed and the instance
    * is still cached with a null target.
    */
   public static CallbackAdapter getInstance() {
      if(instance == null) {
         CallbackAdapter adapter = new CallbackAdapter(7);

         try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            adapter.target = generator.generateKey();
         } catch (NoSuchAlgorithmException e) {
            ;
         }

         instance = adapter;
      }

      return instance;
   }

   // The size spec of the extended button: the interface and its padding fields are
   // package-private in the served Material library, so these stay plain methods that read the
   // button's public padding.
   public int getHeight() {
      return ((ExtendedFloatingActionButton)this.target).getMeasuredHeight();
   }

   public int getInsetEnd() {
      return ((ExtendedFloatingActionButton)this.target).getPaddingEnd();
   }

   public int getInsetStart() {
      return ((ExtendedFloatingActionButton)this.target).getPaddingStart();
   }

   public int getWidth() {
      ExtendedFloatingActionButton button = (ExtendedFloatingActionButton)this.target;
      // Content width plus both insets; with the insets read from the padding this is the
      // measured width.
      return button.getMeasuredWidth() - button.getPaddingStart() - button.getPaddingEnd() + getInsetStart() + getInsetEnd();
   }

   @Override
   public void accept(Object client, Object taskSource) {
      // The request in target goes to the authorization service through its binder proxy, whose
      // calls the served library keeps internal; the task fails as an unconnected API.
      ((TaskCompletionSource)taskSource).setException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
   }

   public ViewGroup.LayoutParams createLayoutParams() {
      // -2 is WRAP_CONTENT for both width and height.
      return new ViewGroup.LayoutParams(-2, -2);
   }

   @Override
   public void onFailure2(Throwable error) {
      // Unknown host and timeout count as network problems and leave runningTask as it is; any
      // other error clears it and reports a folder error.
      if (!(error instanceof UnknownHostException) && !(error instanceof TimeoutException)) {
         SignInActivity activity = (SignInActivity)this.target;
         activity.viewModel.runningTask = null;
         activity.viewModel.setTaskState(SignInError.GOOGLE_FOLDER_ERROR);
      } else {
         SignInActivity activity = (SignInActivity)this.target;
         activity.viewModel.setTaskState(SignInError.GOOGLE_NETWORK_ISSUE);
      }

   }

   @Override
   public void onSuccess(Object result) {
      // Type 4 handles a Drive file result. Every other type expects a Void result and completes
      // the task source held in target.
      switch(this.type) {
      case 4:
         File file = (File)result;
         SignInActivity activity = (SignInActivity)this.target;
         activity.viewModel.runningTask = null;
         String fileId;
         if (file != null) {
            fileId = file.getId();
         } else {
            fileId = null;
         }

         // A null file or a file without an id ends here, with runningTask already cleared.
         if (fileId != null) {
            GoogleDriveUploader.setUploadFolderId(fileId);
            Permission permission = new Permission();
            // Makes the file readable by anyone, using the Drive permission type "anyone" with
            // role "reader".
            permission.setType("anyone");
            permission.setRole("reader");
            SheetsDriveProvider provider = activity.googleService.provider;
            DriveTask task = new DriveTask(provider, fileId, permission, 1);
            Future future = provider.executor.submit(task);
            // runningTask now tracks the permission request that was just submitted, with a 15000
            // ms (15 s) timeout.
            activity.viewModel.runningTask = future;
            AsyncUtils.submitWithTimeout(15000L, future, new ConnectionPool(10, activity));
         }
         break;
      default:
         Void empty = (Void)result;
         ((TaskCompletionSource)this.target).setResult(null);
      }

   }

   @Override
   public void apply(Typeface typeface) {
      // Recalculates the layout only when the typeface changed.
      ((CollapsingTextHelper)this.target).setCollapsedTypeface(typeface);

   }
}
