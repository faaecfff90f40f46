package app.scan2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.inputform.field.ImageSourceClickListener;
import com.milerio.android.bluescanner.office.R;

import java.io.File;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.scan.datawedge.ConnectionInfo;
import app.scan.datawedge.ConnectionParams;
import app.scan.datawedge.ConnectionsConfig;
import app.scan.datawedge.DisplayState;
import app.scan.datawedge.LanguageList;

import app.util.ConfigLoader;
import app.util.Defaults;
import app.util.EnumResolver;
import app.util.LanguageArray;
import app.util.ListRecord;
import app.util.ListRecordBase;
import app.util.ModelEvent;
import app.util.QueryParams;
import app.util.SettingsEntry;
import app.util.SettingsHolder;
import app.util.SheetDelimiter;
import app.util.Strings;

import app.support.LocaleReporter;
import app.support.SupportEvent;
import app.support.SupportOptions;
import app.support.TagList;
import app.support.TagLists;

import app.checks.Checks;
import app.chooser.ChooserCancelListener;
import app.chooser.ImageGalleryChooser;
import app.chooser.ImageSource;
import app.collect.LanguageListBuilder;
import app.format.TextRule;
import app.forms.FormHolder;
import app.camera.Holder;
import app.camera.ImageCacheEntry;
import app.imaging.ImageFileManager;
import app.locale.LocaleSet;
import app.menus.CascadingPopup;
import app.menus.MenuEntry;
import app.menus.MenuModel;
import app.menus.PopupInfo;
import app.options.CaptureMode;
import app.cf.CounterPair;
import app.popups.PopupOwner;
import app.rules.TextRules;
import app.state.StateHolder;
import app.common.TaskDispatcher;

public final class WebBridgeTask implements Runnable
{
    public final int mode;

    public final Object owner;

    public final Object target;

    public final Object payload;

