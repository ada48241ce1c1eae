/*
 * Builds the banner view for an in-app push message entirely in code from a PushData payload and a
 * local graphic path. The constructor reads the first action for click reporting and parses
 * optional font and background styling over fixed defaults. It then lays out a fixed-size row of
 * graphic (optionally framed), vertically centred body text and a close button. Taps on the row
 * report the first action's event and link to the inherited listener, and the close button reports
 * onClosed; the hosting fragment turns both into removal.
 */
package inappmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;

import sas.mobile.util.DisplayUtils;
import sas.mobile.util.Logger;

public class PushMessageView extends InAppView
{
    private static final String logTag = "l";

    public static final Object rootLayoutTag = PushMessageView.class.getName() + ".TAG_ROOT_LAYOUT";
    public static final Object bodyTag = PushMessageView.class.getName() + ".TAG_BODY";
    public static final Object graphicTag = PushMessageView.class.getName() + ".TAG_GRAPHIC";
    public static final Object closeButtonTag = PushMessageView.class.getName() + ".TAG_CLOSE_BTN";

    private PushData pushData;
    private ImageView graphicView;
    private RelativeLayout graphicBorderLayout;
    private RelativeLayout rootLayout;
    private TextView bodyText;
    private String actionLink;
    private String actionEvent;

    private boolean shown = true;

