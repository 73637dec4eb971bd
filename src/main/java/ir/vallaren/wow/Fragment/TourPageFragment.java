/*
 * Shows one page of a tour: an image resource over a solid background colour, both passed through
 * the fragment's arguments by newInstance.
 */
package ir.vallaren.wow.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.vallaren.wow.R;

public class TourPageFragment extends Fragment {

    int imageRes;
    int color;

    public TourPageFragment(){}

    /**
     * The values go into the arguments bundle under keys onCreate reads back, so they return when
     * the framework recreates the fragment through the empty constructor.
     */
    public static TourPageFragment newInstance(int imageRes,int color){
        TourPageFragment fragment = new TourPageFragment();
        Bundle args = new Bundle();
        args.putInt("imageID",imageRes);
        args.putInt("color",color);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageRes = getArguments().getInt("imageID");
        color = getArguments().getInt("color");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tour_page,null);
        ImageView iv =(ImageView) v.findViewById(R.id.iv);
        iv.setImageResource(imageRes);
        // color is applied as a packed colour value, not a resource id.
        iv.setBackgroundColor(color);
        return v;
    }
}
