package ir.vallaren.wow.Activity;

import android.widget.Spinner;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Data.Province;
import ir.vallaren.wow.Tools.DataRunnable;

import java.util.List;

class Main$4$6 extends DataRunnable {
    final Main$4 parent;
    final Spinner vProvinceSpinner;

    Main$4$6(Main$4 main$4, Spinner spinner) {
        this.parent = main$4;
        this.vProvinceSpinner = spinner;
    }

    /**
     * Fills the province spinner. The placeholder must be appended last, because validation treats
     * index size - 1 as no choice.
     */
    public void run() {
        List<Province> provinces = getPayload().getSuccess().getProvinces();
        Province item = new Province();
        item.setTitle("استان محل سکونت");
        // Adds to the payload's own list.
        provinces.add(item);
        // Includes the placeholder: 10 provinces give 11, with the placeholder at index 10.
        this.parent.retryCount = provinces.size();
        Main$4.FootballSpinnerAdapter localGroupSpinner;
        localGroupSpinner = this.parent.new FootballSpinnerAdapter(this.parent.main.getBaseContext());
        localGroupSpinner.addAll(provinces);
        this.vProvinceSpinner.setAdapter(localGroupSpinner);
        // Defaults to the placeholder when no id matches the player's; on duplicate ids the last
        // match wins.
        int provinceId = provinces.size() - 1;
        for (int x = 0; x < provinces.size(); x++) {
            if (provinces.get(x).getId() == Player.getInstance(this.parent.main.getBaseContext()).getProvinceId()) {
                provinceId = x;
            }
        }
        this.vProvinceSpinner.setSelection(provinceId);
    }
}
