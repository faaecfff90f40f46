/*
 * Form kinds; InputForm treats every value except STANDARD as custom.
 */
package com.milerio.android.bluescanner.inputform;

public enum FormType {
    STANDARD,
    HTML,
    JSON
}
