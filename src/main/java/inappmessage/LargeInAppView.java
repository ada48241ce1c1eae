/*
 * Builds a vertical stack of a close button, the graphic, the title and the body. Colours and text
 * size come from the push content, with defaults where it has none. Clicks on the close button and
 * the graphic are reported to the listener set on InAppView.
 */
package inappmessage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;

import sas.mobile.util.DisplayUtils;
import sas.mobile.util.Logger;

/**
 * The large message: a × close button, the graphic, the title and the body, on the message's
 * background. A tap on the graphic reports the first action.
 */
public class LargeInAppView extends InAppView {

    /**
     * The public tags let other code find the close button and graphic with findViewWithTag.
     */
    public static final Object closeButtonTag = LargeInAppView.class.getName() + ".TAG_CLOSE_BTN";
    public static final Object graphicTag = LargeInAppView.class.getName() + ".TAG_GRAPHIC";

    public LargeInAppView(Activity context, PushData pushData, String graphicPath) {
        super(context, pushData, graphicPath);
        setOrientation(VERTICAL);
        PushData.Content content = pushData.content;
        int textColor = Color.parseColor("#4e4e4e");
        int background = Color.parseColor("#efefef");
        int textSize = 12;
        // All three overrides share one try, so an unparsable body colour at the first step also
        // leaves the text size and background at their defaults.
        try {
            if (content.bodyFont != null && content.bodyFont.color != null) {
                textColor = Color.parseColor(content.bodyFont.color);
            }
            if (content.bodyFont != null && content.bodyFont.size > 0) {
                textSize = content.bodyFont.size;
            }
            if (content.background != null && content.background.color != null) {
                background = Color.parseColor(content.background.color);
            }
        } catch (IllegalArgumentException e) {
            Logger.warn("LargeInAppView", "Error parsing push data: " + e.getMessage());
        }
        setBackgroundColor(background);

        TextView close = new TextView(context);
        close.setText("\u00D7");
        close.setTag(closeButtonTag);
        close.setTextColor(textColor);
        close.setGravity(Gravity.END);
        close.setOnClickListener(v -> {
            if (listener != null) listener.onClosed();
        });
        addView(close, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ImageView graphic = new ImageView(context);
        graphic.setTag(graphicTag);
        graphic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The bitmap is requested at 320 by 320; when it is null, the image view stays empty but
        // still takes its space and its click.
        Bitmap bitmap = DisplayUtils.decodeBitmap(context, graphicPath, 320, 320);
        if (bitmap != null) {
            graphic.setImageBitmap(bitmap);
        }
        // The first action is read once, here; with no actions the click reports a null event and
        // link.
        final PushData.Action action = pushData.actions != null && pushData.actions.length > 0 ? pushData.actions[0] : null;
        graphic.setOnClickListener(v -> {
            if (listener != null) listener.onActionClicked(this, action == null ? null : action.event, action == null ? null : action.link);
        });
        // A height of 0 with weight 1 gives the graphic whatever height the close button and texts
        // leave.
        addView(graphic, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        for (String text : new String[] {content.title, content.body}) {
            if (text != null) {
                TextView view = new TextView(context);
                view.setText(text);
                view.setTextColor(textColor);
                // The title is 4 sp larger than the body and bold: with the default size of 12,
                // that is 16 sp against 12 sp. A null title or body adds no view.
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, text == content.title ? textSize + 4 : textSize);
                if (text == content.title) view.setTypeface(view.getTypeface(), Typeface.BOLD);
                // setPadding takes pixels, not dp.
                view.setPadding(20, 10, 20, 10);
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
