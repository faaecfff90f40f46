package devanagari;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import java.util.concurrent.Executor;

/**
 * Options for ML Kit text recognition of the Devanagari script. The recogniser of this script is an
 * optional module that the served text-recognition library does not bundle; TextRecognition
 * loads it through the module id below, and reports it as not yet downloaded where it is absent.
 */
public final class DevanagariTextOptions implements TextRecognizerOptionsInterface {

    @Override
    public int getLoggingEventId() {
        return 0;
    }

    @Override
    public int getLoggingLanguageOption() {
        return LATIN_AND_DEVANAGARI;
    }

    @Override
    public String getConfigLabel() {
        return "";
    }

    @Override
    public String getLanguageHint() {
        return "hi";
    }

    @Override
    public String getLoggingLibraryName() {
        return "text-recognition-devanagari";
    }

    @Override
    public String getLoggingLibraryNameForOptionalModule() {
        return "optional-module-text-devanagari";
    }

    @Override
    public String getModuleId() {
        return "com.google.mlkit.dynamite.text.devanagari";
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
