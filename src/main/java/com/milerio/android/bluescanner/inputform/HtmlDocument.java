/*
 * Holds an HTML form's text as a mutable string and reads form metadata out of it. fromAsset loads
 * an asset line by line. parseInfo builds a FormDescriptor from meta tags, the title and the
 * additional-styles markers. replaceText and replaceWithList rewrite placeholders in place and
 * indent multi-line inserts by joinIndented's rule, so later calls see the edited html.
 */
package com.milerio.android.bluescanner.inputform;


import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.milerio.android.bluescanner.inputform.field.FieldType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlDocument {
    /**
     * Mutable: the replace methods and HtmlForm.applyAdditionalStyles overwrite it.
     */
    public String html;

    public HtmlDocument(String html) {
        this.html = html;
    }

    /**
     * Each line break, together with any whitespace before it, becomes CRLF plus six spaces, and
     * the items are joined the same way; null items become empty. Example: ["a\nb", "c"] gives a,
     * CRLF, six spaces, b, CRLF, six spaces, c.
     */
    public static String joinIndented(List arrayList) {
        ArrayList lines = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str != null) {
                str = str.replaceAll("\\s*\\r?\\n", "\r\n      ");
            } else {
                str = "";
            }
            lines.add(str);
        }
        return TextUtils.join("\r\n      ", lines);
    }

    public static HtmlDocument fromAsset(Context context, String str) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            // Reads as UTF-8 and ends every line, the last one included, with CRLF, whatever the
            // source line ending was.
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(str), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    sb.append(readLine);
                    sb.append("\r\n");
                } else {
                    String content = sb.toString();
                    try {
                        bufferedReader.close();
                    } catch (IOException unused) {
                    }
                    return new HtmlDocument(content);
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException unused) {
                }
            }
            throw th;
        }
    }

    public final String getMetaContent(String str) {
        // Matched with CASE_INSENSITIVE | DOTALL, so a meta tag may span lines. The name is not
        // quoted, so it must hold no regex metacharacters. Only the first match counts, and name
        // must come before content.
        Matcher matcher = Pattern.compile("<meta.*?name=\"" + str + "\".*?content=\"(.*?)\"",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(this.html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // Null means no matching meta tag, which callers can tell apart from empty content.
        return null;
    }

    public final FormDescriptor parseInfo() {
        ArrayList arrayList = new ArrayList();
        // The icons value is comma-separated; items are upper-cased but not trimmed, so a space
        // after a comma stays in the name passed to FieldType.fromString.
        String metaContent = getMetaContent("icons");
        if (!TextUtils.isEmpty(metaContent)) {
            String[] split = metaContent.split(",");
            for (int i = 0; i < split.length; i++) {
                arrayList.add(FieldType.fromString(split[i].toUpperCase(Locale.US)));
            }
        }
        // A LOCATION icon implies location is needed unless a NeedsLocation tag exists; its value
        // then wins, and Boolean.parseBoolean makes any text other than "true" in any case false.
        boolean contains = arrayList.contains(FieldType.LOCATION);
        String needsLocationValue = getMetaContent("NeedsLocation");
        if (needsLocationValue != null) {
            contains = Boolean.parseBoolean(needsLocationValue);
        }
        // Only records whether both style markers appear in order; HtmlForm.applyAdditionalStyles
        // later replaces that region.
        boolean find = Pattern.compile("(<!-- %BEGIN_ADDITIONAL_STYLES% -->)[\\s\\S]*(<!-- %END_ADDITIONAL_STYLES% -->)").matcher(this.html).find();
        // The match is greedy with DOTALL, so with several title elements the capture runs to the
        // last closing tag.
        Matcher matcher = Pattern.compile("<title>(.*)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(this.html);
        FormDescriptor formDescriptor = new FormDescriptor();
        String group = matcher.find() ? matcher.group(1) : null;
        // Turns the title's markup into plain text, using Html.fromHtml with flags on API 24 and above and the
        // one-argument Html.fromHtml below it.
        if (group != null && Build.VERSION.SDK_INT >= 24) {
            group = Html.fromHtml(group, Html.FROM_HTML_MODE_LEGACY).toString();
        } else if (group != null) {
            group = Html.fromHtml(group).toString();
        }
        formDescriptor.title = group;
        formDescriptor.fieldTypes = arrayList;
        formDescriptor.locationRequired = contains;
        formDescriptor.additionalStylesSupported = find;
        return formDescriptor;
    }

    /**
     * Replaces every literal occurrence of target; a null replacement removes it, and a multi-line
     * replacement gets the same CRLF plus six-space indent as joinIndented.
     */
    public final void replaceText(String target, String replacement) {
        if (replacement != null) {
            replacement = replacement.replaceAll("\\s*\\r?\\n", "\r\n      ");
        } else {
            replacement = "";
        }
        this.html = this.html.replace(target, replacement);
    }

    public final void replaceWithList(String target, List arrayList) {
        this.html = this.html.replace(target, joinIndented(arrayList));
    }
}
