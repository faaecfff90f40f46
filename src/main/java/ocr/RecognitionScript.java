/*
 * Five script models; OcrSettings.load falls back to TEXT_RECOGNITION_LATIN.
 */
package ocr;

public enum RecognitionScript {
    TEXT_RECOGNITION_LATIN,
    TEXT_RECOGNITION_CHINESE,
    TEXT_RECOGNITION_DEVANAGARI,
    TEXT_RECOGNITION_JAPANESE,
    TEXT_RECOGNITION_KOREAN;

}
