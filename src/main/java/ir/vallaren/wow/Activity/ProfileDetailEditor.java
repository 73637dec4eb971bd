/*
 * Handles a click by opening a dialog where the player picks a province, a favourite football team
 * and a Persian birthday, and writes the choices back into the Profile2 activity's fields and
 * views. Two HotDataLoader requests fetch the province and team lists, and each appends a
 * placeholder hint entry before filling its spinner through one of the two inner adapters. An
 * error or failure on either request cancels the dialog. On accept, validate rejects a spinner
 * left on its placeholder, and only then are ids, titles and the birthday copied into the profile.
 * provinceCount and teamCount are shared between the load callbacks and validate.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Context;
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
import ir.vallaren.wow.Data.Province;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Widget.DatePicker.PersianDatePicker;
import ir.vallaren.wow.Widget.DatePicker.util.PersianDate;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProfileDetailEditor
  implements View.OnClickListener
{
  /**
   * Size of the team list including the placeholder, set when the team request succeeds; validate
   * treats position teamCount - 1 as no choice made.
   */
  int teamCount;
  /**
   * Size of the province list including the placeholder, set when the province request succeeds
   * and read by validate.
   */
  int provinceCount;
  /**
   * The activity whose provinceId, footballId and birthday fields seed the dialog and receive the
   * accepted values.
   */
  final Profile2 profile;

  ProfileDetailEditor(Profile2 profile)
  {
    this.profile = profile;
  }

  @Override
  public void onClick(View view)
  {
    Feedback.getInstance(this.profile.getBaseContext()).playClick();
    // A new dialog is built on every click, so each opening starts both list requests again.
    final Dialog dialog = new Dialog(this.profile);
    Window window = dialog.getWindow();
    // The feature must be requested before setContentView or the window throws.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves only the layout's own drawing visible.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.dialog_set_additional);
    final TextView tvProvinceError = (TextView)dialog.findViewById(R.id.tvProvinceError);
    final Spinner spProvince = (Spinner)dialog.findViewById(R.id.spProvince);
    final TextView tvFootballError = (TextView)dialog.findViewById(R.id.tvFootballError);
    final Spinner spFootball = (Spinner)dialog.findViewById(R.id.spFootball);
    final PersianDatePicker pdpBirthday = (PersianDatePicker)dialog.findViewById(R.id.pdpBirthday);
    final TextView tvAccept = (TextView)dialog.findViewById(R.id.tvAccept);
    final TextView tvCancel = (TextView)dialog.findViewById(R.id.tvCancel);
    // Limit the height of the spinners' drop-down popups through the hidden mPopup field
    try
    {
      // mPopup is a private field of the platform Spinner; any failure here, such as the field
      // being absent or the popup not being a ListPopupWindow, is only logged and the drop-downs
      // keep their default height.
      Field popup = Spinner.class.getDeclaredField("mPopup");
      popup.setAccessible(true);
      ListPopupWindow provincePopup = (ListPopupWindow)popup.get(spProvince);
      // 216 dp becomes screen pixels here, e.g. 648 px at a density of 3.
      provincePopup.setHeight((int)UiUtils.dpToPx(this.profile.getBaseContext(), 216.0F));
      ListPopupWindow footballPopup = (ListPopupWindow)popup.get(spFootball);
      footballPopup.setHeight((int)UiUtils.dpToPx(this.profile.getBaseContext(), 216.0F));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    tvCancel.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmFont());
    tvAccept.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmFont());
    tvProvinceError.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmUltraLightFont());
    tvFootballError.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmUltraLightFont());
    pdpBirthday.setFont(FontProvider.getInstance(this.profile.getBaseContext()).getIsmLightFont(), 18, this.profile.getResources().getColor(R.color.text));
    // The cache time is 86,400,000 ms, that is 24 hours, and the request carries only the method
    // entry from buildProvinceParams.
    new HotDataLoader.Builder(this.profile).addAuthParams(buildProvinceParams()).setCacheTime(86400000L).setOnError(new DataRunnable()
    {
      @Override
      public void run()
      {
        // Shows the server's error message and code, then closes the dialog since the spinner
        // cannot be filled.
        UiUtils.showToast(profile, getPayload().getError().getMessage(), getPayload().getError().getCode());
        dialog.cancel();
      }
    }).setOnSuccess(new DataRunnable()
    {
      @Override
      public void run()
      {
        List<Province> provinces = getPayload().getSuccess().getProvinces();
        Province placeholder = new Province();
        placeholder.setTitle("استان محل سکونت");
        // Appending puts the placeholder at the last index, which ProvinceAdapter.getCount hides
        // from the drop-down.
        provinces.add(placeholder);
        // Counts the placeholder too, e.g. 31 provinces give provinceCount 32 with the hint at
        // index 31.
        provinceCount = provinces.size();
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(profile.getBaseContext());
        provinceAdapter.addAll(provinces);
        spProvince.setAdapter(provinceAdapter);
        // Starts on the placeholder and moves to the entry whose id equals the profile's current
        // provinceId; if several match, the last one wins.
        int selection = provinces.size() - 1;
        for (int j = 0; j < provinces.size(); j++)
        {
          if (provinces.get(j).getId() == profile.provinceId)
            selection = j;
        }
        spProvince.setSelection(selection);
      }
    }).setOnFailure(new DataRunnable()
    {
      @Override
      public void run()
      {
        // Failure closes the dialog without a toast.
        dialog.cancel();
      }
    }).build().execute();
    // Same flow as the province request, for the team list and profile.footballId.
    new HotDataLoader.Builder(this.profile).addAuthParams(buildFootballParams()).setCacheTime(86400000L).setOnError(new DataRunnable()
    {
      @Override
      public void run()
      {
        UiUtils.showToast(profile, getPayload().getError().getMessage(), getPayload().getError().getCode());
        dialog.cancel();
      }
    }).setOnSuccess(new DataRunnable()
    {
      @Override
      public void run()
      {
        List<Group> teams = getPayload().getSuccess().getFootballs();
        Group placeholder = new Group();
        placeholder.setTitle("تیم فوتبال محبوبتان");
        teams.add(placeholder);
        // Counts the placeholder, so the hint sits at index teamCount - 1.
        teamCount = teams.size();
        TeamAdapter teamAdapter = new TeamAdapter(profile.getBaseContext());
        teamAdapter.addAll(teams);
        spFootball.setAdapter(teamAdapter);
        int selection = teams.size() - 1;
        for (int j = 0; j < teams.size(); j++)
        {
          if (teams.get(j).getId() == profile.footballId)
            selection = j;
        }
        spFootball.setSelection(selection);
      }
    }).setOnFailure(new DataRunnable()
    {
      @Override
      public void run()
      {
        dialog.cancel();
      }
    }).build().execute();
    tvCancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Feedback.getInstance(profile.getBaseContext()).playClick();
        // Cancel only closes the dialog; the profile's fields and views stay as they were.
        dialog.cancel();
      }
    });
    // The stored birthday is shown only when day, month and year are all positive; otherwise the
    // picker keeps its own initial date.
    if ((this.profile.birthDay > 0) && (this.profile.birthMonth > 0) && (this.profile.birthYear > 0))
    {
      PersianDate birthday = new PersianDate();
      birthday.setDate(this.profile.birthYear, this.profile.birthMonth, this.profile.birthDay);
      pdpBirthday.setDisplayPersianDate(birthday);
    }
    tvAccept.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Feedback.getInstance(profile.getBaseContext()).playClick();
        // While validate reports an error nothing is written and the dialog stays open.
        if (validate())
        {
          // Each row view's tag is its title TextView, and that TextView's tag is the item id as
          // an Integer, both set in the adapters' getView.
          profile.provinceId = ((Integer)((TextView)spProvince.getSelectedView().getTag()).getTag()).intValue();
          profile.footballId = ((Integer)((TextView)spFootball.getSelectedView().getTag()).getTag()).intValue();
          // Day, month and year come from the picker's Persian date, so the profile holds a
          // Persian calendar birthday.
          profile.birthDay = pdpBirthday.getDisplayPersianDate().getDay();
          profile.birthMonth = pdpBirthday.getDisplayPersianDate().getMonth();
          profile.birthYear = pdpBirthday.getDisplayPersianDate().getYear();
          // The profile screen shows the decade name derived from the year and the chosen titles
          // read from the same tagged TextViews.
          profile.yearsView.setText(UiUtils.persianDecadeName(profile.birthYear));
          profile.provinceView.setText(((TextView)spProvince.getSelectedView().getTag()).getText());
          profile.footballView.setText(((TextView)spFootball.getSelectedView().getTag()).getText());
          dialog.cancel();
        }
      }

      // The last entry of each spinner is the placeholder hint, which is not a valid choice
      private boolean validate()
      {
        boolean hasError = false;
        // Errors and error backgrounds are cleared before each check.
        tvProvinceError.setVisibility(View.GONE);
        tvFootballError.setVisibility(View.GONE);
        spProvince.setBackground(profile.getResources().getDrawable(R.drawable.box));
        spFootball.setBackground(profile.getResources().getDrawable(R.drawable.box));
        // Both checks always run, so the player sees every missing choice at once rather than one
        // per press.
        if (spProvince.getSelectedItemPosition() == provinceCount - 1)
        {
          tvProvinceError.setText("لطفا استان محل سکونت خود را انتخاب کنید.");
          tvProvinceError.setVisibility(View.VISIBLE);
          spProvince.setBackground(profile.getResources().getDrawable(R.drawable.box_error));
          hasError = true;
        }
        if (spFootball.getSelectedItemPosition() == teamCount - 1)
        {
          tvFootballError.setText("لطفا یکی از گزینه های تیم فوتبال را انتخاب کنید.");
          tvFootballError.setVisibility(View.VISIBLE);
          spFootball.setBackground(profile.getResources().getDrawable(R.drawable.box_error));
          hasError = true;
        }
        // True only when both spinners are off their placeholder.
        return !hasError;
      }
    });
    // The dialog's root view dBase grows from half to full size on both axes over 500 ms with a
    // bouncing ease.
    new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase)).addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5F, 1.0F).addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5F, 1.0F).setInterpolator(Ease.BOUNCE_OUT).setDuration(500).build().start();
    dialog.show();
  }

  /**
   * Builds a fresh map holding only the method key that asks for the province list.
   */
  Map<String, String> buildProvinceParams()
  {
    Map<String, String> params = new HashMap<>();
    params.put("method", HotDataLoader.ApiMethod.getProvince.toString());
    return params;
  }

  /**
   * Builds a fresh map holding only the method key that asks for the football team list.
   */
  Map<String, String> buildFootballParams()
  {
    Map<String, String> params = new HashMap<>();
    params.put("method", HotDataLoader.ApiMethod.getFootball.toString());
    return params;
  }

  /**
   * Spinner adapter for the team list, whose last item is the placeholder appended in the success
   * callback.
   */
  class TeamAdapter extends ArrayAdapter<Group>
  {
    public TeamAdapter(Context context)
    {
      super(context, 0);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      // Drop-down rows get the same look, tags and slide-in as the selected row.
      return getView(position, convertView, parent);
    }

    // Hides the trailing placeholder entry from the list
    @Override
    public int getCount()
    {
      // E.g. 16 items (15 teams plus the hint) report 15, so the drop-down lists indices 0 to 14.
      return super.getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new row is inflated on every call, so each row shown runs its slide-in animation.
      View view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, null);
      TextView title = (TextView)view.findViewById(R.id.tvTitle);
      title.setTypeface(FontProvider.getInstance(ProfileDetailEditor.this.profile.getBaseContext()).getIsmFont());
      // Position equals getCount only for the hidden placeholder, which the spinner still draws as
      // its selected view; it gets the hint colour and real teams the normal colour.
      if (position == getCount())
        title.setTextColor(ProfileDetailEditor.this.profile.getResources().getColor(R.color.profileHint));
      else
        title.setTextColor(ProfileDetailEditor.this.profile.getResources().getColor(R.color.profile));
      title.setText(getItem(position).getTitle());
      // The id goes on the TextView and the TextView on the row, the chain the accept handler
      // reads back.
      title.setTag(getItem(position).getId());
      view.setTag(title);
      // Rows slide in from 10 dp to the left with a quart ease-out.
      new ViewAnimator2.AnimationBuilder(view).addDpProperty(getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0).setInterpolator(Ease.QUART_OUT).build().start();
      return view;
    }
  }

  /**
   * Same as TeamAdapter, for the province list and its trailing placeholder.
   */
  class ProvinceAdapter extends ArrayAdapter<Province>
  {
    public ProvinceAdapter(Context context)
    {
      super(context, 0);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      return getView(position, convertView, parent);
    }

    // Hides the trailing placeholder entry from the list
    @Override
    public int getCount()
    {
      // E.g. provinceCount 32 reports 31, so index 31, the hint, is never offered as a choice.
      return super.getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, null);
      TextView title = (TextView)view.findViewById(R.id.tvTitle);
      title.setTypeface(FontProvider.getInstance(ProfileDetailEditor.this.profile.getBaseContext()).getIsmFont());
      // Only the placeholder, drawn as the selected view when nothing is chosen, reaches this
      // position and takes the hint colour.
      if (position == getCount())
        title.setTextColor(ProfileDetailEditor.this.profile.getResources().getColor(R.color.profileHint));
      else
        title.setTextColor(ProfileDetailEditor.this.profile.getResources().getColor(R.color.profile));
      title.setText(getItem(position).getTitle());
      // The row view carries the title TextView and the TextView carries the province id, read
      // back on accept.
      title.setTag(getItem(position).getId());
      view.setTag(title);
      new ViewAnimator2.AnimationBuilder(view).addDpProperty(getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0).setInterpolator(Ease.QUART_OUT).build().start();
      return view;
    }
  }
}
