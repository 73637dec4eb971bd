/*
 * Routes a tap on a cup entry in Main: if the stored player year is -1 it asks whether to fill in
 * leaderboard details, otherwise it opens LeaderBoard for a result. showAdditionalInfoDialog
 * builds a form with province and football spinners and a Persian birthday picker. It fills both
 * spinners through HotDataLoader with a cache time of 86400000 ms (24 × 60 × 60 × 1000, one day),
 * passing this CupEntry and the dialog or spinner to small listener classes. The two nested
 * adapters share one rule: the last backing item is a hint, left out of the count but coloured as
 * a hint when drawn at that index.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.Data.Group;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Data.Province;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Widget.DatePicker.PersianDatePicker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class CupEntry implements View.OnClickListener {

    int provinceCount;
    int footballCount;
    /**
     * Hosting activity, used as the dialog context, to start LeaderBoard and to reach resources
     * and fonts.
     */
    final Main main;


    @Override
    public void onClick(View v) {
        // The click sound plays before the branch, so both the prompt path and the leaderboard
        // path give feedback.
        Feedback.getInstance(main.getBaseContext()).playClick();

        // A year of -1 leads to the prompt, whose text asks whether to complete leaderboard
        // details; any other value goes straight to the leaderboard.
        if (Player.getInstance(main.getBaseContext()).getYear() == -1) {
            final Dialog dialog = new Dialog(main);
            Window window = dialog.getWindow();
            // The feature must be requested before setContentView, or the platform throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_message);

            // These lookups only work after setContentView, because the views come from
            // dialog_message.
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvMessage);
            TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

            // Only the message and the two buttons are used, so the title view is removed from
            // layout rather than left blank.
            tvTitle.setVisibility(View.GONE);
            tvContent.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmLightFont());
            tvCancel.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmFont());
            tvAccept.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmFont());


            tvContent.setText("آیا میخواهید اطلاعات مربوط به جدول امتیازات را برای خود تکمیل کنید؟");
            tvCancel.setText("فعلا نه");
            tvAccept.setText("بله");

            // Both listeners receive this CupEntry and the dialog, so they can act on the dialog
            // and call back into this class.
            tvCancel.setOnClickListener(new CupPromptDeclineClick(this, dialog));
            tvAccept.setOnClickListener(new CupPromptAcceptClick(this, dialog));

            // Initialize animation
            new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                    .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1)
                    .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1)
                    .setInterpolator(Ease.BOUNCE_OUT)
                    .setDuration(500)
                    .build()
                    .start();

            dialog.show();
        } else {
            // The request code lets Main tell this result apart in its activity-result handling.
            main.startActivityForResult(new Intent(main, LeaderBoard.class), Main.requestCodeProfile);
        }

    }

    CupEntry(final Main main) {
        this.main = main;
    }

    final void showAdditionalInfoDialog() {

        final Dialog dialog = new Dialog(main);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_set_additional);
        final TextView tvProvinceError = (TextView) dialog.findViewById(R.id.tvProvinceError);
        Spinner spProvince = (Spinner) dialog.findViewById(R.id.spProvince);
        TextView tvFootballError = (TextView) dialog.findViewById(R.id.tvFootballError);
        Spinner spFootball = (Spinner) dialog.findViewById(R.id.spFootball);
        final PersianDatePicker pdpBirthday = (PersianDatePicker) dialog.findViewById(R.id.pdpBirthday);
        TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        //setting popup size
        try {
            // Reaches the private mPopup field of Spinner by reflection. Any failure, such as a
            // missing field or a popup that is not a ListPopupWindow, lands in the catch and
            // leaves the spinners with their default popup height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spProvince);
            // 216 dp becomes pixels for the current density; at density 2.0 that is 432, and the
            // cast drops any fraction.
            popupWindow.setHeight((int) UiUtils.dpToPx(main.getBaseContext(), 216));

            // Get private mPopup member variable and try cast to ListPopupWindow
            popupWindow = (ListPopupWindow) popup.get(spFootball);
            popupWindow.setHeight((int) UiUtils.dpToPx(main.getBaseContext(), 216));
        } catch (Exception e) {
            // Silently fail...
            e.printStackTrace();
        }


        // Fonts are set after the lookups above and before show, so the first frame already uses
        // them.
        tvCancel.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmFont());
        tvAccept.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmFont());
        tvProvinceError.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmUltraLightFont());
        tvFootballError.setTypeface(FontProvider.getInstance(main.getBaseContext()).getIsmUltraLightFont());
        // The picker text uses size 18 and the text colour from resources.
        pdpBirthday.setFont(FontProvider.getInstance(main.getBaseContext()).getIsmLightFont(), 18, main.getResources().getColor(R.color.text));
        //loading province spinner data
        new HotDataLoader.Builder(main).addAuthParams(buildProvinceParams()).setCacheTime(86400000L).setOnError(new ProvincesLoadError(this, dialog)).setOnSuccess(new ProvincesLoaded(this, spProvince)).setOnFailure(new ProvincesLoadFailure(this, dialog)).build().execute();
        //loading football spinner data
        new HotDataLoader.Builder(main).addAuthParams(buildFootballParams()).setCacheTime(86400000L).setOnError(new FootballsLoadError(this, dialog)).setOnSuccess(new FootballsLoaded(this, spFootball)).setOnFailure(new FootballsLoadFailure(this, dialog)).build().execute();

        // This runs on back press or an outside touch, which are allowed because the dialog is
        // cancelable; the Cancel button has its own listener below.
        dialog.setOnCancelListener(new AdditionalInfoCancelled(this));
        tvCancel.setOnClickListener(new AdditionalInfoCancelClick(this, dialog));
        // The save listener gets both error labels, both spinners and the picker, so it can check
        // the selections and read the birthday in one place.
        tvAccept.setOnClickListener(new AdditionalInfoSaveClick(this, dialog, tvProvinceError, tvFootballError, spProvince, spFootball, pdpBirthday));
        // Initialize animation
        new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase)).addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5F, 1.0F).addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5F, 1.0F).setInterpolator(Ease.BOUNCE_OUT).setDuration(500).build().start();
        dialog.show();
    }

    /**
     * Each call returns a new map holding only the method key; the builder's addAuthParams takes
     * it from there.
     */
    Map<String, String> buildProvinceParams() {
        Map<String, String> provinceData = new HashMap<>();
        provinceData.put("method", HotDataLoader.ApiMethod.getProvince.toString());
        return provinceData;
    }

    Map<String, String> buildFootballParams() {
        Map<String, String> footballData = new HashMap<>();
        footballData.put("method", HotDataLoader.ApiMethod.getFootball.toString());
        return footballData;
    }

    /**
     * Adapter whose last item is a hint rather than a real choice. The resource id passed to super
     * is 0 because getView inflates spinner_row itself.
     */
    class FootballSpinnerAdapter extends ArrayAdapter<Group> {
        public FootballSpinnerAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Drop-down rows are built exactly like the closed spinner view.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.getView(position, convertView, parent);
        }

        /**
         * With 5 loaded items, the last being the hint, this returns 4, so the list shows rows 0
         * to 3. Index 4 is drawn only if the spinner is set to it. An empty backing list gives -1.
         */
        public int getCount() {
            return super.getCount() - 1;
        }

        public View getView(int position, View view, ViewGroup parentView) {
            // A new row is inflated on every call; convertView is not reused.
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.spinner_row, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.tvTitle);
            txtTitle.setTypeface(FontProvider.getInstance(CupEntry.this.main.getBaseContext()).getIsmFont());
            // Index getCount() is the hidden last item, so only that row gets the hint colour.
            if (position == this.getCount()) {
                txtTitle.setTextColor(CupEntry.this.main.getResources().getColor(R.color.profileHint));
            } else {
                txtTitle.setTextColor(CupEntry.this.main.getResources().getColor(R.color.profile));
            }

            txtTitle.setText(this.getItem(position).getTitle());
            // The item id is stored as the view tag so a caller can read the chosen id straight
            // from the selected view.
            view.setTag(this.getItem(position).getId());
            // Each row slides in from -10 dp to 0 with a quart-out ease when it is created.
            new ViewAnimator2.AnimationBuilder(view).addDpProperty(this.getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0).setInterpolator(Ease.QUART_OUT).build().start();
            return view;
        }
    }

    /**
     * Follows the same hint-as-last-item rule as FootballSpinnerAdapter.
     */
    class ProvinceSpinnerAdapter extends ArrayAdapter<Province> {
        public ProvinceSpinnerAdapter(Context context) {
            super(context, 0);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.getView(position, convertView, parent);
        }

        /**
         * As in the football adapter, the last province is a hint and is left out of the count;
         * for example, 32 loaded items give 31 visible rows.
         */
        public int getCount() {
            return super.getCount() - 1;
        }

        public View getView(int position, View view, ViewGroup parentView) {
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.spinner_row, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.tvTitle);
            txtTitle.setTypeface(FontProvider.getInstance(CupEntry.this.main.getBaseContext()).getIsmFont());
            if (position == this.getCount()) {
                txtTitle.setTextColor(CupEntry.this.main.getResources().getColor(R.color.profileHint));
            } else {
                txtTitle.setTextColor(CupEntry.this.main.getResources().getColor(R.color.profile));
            }

            txtTitle.setText(this.getItem(position).getTitle());
            // The province id goes into the tag, just as the football adapter stores the group id.
            view.setTag(this.getItem(position).getId());
            new ViewAnimator2.AnimationBuilder(view).addDpProperty(this.getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0).setInterpolator(Ease.QUART_OUT).build().start();
            return view;
        }
    }
}
