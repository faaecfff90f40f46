/*
 * Builds a table indexed by RecognitionScript ordinal that gives each of the five listed scripts a
 * fixed number from 1 to 5. Each entry is set in its own try block, so a NoSuchFieldError for a
 * missing constant leaves only that slot at its default 0. Any constant not listed also maps to 0.
 */
package ocr.ui;

import ocr.RecognitionScript;

public abstract class OcrScriptSwitchMap {
    public static final int[] $SwitchMap$ocr$RecognitionScript = new int[RecognitionScript.values().length];

    static {
        try {
            $SwitchMap$ocr$RecognitionScript[RecognitionScript.TEXT_RECOGNITION_LATIN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ocr$RecognitionScript[RecognitionScript.TEXT_RECOGNITION_CHINESE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ocr$RecognitionScript[RecognitionScript.TEXT_RECOGNITION_DEVANAGARI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ocr$RecognitionScript[RecognitionScript.TEXT_RECOGNITION_JAPANESE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ocr$RecognitionScript[RecognitionScript.TEXT_RECOGNITION_KOREAN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
