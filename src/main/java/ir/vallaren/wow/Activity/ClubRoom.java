/*
 * Drag-and-drop board: touching the test image starts a drag that carries the image view itself as
 * local state, and three flow layouts plus the bottom layout act as drop targets. A target is
 * tinted while the drag is over it. On drop the image is moved out of its current parent into the
 * target with the shared itemParams size and margins. Setup order matters: findViews must assign
 * every view and itemParams before typefaces and listeners are applied.
 */
package ir.vallaren.wow.Activity;

import android.content.ClipData;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wefika.flowlayout.FlowLayout;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Widget.VerticalTextView;

public class ClubRoom extends BaseActivity implements View.OnDragListener , View.OnTouchListener
{
    VerticalTextView verticalText4 , verticalText3 , verticalText2;
    FlowLayout flowLayout4 , flowLayout3 , flowLayout2;
    ImageView testImage;
    RelativeLayout bottomLayout;
    /**
     * One LayoutParams object is reused by every drop: 40 dp square with 8 dp margins on all
     * sides.
     */
    FlowLayout.LayoutParams  itemParams;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_room);
        findViews();
        applyTypefaces();
        initExtra();
        setupListeners();
    }

    private void setupListeners()
    {
        // The four containers receive drag events only because this activity is set as their drag
        // listener.
        testImage.setOnTouchListener(this);
        flowLayout4.setOnDragListener(this);
        flowLayout3.setOnDragListener(this);
        flowLayout2.setOnDragListener(this);
        bottomLayout.setOnDragListener(this);
    }

    private void initExtra()
    {

    }

    private void applyTypefaces()
    {
        verticalText4.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        verticalText3.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        verticalText2.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
    }

    private void findViews()
    {
        verticalText4 = (VerticalTextView) findViewById(R.id.vtv4);
        verticalText3 = (VerticalTextView) findViewById(R.id.vtv3);
        verticalText2 = (VerticalTextView) findViewById(R.id.vtv2);
        testImage = (ImageView) findViewById(R.id.ivTest01);
        flowLayout4 = (FlowLayout) findViewById(R.id.fl4);
        flowLayout3 = (FlowLayout) findViewById(R.id.fl3);
        flowLayout2 = (FlowLayout) findViewById(R.id.fl2);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);
        // Each dpToPx result is cast to int, so fractional pixels are truncated.
        itemParams = new FlowLayout.LayoutParams((int) UiUtils.dpToPx(getBaseContext() , 40), (int) UiUtils.dpToPx(getBaseContext() , 40));
        itemParams.setMargins((int)UiUtils.dpToPx(getBaseContext() , 8), (int)UiUtils.dpToPx(getBaseContext() , 8), (int)UiUtils.dpToPx(getBaseContext() , 8), (int)UiUtils.dpToPx(getBaseContext() , 8));
    }

    @Override
    public boolean onDrag(View v, DragEvent event)
    {
        final int action = event.getAction();

        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // receiving the later events of the same drag; a view that returns false at start gets
        // none of them.
        switch (action)
        {
            case DragEvent.ACTION_DRAG_STARTED:
                // do nothing
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // The tint marks the container the shadow is over; EXITED and ENDED reset it to
                // the background color.
                v.setBackgroundColor(getResources().getColor(R.color.designHint));
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                v.setBackgroundColor(getResources().getColor(R.color.background));
                break;
            case DragEvent.ACTION_DROP:
                // Dropped, reassign View to ViewGroup
                View view = (View) event.getLocalState();
                // The dragged view is removed from its old parent first, because a view that still
                // has a parent cannot be added to another; addView without an index appends it, so
                // dropping on its own container moves it to the end.
                ViewGroup owner = (ViewGroup) view.getParent();
                owner.removeView(view);
                ViewGroup container = (ViewGroup) v;
                container.addView(view, itemParams);
                view.setVisibility(View.VISIBLE);
                break;
            // Every view that listened to the drag gets ENDED, so each one clears its own
            // highlight here, and shows the item again if no target took it.
            case DragEvent.ACTION_DRAG_ENDED:
                v.setBackgroundColor(getResources().getColor(R.color.background));
                if (!event.getResult()) ((View) event.getLocalState()).setVisibility(View.VISIBLE);
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Logs the action code of every touch under a fixed tag.
        Log.w("Arman" , "event "+motionEvent.getAction());
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Start dragging the item touched
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            // The view itself is passed as local state, which onDrag reads back on DROP and ENDED;
            // the clip data is empty, and onDrag never reads it.
            view.startDrag(data, shadowBuilder, view, 0);
            // Hidden so only the shadow appears to move. It becomes visible again on drop, or
            // when the drag ends without one (the touch stream goes to the drag, so no ACTION_UP).
            view.setVisibility(View.INVISIBLE);
            return true;
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            view.setVisibility(View.VISIBLE);
            return true;
        }
        else
        {
            // Other actions return false and are left unconsumed.
            return false;
        }
    }
}
