/*
 * Success callback for the province list. It appends a placeholder Province and records the list
 * size in CupEntry.provinceCount. It then fills the spinner through a ProvinceSpinnerAdapter and
 * preselects the player's saved province.
 */
package ir.vallaren.wow.Activity;

import android.widget.Spinner;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Data.Province;
import ir.vallaren.wow.Tools.DataRunnable;

import java.util.List;

class ProvincesLoaded extends DataRunnable {
    final CupEntry parent;
    final Spinner vProvinceSpinner;

    ProvincesLoaded(CupEntry parent, Spinner spinner) {
        this.parent = parent;
        this.vProvinceSpinner = spinner;
    }

    public void run() {
        List<Province> provinces = getPayload().getSuccess().getProvinces();
        Province item = new Province();
        item.setTitle("استان محل سکونت");
        // The placeholder goes last, which is why AdditionalInfoSaveClick treats position
        // provinceCount - 1 as no choice.
        provinces.add(item);
        this.parent.provinceCount = provinces.size();
        CupEntry.ProvinceSpinnerAdapter provinceAdapter = this.parent.new ProvinceSpinnerAdapter(this.parent.main.getBaseContext());
        provinceAdapter.addAll(provinces);
        this.vProvinceSpinner.setAdapter(provinceAdapter);
        // Defaults to the placeholder. The loop moves to the last entry whose ID equals the
        // player's province ID: IDs 2, 5, 8 plus placeholder with saved 8 select index 2.
        int selection = provinces.size() - 1;
        for (int x = 0; x < provinces.size(); x++) {
            if (provinces.get(x).getId() == Player.getInstance(this.parent.main.getBaseContext()).getProvinceId()) {
                selection = x;
            }
        }
        this.vProvinceSpinner.setSelection(selection);
    }
}
