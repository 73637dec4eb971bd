/*
 * Save handler for the additional-info dialog. It checks that a real province and football team
 * are selected and marks each unset spinner with an error. Only then does it send an
 * updateProfileAdditional request built from the spinner tags and the Persian date picker. The
 * request runs through HotDataLoader, with AdditionalInfoSaveError and AdditionalInfoSaved as
 * callbacks; each holds this object to reach the dialog and the activity. Validation depends on
 * CupEntry.provinceCount and footballCount, which ProvincesLoaded and FootballsLoaded set when
 * their lists arrive.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Widget.DatePicker.PersianDatePicker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the dialog's input views so validation and request building read the same widgets the user
 * edited.
 */
class AdditionalInfoSaveClick implements View.OnClickListener {
    final CupEntry parent;
    final Dialog dialog;
    final PersianDatePicker pdp;
    final TextView tvFootballError;
    final TextView tvProvinceError;
    final Spinner vFootballSpinner;
    final Spinner vProvinceSpinner;

    AdditionalInfoSaveClick(CupEntry parent, Dialog dialog, TextView tvProvinceError, TextView tvFootballError, Spinner vProvinceSpinner, Spinner vFootballSpinner, PersianDatePicker pdp) {
        this.parent = parent;
        this.dialog = dialog;
        this.tvProvinceError = tvProvinceError;
        this.tvFootballError = tvFootballError;
        this.vProvinceSpinner = vProvinceSpinner;
        this.vFootballSpinner = vFootballSpinner;
        this.pdp = pdp;
    }

    public void onClick(View view) {
        // Nothing is sent when validation fails, and the error views shown by validateInput stay
        // visible until the next click.
        if (validateInput()) {
            new HotDataLoader.Builder(this.parent.main).addAuthParams(buildUpdateParams()).setOnError(new AdditionalInfoSaveError(this)).setOnSuccess(new AdditionalInfoSaved(this)).build().execute();
        }
    }

    // The placeholder item is the last entry of each spinner; selecting it counts as no choice.
    private boolean validateInput() {
        boolean valid = true;
        // Errors and backgrounds are reset first, so a field fixed since the last click no longer
        // shows as wrong.
        this.tvProvinceError.setVisibility(View.GONE);
        this.tvFootballError.setVisibility(View.GONE);
        this.vProvinceSpinner.setBackground(this.parent.main.getResources().getDrawable(R.drawable.box));
        this.vFootballSpinner.setBackground(this.parent.main.getResources().getDrawable(R.drawable.box));
        // provinceCount holds the province list size including the appended placeholder, so
        // provinceCount - 1 is the placeholder: 10 provinces give 11, so index 10 fails.
        if (this.vProvinceSpinner.getSelectedItemPosition() == this.parent.provinceCount - 1) {
            valid = false;
            this.tvProvinceError.setText("لطفا استان محل سکونت خود را انتخاب کنید.");
            this.tvProvinceError.setVisibility(View.VISIBLE);
            this.vProvinceSpinner.setBackground(this.parent.main.getResources().getDrawable(R.drawable.box_error));
        }
        // footballCount holds the football list size in the same way. The checks are independent,
        // so both errors can show together.
        if (this.vFootballSpinner.getSelectedItemPosition() == this.parent.footballCount - 1) {
            valid = false;
            this.tvFootballError.setText("لطفا یکی از گزینه های تیم فوتبال را انتخاب کنید.");
            this.tvFootballError.setVisibility(View.VISIBLE);
            this.vFootballSpinner.setBackground(this.parent.main.getResources().getDrawable(R.drawable.box_error));
        }
        // True only when neither spinner sits on its placeholder.
        return valid;
    }

    private Map<String, String> buildUpdateParams() {
        Map<String, String> params = new HashMap<>();
        params.put("method", HotDataLoader.ApiMethod.updateProfileAdditional.toString());
        // The server ID is read from the tag of the selected item view, so that view must carry an
        // Integer tag.
        params.put("provinceID", String.valueOf(((Integer) this.vProvinceSpinner.getSelectedView().getTag()).intValue()));
        params.put("footballID", String.valueOf(((Integer) this.vFootballSpinner.getSelectedView().getTag()).intValue()));
        // Day, month and year come from three separate calls to getDisplayPersianDate and are sent
        // as decimal strings.
        params.put("day", String.valueOf(this.pdp.getDisplayPersianDate().getDay()));
        params.put("month", String.valueOf(this.pdp.getDisplayPersianDate().getMonth()));
        params.put("year", String.valueOf(this.pdp.getDisplayPersianDate().getYear()));
        return params;
    }
}
