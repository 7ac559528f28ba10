/*
 * Fills in a title bar that the activity's layout must include by id, bolding the title text and
 * making the back view finish the activity. The variants also hide the title_line view or show the
 * other text view.
 */
package me.meia.meiaedu.widget.viewController;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import me.meia.meiaedu.R;

public class TitleUtils {

    public static void setTitle(Activity activity, String text) {
        // If the layout lacks any of the looked-up ids, findViewById returns null and the next
        // call on it throws.
        TextView title = (TextView) activity.findViewById(R.id.title);
        title.setText(text);
        // Fake bold thickens the strokes of the current font rather than switching to a bold
        // typeface.
        title.getPaint().setFakeBoldText(true);
        activity.findViewById(R.id.back).setOnClickListener(v -> activity.finish());
    }

    public static void setNoLineTitle(Activity activity, String text) {
        TextView title = (TextView) activity.findViewById(R.id.title);
        title.setText(text);
        title.getPaint().setFakeBoldText(true);
        activity.findViewById(R.id.title_line).setVisibility(View.GONE);
        activity.findViewById(R.id.back).setOnClickListener(v -> activity.finish());
    }

    public static void setTitle(Activity activity, String text, String other) {
        TextView title = (TextView) activity.findViewById(R.id.title);
        title.setText(text);
        title.getPaint().setFakeBoldText(true);
        TextView otherTv = (TextView) activity.findViewById(R.id.other);
        otherTv.setText(other);
        otherTv.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.back).setOnClickListener(v -> activity.finish());
    }
}
