/*
 * Three pages come from two parallel arrays, and one next button steps through them. On the last
 * page the button starts Join for a result, and this activity moves on and closes only when Join
 * returns OK under requestCodeJoin.
 */
package ir.vallaren.wow.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import ir.vallaren.wow.Fragment.TourPageFragment;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;

/**
 * The tour for a new player: a few pages, then Join. A player who signs up or signs in goes on
 * to Main.
 */
public class Welcome extends BaseActivity {

    /**
     * onActivityResult matches this code to recognise the result from Join; results under any
     * other code do nothing here.
     */
    static final int requestCodeJoin = 1000;
    /**
     * images and colors are read at the same index and getCount uses images.length, so both arrays
     * must keep the same length or getItem goes past the end of colors.
     */
    private static final int[] images = {R.drawable.ic_quote, R.drawable.ic_panorama, R.drawable.ic_champions};
    private static final int[] colors = {R.color.solve, R.color.design, R.color.cup};

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its icon and the resolved color value for its position, not the
                // color resource id.
                return TourPageFragment.newInstance(images[position], getResources().getColor(colors[position]));
            }

            @Override
            public int getCount() {
                return images.length;
            }
        });
        TextView nextButton = (TextView) findViewById(R.id.btnNext);
        nextButton.setTypeface(FontProvider.getInstance(this).getIsmBoldFont());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                // With three pages, positions 0 and 1 move forward; at position 2 the tap opens
                // Join instead.
                if (pager.getCurrentItem() < images.length - 1)
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                else
                    startActivityForResult(new Intent(Welcome.this, Join.class), requestCodeJoin);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled Join leaves the player on the tour's last page, where the next button can
        // start it again.
        if (requestCode == requestCodeJoin && resultCode == RESULT_OK) {
            startActivity(new Intent(this, Main.class));
            finish();
        }
    }
}
