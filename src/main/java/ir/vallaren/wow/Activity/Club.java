/*
 * Menu screen whose only wired control, btnEasy, opens ClubRoom. onCreate inflates the layout and
 * looks up views before the header, option and click steps, because setupClicks needs easyButton
 * assigned.
 */
package ir.vallaren.wow.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.vallaren.wow.R;

public class Club extends BaseActivity
{
    TextView easyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club);
        findViews();
        initHeader();
        initOptions();
        setupClicks();
    }

    private void setupClicks()
    {
        easyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Club.this , ClubRoom.class));
            }
        });
    }

    private void initOptions()
    {


    }

    private void initHeader()
    {


    }

    private void findViews()
    {
        // btnEasy is cast to TextView, so the layout may use any TextView subclass for it.
        easyButton = (TextView) findViewById(R.id.btnEasy);
    }
}
