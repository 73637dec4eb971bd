package ir.vallaren.wow.Activity;

import android.widget.Spinner;

import ir.vallaren.wow.Data.Group;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Tools.DataRunnable;

import java.util.List;

class Main$4$9 extends DataRunnable {
    final Main$4 parent;
    final Spinner vFootballSpinner;

    Main$4$9(Main$4 main$4, Spinner spinner) {
        this.parent = main$4;
        this.vFootballSpinner = spinner;
    }

    /**
     * Fills the football spinner. The placeholder must be appended last, because validation treats
     * index size - 1 as no choice.
     */
    public void run() {
        List<Group> footballs = getPayload().getSuccess().getFootballs();
        Group item = new Group();
        item.setTitle("تیم فوتبال محبوبتان");
        // Adds to the payload's own list.
        footballs.add(item);
        // Includes the placeholder: 8 teams give 9, with the placeholder at index 8.
        this.parent.maxRetries = footballs.size();
        Main$4.ProvinceSpinnerAdapter localProvinceSpinner;
        localProvinceSpinner = this.parent.new ProvinceSpinnerAdapter(this.parent.main.getBaseContext());
        localProvinceSpinner.addAll(footballs);
        this.vFootballSpinner.setAdapter(localProvinceSpinner);
        // Defaults to the placeholder when no id matches the player's; on duplicate ids the last
        // match wins.
        int groupId = footballs.size() - 1;
        for (int x = 0; x < footballs.size(); x++) {
            if (footballs.get(x).getId() == Player.getInstance(this.parent.main.getBaseContext()).getFootballId()) {
                groupId = x;
            }
        }
        this.vFootballSpinner.setSelection(groupId);
    }
}
