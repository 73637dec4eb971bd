/*
 * Static rules screen for the design section. Opening it clears PreferenceStore's
 * firstLoadDesignKey flag. It then styles the header with the title font and eleven body texts
 * with the Ism font, converts tv05's digits to Persian ones and tints the status bar. Both the
 * header back button and system back go through onBackPressed, so the back sound plays before the
 * screen closes.
 */
package ir.vallaren.wow.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.PreferenceStore;
import ir.vallaren.wow.Tools.UiUtils;

public class DesignRule extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_rule);
        // The flag is written false on every open, not only the first one.
        PreferenceStore.getInstance(getBaseContext()).putBoolean(PreferenceStore.firstLoadDesignKey , false);
        ((TextView) findViewById(R.id.tv05)).setText(UiUtils.toPersianDigits(((TextView) findViewById(R.id.tv05)).getText().toString()));
        ((TextView) findViewById(R.id.tvHeaderTitle)).setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        ((TextView) findViewById(R.id.tv01)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv02)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv03)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv04)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv05)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv06)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv07)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv08)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv09)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv10)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView) findViewById(R.id.tv11)).setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        // The header button calls onBackPressed rather than finish(), so the sound and the default
        // back handling match the system back key.
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        setStatusBarColor(getResources().getColor(R.color.design));
    }

    @Override
    public void onBackPressed()
    {
        // playBack is called before super closes the activity.
        Feedback.getInstance(getBaseContext()).playBack();
        super.onBackPressed();
    }
}
