/*
 * Drives the club's easy room under Robolectric. Each drag is a touch on the item followed by drag
 * events sent to the room's decor view. The test checks that the item is moved into each drop
 * target in turn and stays in its last target when dropped nowhere.
 */
package ir.vallaren.wow.Activity;

import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;

import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ClubTest extends AppTest {

    /** Touches the item, then lets the window drop it on the middle of the target, or, with no target, nowhere. */
    private static void drag(ClubRoom room, View item, View target) {
        // The touch at (0, 0) must start the drag, which hides the item until the drag ends.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.INVISIBLE, item.getVisibility());
        float x = 0, y = 0;
        if (target != null) {
            int[] at = new int[2];
            target.getLocationInWindow(at);
            // The drop point is the target's centre in window coordinates; a target at (40, 100)
            // sized 200×120 gives (140, 160).
            x = at[0] + target.getWidth() / 2f;
            y = at[1] + target.getHeight() / 2f;
        }
        // Without a target, only STARTED and ENDED are sent, with a false result, as for a drag
        // released over nothing.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
            if (action != DragEvent.ACTION_DROP || target != null)
                room.getWindow().getDecorView().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                        .setResult(target != null).setX(x).setY(y).setLocalState(item).build());
        // Lets work posted by the drag handlers run before the caller checks the item's parent.
        idle();
    }

    @Test
    public void clubOpensTheRoomWhereTheItemIsDraggedOntoEachTarget() {
        signIn("کاوه");
        Main main = startMain();
        tap(main, R.id.btnClub);
        Club club = next(main, Club.class);
        tap(club, R.id.btnEasy);
        ClubRoom room = next(club, ClubRoom.class);
        View item = room.findViewById(R.id.ivTest01);
        for (int target : new int[]{R.id.fl4, R.id.fl3, R.id.fl2, R.id.rlBottom}) {
            drag(room, item, room.findViewById(target));
            assertSame(room.findViewById(target), item.getParent());
            assertEquals(View.VISIBLE, item.getVisibility());
        }
        // The drag with no target must leave the item in rlBottom, the last target, and visible
        // again.
        drag(room, item, null);
        assertSame(room.findViewById(R.id.rlBottom), item.getParent());
        assertEquals(View.VISIBLE, item.getVisibility());
    }
}
