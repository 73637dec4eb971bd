package ir.vallaren.wow.Widget.tutorial;

import android.graphics.Rect;

/**
 * Shape of the highlighted frame around a tutorial target.
 */
public abstract class tutorialShape {

    /** Turns the target's rectangle (padding included) into the highlighted one. */
    abstract void adjust(Rect rect);

    /** The plain rectangle around the target. */
    public static class TutorialPlainShape extends tutorialShape {
        @Override
        void adjust(Rect rect) {
        }
    }

    /** The plain rectangle moved by dx, dy pixels. */
    public static class Offset extends tutorialShape {
        private final int dx, dy;

        public Offset(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        @Override
        void adjust(Rect rect) {
            rect.offset(dx, dy);
        }
    }
}
