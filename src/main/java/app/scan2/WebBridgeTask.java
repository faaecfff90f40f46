/*
 * Runs one of several UI-thread jobs chosen by mode, holding its inputs in untyped fields whose
 * meaning depends on that mode. Mode 0 handles the page's request for an image: it records a
 * ScanRequest on the fragment, reads size and capture options from the parameter string, reserves
 * a file in the image cache under the data id, and then opens a chooser dialog, the camera
 * permission flow or the content picker. Mode 1 closes a given menu and performs the action of an
 * enabled item that has a submenu, and any other mode throws.
 */
package app.scan2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.inputform.field.SpinnerPopup;
import com.milerio.android.bluescanner.office.R;

import java.io.File;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import app.util.EnumResolver;
import app.util.QueryParams;
import app.util.SheetDelimiter;

import app.capture.CameraImageHelper;
import app.capture.CancelDispatcher;
import app.capture.ImageSource;
import app.camera.ImageCacheEntry;
import app.camera.ImageCache;
import app.options.CaptureMode;

public final class WebBridgeTask implements Runnable
{
    public final int mode;

    /**
     * Field meaning by mode. In mode 0, payload is the JsBridge, text the data id, owner the
     * parameter query and target the accept type. In mode 1, text is the menu to close, owner the
     * menu item and target the menu that performs it.
     */
    public final Object owner;

    public final Object target;

    public final Object payload;

    public final Object text;

    /**
     * The argument order differs from the field order; JsBridge.showFileChooser passes the bridge,
     * dataId, parameters, acceptType and 0.
     */
    public WebBridgeTask(Object payload, Object text, Object owner, Object target, int mode)
    {
        this.mode = mode;
        this.payload = payload;
        this.text = text;
        this.owner = owner;
        this.target = target;
    }

    @Override public final void run()
    {
        switch (mode)
        {
            case 0:  showFileChooser(); return;
            case 1:  selectSubMenu(); return;
            default: submitUsageReport(); return;
        }
    }

