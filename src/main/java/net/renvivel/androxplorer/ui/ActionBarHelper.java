/*
 * Builds compat action-bar buttons into a container. addButton creates an ImageButton styled with
 * actionbarCompatItemStyle, sized to the configured button width and full height, and attaches
 * whichever listeners are non-null. It then surrounds the button with separators chosen by
 * position. addSeparator appends one separator to the end of the container, so call order decides
 * layout order.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import net.renvivel.androxplorer.R;

public class ActionBarHelper {

    public static View addButton(int iconId, int descriptionId,
                                 int position, View.OnClickListener onClickListener,
                                 View.OnLongClickListener longClickListener, Activity activity,
                                 ViewGroup container) {
        View v = null;
        ViewGroup.LayoutParams params = null;

        ImageButton button = new ImageButton(activity, null, R.attr.actionbarCompatItemStyle);
        int width = (int) activity.getResources().getDimension(R.dimen.actionbar_compat_button_width);
        params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

        button.setLayoutParams(params);
        button.setImageResource(iconId);
        button.setContentDescription(activity.getResources().getString(descriptionId));
        if (onClickListener != null)
            button.setOnClickListener(onClickListener);
        if (longClickListener != null)
            button.setOnLongClickListener(longClickListener);

        v = button;

        // Separators by position: 0 puts one before the button, 1 one after, 2 one on each side, 3
        // or more one after, and a negative value none.
        if (position == 0 || position == 2) {
            addSeparator(activity, container);
        }

        container.addView(v);

        if (position > 0)
            addSeparator(activity, container);

        return v;
    }

    public static void addSeparator(Activity activity, ViewGroup container) {
        ImageView separatorView = new ImageView(activity, null, R.attr.actionbarCompatSeparatorStyle);
        // Width 2 is in pixels, not density-independent units.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(2,
                ViewGroup.LayoutParams.MATCH_PARENT);
        separatorView.setLayoutParams(params);

        container.addView(separatorView);
    }
}
