package japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import java.util.concurrent.Executor;

/**
 * Options for ML Kit text recognition of the Japanese script. The recogniser of this script is an
 * optional module that the served text-recognition library does not bundle; TextRecognition
 * loads it through the module id below, and reports it as not yet downloaded where it is absent.
 */
public final class JapaneseTextOptions implements TextRecognizerOptionsInterface {

    @Override
    public int getLoggingEventId() {
        return 0;
    }

    @Override
    public int getLoggingLanguageOption() {
        return LATIN_AND_JAPANESE;
    }

    @Override
    public String getConfigLabel() {
        return "";
    }

    @Override
    public String getLanguageHint() {
        return "ja";
    }

    @Override
    public String getLoggingLibraryName() {
        return "text-recognition-japanese";
    }

    @Override
    public String getLoggingLibraryNameForOptionalModule() {
        return "optional-module-text-japanese";
    }

    @Override
    public String getModuleId() {
        return "com.google.mlkit.dynamite.text.japanese";
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public boolean getIsThickClient() {
        return false;
    }
}
