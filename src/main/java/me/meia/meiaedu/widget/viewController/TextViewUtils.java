/*
 * Builds styled text in three foreground-colour runs: before start, from start to end, and from
 * end to the end of the text, with the middle run highlighted.
 */
package me.meia.meiaedu.widget.viewController;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import me.meia.meiaedu.R;

public class TextViewUtils {

    /**
     * Indices must satisfy 0 <= start <= end <= text.length(), or setSpan throws; for "ab12cd"
     * with start 2 and end 4, "ab" and "cd" are gray and "12" green, and start 0 leaves the first
     * run empty.
     */
    public static SpannableStringBuilder setDiffrentColor(Context context, String text, int start, int end){
        SpannableStringBuilder builder = new SpannableStringBuilder( text );
        ForegroundColorSpan green = new ForegroundColorSpan(context.getResources().getColor(R.color.green_k));
        ForegroundColorSpan gray = new ForegroundColorSpan(context.getResources().getColor(R.color.gray_m));
        builder.setSpan(gray, 0, start,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(green, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        // a span set again only moves: the tail gets one of its own
        builder.setSpan(new ForegroundColorSpan(gray.getForegroundColor()), end, text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        return builder;
    }

    /**
     * Same three runs with caller-chosen colour resource ids: the first id colours the middle run,
     * the second the runs on either side.
     */
    public static SpannableStringBuilder setDiffrentColor(Context context, String text, int start, int end,int colorId1, int colorId){
        SpannableStringBuilder builder = new SpannableStringBuilder( text );
        ForegroundColorSpan highlight = new ForegroundColorSpan(context.getResources().getColor(colorId1));
        ForegroundColorSpan normal = new ForegroundColorSpan(context.getResources().getColor(colorId));
        builder.setSpan(normal, 0, start,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(highlight, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(new ForegroundColorSpan(normal.getForegroundColor()), end, text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        return builder;
    }
}
