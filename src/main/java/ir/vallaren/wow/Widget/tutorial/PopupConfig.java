package ir.vallaren.wow.Widget.tutorial;

import android.app.Dialog;
import android.graphics.Color;

/**
 * Look of a tutorial overlay. Padding and the shape offset are in pixels.
 */
public class PopupConfig {

    long animationDuration = 300;
    int overlayColor = Color.parseColor("#cc000000");
    int highlightColor = Color.WHITE;
    int textColor = Color.WHITE;
    int dismissTextColor = Color.WHITE;
    int padding;
    tutorialShape shape = new tutorialShape.TutorialPlainShape();
    boolean overDialog;
    Dialog dialog;

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setDismissTextColor(int dismissTextColor) {
        this.dismissTextColor = dismissTextColor;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setShape(tutorialShape shape) {
        this.shape = shape;
    }

    /** The targets sit in the given dialog, so the overlay must cover it too. */
    public void setDialog(boolean overDialog, Dialog dialog) {
        this.overDialog = overDialog;
        this.dialog = dialog;
    }
}