    public final Object text;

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
            case 0:  showFileChooser$impl(); return;
            case 1:  selectSubMenu$impl(); return;
            case 2:  submitLocaleForm(); return;
            case 3:  submitLocaleArrayForm(); return;
            default: submitLocaleListForm(); return;
        }
    }

    private void showFileChooser$impl()
    {
        JsBridge thiz = (JsBridge) payload;
        String dataId = (String) text;
        ScanRequest scanRequest = new ScanRequest(ScanKind.IMAGE, dataId);
        thiz.webFragment.pickerAction = scanRequest;

        String query = (String) owner;
        HashMap<String, String> params = QueryParams.parse(query);
        boolean hasMaxImageSize = params.containsKey("max-imgsize");
        final ScanViewEditFormFragment webFragment = thiz.webFragment;
        if (hasMaxImageSize)
        {
            String maxImageSize = params.get("max-imgsize");
            Objects.requireNonNull(maxImageSize);
            int size = Integer.parseInt(maxImageSize);
            webFragment.pickerAction.maxImageSize = size;
        }

        CaptureMode captureMode = CaptureMode.ask;
        if (params.containsKey("captureMode"))
        {
            String value = params.get("captureMode");
            value = SheetDelimiter.decode(value);
            captureMode = (CaptureMode) EnumResolver.parseEnum(CaptureMode.class, value, captureMode);
        }

        if (webFragment.stateHolder == null)
            return;

        String chooserTag = ImageGalleryChooser.TAG;
        String acceptType = (String) target;
        if (acceptType != null && acceptType.startsWith("image/"))
        {
            ImageFileManager fileManager = ImageFileManager.instance;
            if (fileManager == null)
                throw new NullPointerException("Internal Error: ImageFileManager instance must be created before use!");

            // Make sure the image cache directory exists
            File directory = fileManager.directory;
            boolean accessible;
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
                imageFile.format = ImageFileManager.defaultFormat;
                imageFile.quality = 80;
                imageFile.file = new File(directory, ImageCacheEntry.fileName(currentTimeMillis, imageFile.format, imageFile.quality));
            }

            if (imageFile != null)
            {
                webFragment.imageMap.put(dataId, imageFile);

                AbstractCollection<ImageSource> requestedSources;
                if (captureMode == CaptureMode.camera)
                    requestedSources = EnumSet.of(ImageSource.TAKE_PICTURE);
                else  if (captureMode == CaptureMode.gallery)
                    requestedSources = EnumSet.of(ImageSource.GET_CONTENT);
                else
                    requestedSources = EnumSet.allOf(ImageSource.class); // Ask!

                ImageGalleryChooser chooser = webFragment.stateHolder;
                FragmentActivity activity = webFragment.getActivity();
                File file = imageFile.file;
                if (acceptType != null && acceptType.startsWith("image/"))
                {
                    if (requestedSources.size() != 1)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(true);
                        builder.setOnCancelListener(new ChooserCancelListener(0, chooser));
                        builder.setItems(R.array.commons_imageFileChooser_entries,
                                new ImageSourceClickListener(chooser, file, activity, acceptType));
                        builder.show();
                    }
                    else if (requestedSources.contains(ImageSource.TAKE_PICTURE))
                    {
                        chooser.pendingFile = file;
                        chooser.cameraLauncher.launch(activity);
                    }
                    else if (requestedSources.contains(ImageSource.GET_CONTENT))
                    {
                        try
                        {
                            chooser.contentLauncher.launch(acceptType);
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

    private void selectSubMenu$impl()
    {
        PopupInfo nextInfo = (PopupInfo) text;
        if (nextInfo != null)
        {
            PopupOwner popupOwner = (PopupOwner) payload;
            ((CascadingPopup) popupOwner.popup).closeImmediately = true;
            nextInfo.menu.close(false);
            ((CascadingPopup) popupOwner.popup).closeImmediately = false;
        }

        MenuEntry item = (MenuEntry) owner;
        if (item.isEnabled() && item.hasSubMenu())
            ((MenuModel) target).performItemAction(item, null, 4);
    }

    private void submitLocaleForm()
    {
        ConnectionsConfig config = (ConnectionsConfig) this.owner;
        CounterPair counterPair = (CounterPair) this.target;
        DisplayState state = (DisplayState) this.payload;
        String enc = (String) this.text;

        FormHolder form = (FormHolder) counterPair.first;
        form.target = state;

        String projectId;
        ConnectionInfo params = (ConnectionInfo) form.payload;
        if (params != null && (projectId = params.projectId) != null && !projectId.isEmpty())
            Checks.check(projectId);
        else
            projectId = "NA";

        ConnectionParams record = new ConnectionParams();
        record.appId = config.appId;
        record.appVersion = config.appVersion;

        // The language list is built once and cached for all instances
        LanguageList languages;
        synchronized (ConnectionsConfig.class)
        {
            languages = ConnectionsConfig.languages;
            if (languages == null)
            {
                LocaleSet localeSet = ConfigLoader.getLocales(Resources.getSystem().getConfiguration());
                LanguageListBuilder builder = new LanguageListBuilder();
                for (int index = 0; index < localeSet.items.size(); index++)
                {
                    Locale locale = localeSet.items.get(index);
                    TextRule rule = TextRules.DEFAULT;
                    builder.add(locale.toLanguageTag());
                }
                languages = builder.build();
                ConnectionsConfig.languages = languages;
            }
        }
        record.languages = languages;
        record.active = Boolean.TRUE;
        record.projectId = projectId;
        record.tag = enc;
        record.version = config.versionOverride.isPresent() ? (String) config.versionOverride.get() : config.versionSource.read();
        record.level = 10;
        record.options = config.options;
        counterPair.second = record;

        config.dispatcher.dispatch(counterPair);
    }

    private void submitLocaleArrayForm()
    {
        SettingsHolder form = (SettingsHolder) this.owner;
        TaskDispatcher taskDispatcher = (TaskDispatcher) this.target;
        ModelEvent event = (ModelEvent) this.payload;
        String enc = (String) this.text;

        Holder holder = (Holder) taskDispatcher.first;
        holder.second = event;

        String projectId;
        SettingsEntry entry = (SettingsEntry) holder.first;
        if (entry != null)
        {
            int defaultValue = Defaults.VALUE;
            projectId = entry.projectId;
            if (projectId == null || projectId.isEmpty()) {
                projectId = "NA";
            }
        }
        else
            projectId = "NA";

        ConnectionParams record = new ConnectionParams();
        record.appId = form.appId;
        record.appVersion = form.appVersion;

        // The language list is built once and cached for all instances
        LanguageArray languages;
        synchronized (SettingsHolder.class)
        {
            languages = SettingsHolder.languages;
            if (languages == null)
            {
                LocaleSet localeSet = ConfigLoader.getLocales(Resources.getSystem().getConfiguration());
                Object[] elements = new Object[4];
                int index = 0;
                int count = 0;
                while (index < localeSet.items.size())
                {
                    Locale locale = localeSet.items.get(index);
                    TextRule rule = TextRules.DEFAULT;
                    String tag = locale.toLanguageTag();
                    int newCount = count + 1;
                    int length = elements.length;
                    if (length < newCount)
                    {
                        int newCapacity = length + (length >> 1) + 1;
                        if (newCapacity < newCount)
                        {
                            int highestOneBit = Integer.highestOneBit(count);
                            newCapacity = highestOneBit + highestOneBit;
                        }
                        if (newCapacity < 0)
                        {
                            newCapacity = Integer.MAX_VALUE;
                        }
                        elements = Arrays.copyOf(elements, newCapacity);
                    }
                    elements[count] = tag;
                    index++;
                    count = newCount;
                }
                ListRecord listRecord = ListRecordBase.DEFAULT;
                if (count == 0)
                    languages = LanguageArray.EMPTY;
                else
                    languages = new LanguageArray(count, elements);
                SettingsHolder.languages = languages;
            }
        }
        record.languages = languages;
        record.active = Boolean.TRUE;
        record.projectId = projectId;
        record.tag = enc;
        record.version = form.versionOverride.isPresent() ? (String) form.versionOverride.get() : form.versionSource.read();
        record.level = 10;
        record.options = form.options;
        taskDispatcher.second = record;

        form.dispatcher.dispatch(taskDispatcher);
    }

    private void submitLocaleListForm()
    {
        LocaleReporter reporter = (LocaleReporter) this.owner;
        CounterPair counterPair = (CounterPair) this.target;
        SupportEvent event = (SupportEvent) this.payload;
        String enc = (String) this.text;

        StateHolder holder = (StateHolder) counterPair.first;
        holder.target = event;

        String projectId;
        SupportOptions options = (SupportOptions) holder.payload;
        if (options != null && !Strings.isNullOrEmpty(projectId = options.projectId))
            Checks.check(projectId);
        else
            projectId = "NA";

        ConnectionParams record = new ConnectionParams();
        record.appId = reporter.appId;
        record.appVersion = reporter.appVersion;

        // The language list is built once and cached for all instances
        TagList languages;
        synchronized (LocaleReporter.class)
        {
            languages = LocaleReporter.languages;
            if (languages == null)
            {
                LocaleSet localeSet = ConfigLoader.getLocales(Resources.getSystem().getConfiguration());
                Object[] elements = new Object[4];
                int index = 0;
                int count = 0;
                while (index < localeSet.items.size())
                {
                    Locale locale = localeSet.items.get(index);
                    TextRule rule = TextRules.DEFAULT;
                    String tag = locale.toLanguageTag();
                    int newCount = count + 1;
                    int length = elements.length;
                    if (length < newCount)
                    {
                        int newCapacity = length + (length >> 1) + 1;
                        if (newCapacity < newCount)
                        {
                            int highestOneBit = Integer.highestOneBit(count);
                            newCapacity = highestOneBit + highestOneBit;
                        }
                        if (newCapacity < 0)
                        {
                            newCapacity = Integer.MAX_VALUE;
                        }
                        elements = Arrays.copyOf(elements, newCapacity);
                    }
                    elements[count] = tag;
                    index++;
                    count = newCount;
                }
                languages = TagLists.of(count, elements);
                LocaleReporter.languages = languages;
            }
        }
        record.languages = languages;
        record.active = Boolean.TRUE;
        record.projectId = projectId;
        record.tag = enc;
        record.version = reporter.versionOverride.isPresent() ? (String) reporter.versionOverride.get() : reporter.versionSource.read();
        record.level = 10;
        record.options = reporter.options;
        counterPair.second = record;

        reporter.dispatcher.dispatch(counterPair);
    }

    public WebBridgeTask(Object owner, Object target, Enum event, String enc, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.payload = event;
        this.text = enc;
    }

}
