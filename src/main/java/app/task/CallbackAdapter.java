package app.task;

import android.graphics.Typeface;
import android.os.Parcel;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;
import com.milerio.android.bluescanner.office.accounts.SignInActivity;

import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import javax.crypto.KeyGenerator;

import authapi.AuthClient;
import authapi.AuthRequest;
import authapi.BroadcastAction;
import authapi.ServiceProxy;
import authapi.TaskCallbackStub;

import billing.client.JsonRecord;

import cloudsync.AsyncUtils;
import cloudsync.ResultCallback;
import cloudsync.SheetsDriveProvider;

import connection.ConnectionPool;

import drive.DriveTask;

import fonts.TypefaceListener;

import org.json.JSONArray;
import org.json.JSONObject;

import parcels.ParcelHelper;

import pending.PendingTask;

import remote.ThreadState;

import signin.SignInError;

import tasks.ScanResult;
import tasks.SentReceivedTimes;

import textlayout.TextLayoutHelper;

import stdio.GoogleDriveUploader;

import widget.Channel;

/**
 * One class serves several callback roles. The type field picks the behaviour, and target must
 * hold the object that behaviour casts to, or a ClassCastException follows.
 */
public class CallbackAdapter implements Channel, ThreadState, ResultCallback, SentReceivedTimes, TypefaceListener {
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
    * Type 8 holds a list of JsonRecord. A null array gives an empty list, and elements that are
    * not JSON objects are skipped.
    */
   public CallbackAdapter(JSONArray array) {
      this.type = 8;
      ArrayList list = new ArrayList();
      if (array != null) {
         for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
               list.add(new JsonRecord(object));
            }
         }
      }
      this.target = list;
   }

   /**
    * The client is not kept; only the request is stored, as type 2, which accept later casts back
    * to AuthRequest.
    */
   public CallbackAdapter(AuthClient client, AuthRequest request) {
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

   @Override
   public int getHeight() {
      return ((ExtendedFloatingActionButton)this.target).getMeasuredHeight();
   }

   @Override
   public int getInsetEnd() {
      return ((ExtendedFloatingActionButton)this.target).M0;
   }

   @Override
   public int getInsetStart() {
      return ((ExtendedFloatingActionButton)this.target).L0;
   }

   @Override
   public int getWidth() {
      ExtendedFloatingActionButton button = (ExtendedFloatingActionButton)this.target;
      // Content width plus both insets. Example: measured 200, padding 16 and 16, insets 8 and 8
      // gives 200 - 32 + 16 = 184.
      return button.getMeasuredWidth() - button.getPaddingStart() - button.getPaddingEnd() + button.L0 + button.M0;
   }

   @Override
   public void accept(Object client, Object taskSource) {
      // The callback binder is written before the request, and a Parcel must be read back in the
      // same order it was written. target must be the AuthRequest from the type 2 constructor.
      BroadcastAction gmsClient = (BroadcastAction)client;
      ScanResult result = (ScanResult)taskSource;
      TaskCallbackStub callback = new TaskCallbackStub(0, result);
      ServiceProxy proxy = (ServiceProxy)gmsClient.q();
      Parcel parcel = proxy.f();
      ParcelHelper.writeStrongInterface(parcel, callback);
      ParcelHelper.writeParcelable(parcel, (AuthRequest)this.target);
      proxy.h(parcel, 1);
   }

   @Override
   public ViewGroup.LayoutParams createLayoutParams() {
      // -2 is WRAP_CONTENT for both width and height.
      return new ViewGroup.LayoutParams(-2, -2);
   }

   @Override
   public void onError(Throwable error) {
      // Unknown host and timeout count as network problems and leave pendingTask as it is; any
      // other error clears it and reports a folder error.
      if (!(error instanceof UnknownHostException) && !(error instanceof TimeoutException)) {
         SignInActivity activity = (SignInActivity)this.target;
         activity.viewModel.pendingTask = null;
         activity.viewModel.postError(SignInError.GOOGLE_FOLDER_ERROR);
      } else {
         SignInActivity activity = (SignInActivity)this.target;
         activity.viewModel.postError(SignInError.GOOGLE_NETWORK_ISSUE);
      }

   }

   @Override
   public void onSuccess(Object result) {
      // Type 4 handles a Drive file result. Every other type expects a Void result and completes
      // the task of the pending scan result held in target.
      switch(this.type) {
      case 4:
         File file = (File)result;
         SignInActivity activity = (SignInActivity)this.target;
         activity.viewModel.pendingTask = null;
         String fileId;
         if (file != null) {
            fileId = file.getId();
         } else {
            fileId = null;
         }

         // A null file or a file without an id ends here, with pendingTask already cleared.
         if (fileId != null) {
            GoogleDriveUploader.setAccessToken(fileId);
            Permission permission = new Permission();
            // Makes the file readable by anyone, using the Drive permission type "anyone" with
            // role "reader".
            permission.setType("anyone");
            permission.setRole("reader");
            SheetsDriveProvider provider = activity.googleService.driveProvider;
            DriveTask task = new DriveTask(provider, fileId, permission, 1);
            Future future = provider.executor.submit(task);
            // pendingTask now tracks the permission request that was just submitted, with a 15000
            // ms (15 s) timeout.
            activity.viewModel.pendingTask = future;
            AsyncUtils.submitWithTimeout(15000L, future, new ConnectionPool(10, activity));
         }
         break;
      default:
         Void empty = (Void)result;
         ((ScanResult)((PendingTask)this.target).source).task.complete();
      }

   }

   @Override
   public void onTypefaceReady(Typeface typeface) {
      TextLayoutHelper helper = (TextLayoutHelper)this.target;
      // Only recalculate the layout when setTypeface returns true.
      if (helper.setTypeface(typeface)) {
         helper.recalculate(false);
      }

   }
}
