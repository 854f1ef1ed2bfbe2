/*
 * Builds one styled string from a list of maps by appending each item's "string" text and styling
 * only that run, according to the optional "color", "size", "relativesize" and "delete" keys.
 */
package cn.galvivo.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import java.util.HashMap;
import java.util.List;

public class SpanUtils2 {
    public static SpannableStringBuilder buildSpannableText(List<HashMap<String, Object>> items) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");
        // Offset where the current item's text starts: after items "ab" and "cde", the next item
        // starts at 5, and "cde" was styled over 2 to 5.
        int cursor = 0;

        for (int i = 0; i < items.size(); i++) {
            HashMap<String, Object> item = items.get(i);
            int length;
            try {
                String text = (String) item.get("string");
                stringBuilder.append(text);

                length = text.length();
                int color;
                if (item.containsKey("color")) {
                    color = (Integer) item.get("color");
                    // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text that later items
                    // append.
                    stringBuilder.setSpan(new ForegroundColorSpan(color), cursor, cursor + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (item.containsKey("size")) {
                    color = (Integer) item.get("size");
                    // AbsoluteSizeSpan with a single int takes the size in pixels.
                    stringBuilder.setSpan(new AbsoluteSizeSpan(color), cursor, cursor + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (item.containsKey("relativesize")) {
                    float size = (Float) item.get("relativesize");
                    stringBuilder.setSpan(new RelativeSizeSpan(size), cursor, cursor + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Only the presence of "delete" matters; its value is never read.
                if (item.containsKey("delete")) {
                    stringBuilder.setSpan(new StrikethroughSpan(), cursor, cursor + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // A missing "string", a value of the wrong type or any other exception discards
                // everything built so far and returns null.
                return null;
            }

            cursor += length;
        }
        return stringBuilder;
    }
}
