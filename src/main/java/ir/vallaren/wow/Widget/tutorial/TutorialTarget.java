package ir.vallaren.wow.Widget.tutorial;

import android.view.View;

/**
 * One tutorial step: the view it points at, its text, its button text and the caller's tag.
 */
public class TutorialTarget {

    final View view;
    final String text;
    final String button;
    private final Object tag;

    TutorialTarget(View view, String text, String button, Object tag) {
        this.view = view;
        this.text = text;
        this.button = button;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
