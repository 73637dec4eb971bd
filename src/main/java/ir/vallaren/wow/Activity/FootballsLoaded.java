/*
 * Success callback for the football-team list. It appends a placeholder Group and records the list
 * size in CupEntry.footballCount. It then fills the spinner through a FootballSpinnerAdapter and
 * preselects the player's saved team.
 */
package ir.vallaren.wow.Activity;

import android.widget.Spinner;

import ir.vallaren.wow.Data.Group;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Tools.DataRunnable;

import java.util.List;

class FootballsLoaded extends DataRunnable {
    final CupEntry parent;
    final Spinner vFootballSpinner;

    FootballsLoaded(CupEntry parent, Spinner spinner) {
        this.parent = parent;
        this.vFootballSpinner = spinner;
    }

    public void run() {
        List<Group> footballs = getPayload().getSuccess().getFootballs();
        Group item = new Group();
        item.setTitle("تیم فوتبال محبوبتان");
        // The placeholder goes last, which is why AdditionalInfoSaveClick treats position
        // footballCount - 1 as no choice.
        footballs.add(item);
        this.parent.footballCount = footballs.size();
        CupEntry.FootballSpinnerAdapter footballAdapter = this.parent.new FootballSpinnerAdapter(this.parent.main.getBaseContext());
        footballAdapter.addAll(footballs);
        this.vFootballSpinner.setAdapter(footballAdapter);
        // Defaults to the placeholder. The loop moves to the last entry whose ID equals the
        // player's football ID: IDs 3, 7, 9 plus placeholder with saved 7 select index 1.
        int selection = footballs.size() - 1;
        for (int x = 0; x < footballs.size(); x++) {
            if (footballs.get(x).getId() == Player.getInstance(this.parent.main.getBaseContext()).getFootballId()) {
                selection = x;
            }
        }
        this.vFootballSpinner.setSelection(selection);
    }
}