    private void showFileChooser()
    {
        JsBridge thiz = (JsBridge) payload;
        String dataId = (String) text;
        ScanRequest scanRequest = new ScanRequest(ScanKind.IMAGE, dataId);
        // pickerAction is set before any check, so even when no chooser is shown the fragment
        // holds a new IMAGE request for this data id, with the constructor's default maxImageSize
        // of 250.
        thiz.webFragment.pickerAction = scanRequest;

        String query = (String) owner;
        HashMap<String, String> params = QueryParams.parse(query);
        // Example: if the parsed map holds max-imgsize mapped to "800", the request's limit
        // becomes 800; a value that is not a number makes Integer.parseInt throw
        // NumberFormatException out of run.
        boolean hasMaxImageSize = params.containsKey("max-imgsize");
        final ScanViewEditFormFragment webFragment = thiz.webFragment;
        if (hasMaxImageSize)
        {
            String maxImageSize = params.get("max-imgsize");
            Objects.requireNonNull(maxImageSize);
            int size = Integer.parseInt(maxImageSize);
            webFragment.pickerAction.maxImageSize = size;
        }

        // ask is both the starting value and the fallback passed to parseEnum, so without a
        // captureMode entry every image source is offered.
        CaptureMode captureMode = CaptureMode.ask;
        if (params.containsKey("captureMode"))
        {
            String value = params.get("captureMode");
            value = SheetDelimiter.decode(value);
            captureMode = EnumResolver.parseEnum(CaptureMode.class, value, captureMode);
        }

        // With no CameraImageHelper on the fragment there is nothing to launch, and the call ends
        // without a message.
        if (webFragment.stateHolder == null)
            return;

                String acceptType = (String) target;
        // Only accept types that begin with "image/" are handled; any other type, or null, gets
        // the unsupported-type toast at the end of the method.
        if (acceptType != null && acceptType.startsWith("image/"))
        {
            ImageCache fileManager = ImageCache.instance;
            if (fileManager == null)
                throw new NullPointerException("Internal Error: ImageFileManager instance must be created before use!");

            // Make sure the image cache directory exists
            File directory = fileManager.directory;
            boolean accessible;
            // mkdirs is tried only when the directory is missing; if it fails, a toast is shown
            // and no cache entry is made.
            if (!directory.exists() && !directory.mkdirs())
            {
                Toast.makeText(fileManager.context, R.string.internal_error_cannot_access_fileCache, Toast.LENGTH_SHORT).show();
                accessible = false;
            }
            else
                accessible = true;

            ImageCacheEntry imageFile = null;
            if (accessible)
            {
                imageFile = new ImageCacheEntry();
                long currentTimeMillis = System.currentTimeMillis();
                imageFile.format = ImageCache.DEFAULT_FORMAT;
                imageFile.quality = 80;
                // The file name is built from the current time, the default format and quality 80;
                // constructing the File only names it and does not create it on disk.
                imageFile.file = new File(directory, ImageCacheEntry.buildFileName(currentTimeMillis, imageFile.format, imageFile.quality));
            }

            if (imageFile != null)
            {
                // The entry is registered under dataId before any chooser opens, so it stays
                // registered even if the user then cancels.
                webFragment.imageMap.putImage(dataId, imageFile);

                AbstractCollection<ImageSource> requestedSources;
                // camera and gallery each yield one source, while any other mode, ask included,
                // yields all ImageSource values; more than one source leads to the dialog below.
                if (captureMode == CaptureMode.camera)
                    requestedSources = EnumSet.of(ImageSource.TAKE_PICTURE);
                else  if (captureMode == CaptureMode.gallery)
                    requestedSources = EnumSet.of(ImageSource.GET_CONTENT);
                else
                    requestedSources = EnumSet.allOf(ImageSource.class); // Ask!

                CameraImageHelper chooser = webFragment.stateHolder;
                FragmentActivity activity = webFragment.getActivity();
                File file = imageFile.file;
                if (acceptType != null && acceptType.startsWith("image/"))
                {
                    if (requestedSources.size() != 1)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(true);
                        // A cancel of the dialog goes to CancelDispatcher with the chooser, and a
                        // tap on one of the commons_imageFileChooser_entries goes to SpinnerPopup
                        // with the reserved file and the accept type.
                        builder.setOnCancelListener(new CancelDispatcher(0, chooser));
                        builder.setItems(R.array.commons_imageFileChooser_entries,
                                new SpinnerPopup(chooser, file, activity, acceptType));
                        builder.show();
                    }
                    else if (requestedSources.contains(ImageSource.TAKE_PICTURE))
                    {
                        // the photo is taken once the camera may be used
                        chooser.cameraImageFile = file;
                        chooser.permissionRequester.request(activity);
                    }
                    else if (requestedSources.contains(ImageSource.GET_CONTENT))
                    {
                        try
                        {
                            // In the GET_CONTENT case takePictureLauncher is launched with the
                            // accept type; if no activity can handle it, the
                            // ActivityNotFoundException becomes a toast instead of a crash.
                            chooser.takePictureLauncher.launch(acceptType);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(activity, R.string.commons_toast_cannot_resolve_activity, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    String errorMsg = activity.getString(R.string.commons_imageFileChooser_error_unsupportedAcceptType, acceptType);
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(webFragment.getActivity(), R.string.internal_error_cannot_access_fileCache, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            String errorMsg = webFragment.getString(R.string.commons_imageFileChooser_error_unsupportedAcceptType, acceptType);
            Toast.makeText(webFragment.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void selectSubMenu()
    {
        // The cascading popup and its menu info are private to the menu library: the menu that
        // is shown next (text) is closed without its popup's close-immediately flag.
        MenuBuilder nextMenu = (MenuBuilder) text;
        if (nextMenu != null)
            nextMenu.close(false);

        // The action runs only for an enabled item that has a submenu; 4 is passed to
        // performItemAction unchanged.
        MenuItemImpl item = (MenuItemImpl) owner;
        if (item.isEnabled() && item.hasSubMenu())
            ((MenuBuilder) target).performItemAction(item, 4);
    }

    /**
     * Modes 2-4 are three bundled copies of a library's usage-report step: the pending report gets
     * the event and a record (app id and version, system language tags, project id or "NA", the
     * tag, the version, level 10, the options) and goes to the library's dispatcher. That library
     * is not served and the app builds none of these modes, so the step cannot run.
     */
    private void submitUsageReport()
    {
        throw new UnsupportedOperationException("usage report of a library that is not served: " + payload + " " + text);
    }

    /**
     * This constructor stores event in payload and enc in text, the two values that the exception
     * message prints.
     */
    public WebBridgeTask(Object owner, Object target, Enum event, String enc, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.payload = event;
        this.text = enc;
    }

}