    public PushMessageView(Context context, PushData data, String graphicPath)
    {
        super(context, data, graphicPath);

        // Any exception while building is only logged, leaving the view with whatever children
        // were added before it; the root-layout tag at the end is set only when the whole build
        // succeeds.
        try
        {
            this.pushData = data;

            // Only the first action is kept; with no actions, event and link stay null and a tap
            // still reports them.
            if (pushData.actions != null && pushData.actions.length > 0)
            {
                PushData.Action firstAction = pushData.actions[0];
                actionLink = firstAction.link;
                actionEvent = firstAction.event;
            }
            boolean borderPresent = false;

            int msgFontSize;
            int msgFontStyleSettings=0;
            int msgFontColor;
            int msgBackgroundColor;
            int msgBorderColor = 0;
            // Defaults used when the payload carries no styling or parsing stops early: 12 sp dark
            // grey text on a light grey background.
            msgFontSize = 12;
            msgFontColor = Color.parseColor("#4e4e4e");
            msgBackgroundColor = Color.parseColor("#efefef");

            // Parse the custom styling options.
            try
            {
                // Parsing stops at the first exception: a bodyFont with a null style throws at the
                // style check, so the background block is skipped and the default background kept,
                // while the colour and size already read stay applied.
                if (this.pushData.content.bodyFont != null)
                {
                    if (this.pushData.content.bodyFont.color != null)
                    {
                        msgFontColor = Color.parseColor(this.pushData.content.bodyFont.color);
                    }

                    msgFontSize = pushData.content.bodyFont.size;

                    // Only the exact strings bold and italic change the style; normal and any
                    // other value give Typeface.NORMAL.
                    if(!pushData.content.bodyFont.style.equals("normal"))
                    {
                        if (pushData.content.bodyFont.style.equals("bold"))
                        {
                            msgFontStyleSettings = Typeface.BOLD;
                        }
                        else if(pushData.content.bodyFont.style.equals("italic"))
                        {
                            msgFontStyleSettings = Typeface.ITALIC;
                        }
                        else
                        {
                            msgFontStyleSettings = Typeface.NORMAL;
                        }
                    }
                    else
                    {
                        msgFontStyleSettings = Typeface.NORMAL;
                    }

                }

                if (this.pushData.content.background != null)
                {
                    msgBackgroundColor = Color.parseColor(this.pushData.content.background.color);
                    // border is read before borderColor is parsed, so a borderColor that fails to
                    // parse still leaves the border drawn, with colour 0, which is fully
                    // transparent.
                    borderPresent = this.pushData.content.background.border;

                    msgBorderColor = Color.parseColor(this.pushData.content.background.borderColor);
                }


            }
            catch (Exception ex)
            {
                Logger.warn(logTag, "Error parsing push data: " + ex.getMessage());
            }

            // Configure the base layout
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Bottom-centre placement; these rules take effect only when the parent lays out its
            // children as a RelativeLayout.
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            this.setLayoutParams(rlp);

            // Create the root layout.
            rootLayout = new RelativeLayout(getContext());
            // The row is a fixed 360 by 76 dp, and the graphic slot below uses the same 76 dp
            // height.
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 360), DisplayUtils.dpToPx(context, 76)));

            ShapeDrawable backgroundShape = new ShapeDrawable();
            backgroundShape.setShape(new RectShape());
            backgroundShape.getPaint().setColor(msgBackgroundColor);

            if (borderPresent)
            {
                ShapeDrawable border = new ShapeDrawable();
                border.setShape(new RectShape());
                border.getPaint().setColor(msgBorderColor);
                // Stroke width and padding are raw pixels, not dp; the 3 px padding keeps children
                // clear of the 4 px stroke drawn over the background layer.
                border.getPaint().setStrokeWidth(4);
                border.getPaint().setStyle(Paint.Style.STROKE);

                Drawable[] layers = new Drawable[] { backgroundShape, border};

                LayerDrawable layerDrawable = new LayerDrawable(layers);

                rootLayout.setPadding(3, 3, 3, 3);
                rootLayout.setBackground(layerDrawable);
            }
            else
            {
                rootLayout.setBackground(backgroundShape);
            }

            // Configure the callback for touching the layout.
            rootLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A tap anywhere on the row outside the close button reports the action; the
                    // close button has its own click listener and so takes its own taps.
                    notifyActionClicked();
                }
            });

            // Configure the graphic.
            graphicView = new ImageView(getContext());
            // A generated id is needed because the body layout is placed with RIGHT_OF against
            // this view or its border wrapper.
            graphicView.setId(View.generateViewId());
            graphicView.setTag(graphicTag);
            graphicView.setBackgroundColor(msgBackgroundColor);

            RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 85), DisplayUtils.dpToPx(context, 76));

            alp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            alp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            graphicView.setLayoutParams(alp);
            graphicView.setPadding(0, 0, 0, 0);
            graphicView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // If decoding returns null the slot stays empty but keeps its 85 by 76 dp size, so the
            // body still starts at the same position.
            Bitmap img = DisplayUtils.decodeBitmap(getContext(), graphicPath, 85, 76);

            if (img != null)
            {
                graphicView.setImageBitmap(img);
            }
            int borderViewId;

            // With a border, the graphic is wrapped in a same-sized layout whose background is the
            // stroke; the drawable's 3 px padding becomes that layout's padding when set as
            // background, insetting the graphic. Without a colour, or with one that fails to
            // parse, the stroke keeps the paint's default colour.
            if(this.pushData.content.graphicBorder != null )
            {
                if (this.pushData.content.graphicBorder.border) {

                    graphicView.setCropToPadding(true);
                    ShapeDrawable graphicBorderShape = new ShapeDrawable();
                    graphicBorderShape.setShape(new RectShape());
                    if(this.pushData.content.graphicBorder.borderColor != null)
                    {
                        try
                        {
                            graphicBorderShape.getPaint().setColor(Color.parseColor(this.pushData.content.graphicBorder.borderColor));
                        }
                        catch (Exception ex)
                        {
                            Logger.warn(logTag, "Error parsing graphic border color: " + ex.getMessage());
                        }
                    }
                    graphicBorderShape.getPaint().setStrokeWidth(4);
                    graphicBorderShape.getPaint().setStyle(Paint.Style.STROKE);
                    graphicBorderShape.setPadding(3, 3, 3, 3);
                    graphicBorderLayout = new RelativeLayout(getContext());
                    alp = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 85), DisplayUtils.dpToPx(context, 76));
                    alp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    alp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    graphicBorderLayout.setLayoutParams(alp);
                    graphicBorderLayout.setId(View.generateViewId());
                    graphicBorderLayout.addView(graphicView);

                    graphicBorderLayout.setBackground(graphicBorderShape);
                }

            }

            // graphicBorderLayout is non-null only when the border branch above ran, so exactly
            // one of the two views joins the row and its id anchors the body.
            if(graphicBorderLayout != null)
            {
                rootLayout.addView(graphicBorderLayout);

                borderViewId =  graphicBorderLayout.getId();

            }
            else
            {
                rootLayout.addView(graphicView);

                 borderViewId = graphicView.getId();
            }

            //.. Add the body in a nested layout so we can center it.
            RelativeLayout bodyLayout = new RelativeLayout(getContext());

            RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The nested layout sits right of the graphic and is centred vertically in the 76 dp
            // row; its 20 px side margins are raw pixels.
            blp.addRule(RelativeLayout.RIGHT_OF, borderViewId);
            blp.addRule(RelativeLayout.CENTER_VERTICAL);


            blp.setMargins(20, 0, 20, 0);
            bodyLayout.setLayoutParams(blp);

            // Configure the body text.
            bodyText = new TextView(getContext());
            bodyText.setId(View.generateViewId());
            bodyText.setTag(bodyTag);

            String body;

            if (this.pushData.content.body != null)
            {
                body = this.pushData.content.body;
            }
            else
            {
                body = "";
            }

            bodyText.setText(body);
            // Size is in sp, so it scales with the user's font setting; the parsed style is
            // applied on top of the current typeface.
            bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, msgFontSize);
            bodyText.setTypeface(bodyText.getTypeface(), msgFontStyleSettings);
            bodyText.setTextColor(msgFontColor);
            bodyText.setGravity(Gravity.START);
            bodyText.setMaxLines(3);
            bodyText.setEllipsize(TextUtils.TruncateAt.END);

            RelativeLayout.LayoutParams blp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            blp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            blp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            bodyText.setLayoutParams(blp2);
            bodyLayout.addView(bodyText);
            rootLayout.addView(bodyLayout);

            // Configure the close button.
            TextView closeButtonText = new TextView(getContext());
            closeButtonText.setText("\u00D7");
            closeButtonText.setTag(closeButtonTag);

            RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            clp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clp.setMargins(0, 0, 20, 0);

            closeButtonText.setLayoutParams(clp);
            closeButtonText.setBackgroundColor(Color.TRANSPARENT);

            closeButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button only notifies onClosed and removes nothing itself; removal
                    // is left to the listener, which in the fragment removes it.
                    if (listener != null) listener.onClosed();
                }
            });

            rootLayout.addView(closeButtonText);

            this.addView(rootLayout);

            // Assign the tag for the root layout.
            this.setTag(rootLayoutTag);
        }
        catch (Exception e)
        {
            Logger.error(logTag, e.getLocalizedMessage());
        }
    }

    // Notify the listener that the message was clicked.
    private void notifyActionClicked()
    {
        // Without a listener the tap is dropped.
        if (this.listener != null)
        {
            this.listener.onActionClicked(this, actionEvent, actionLink);
        }
    }

}
