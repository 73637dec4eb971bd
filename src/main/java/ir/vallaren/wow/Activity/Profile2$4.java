package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Context;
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

/**
 * Click handler that opens a dialog for picking province, favourite football team and birthday,
 * and writes the accepted values back to the profile.
 */
class Profile2$4
  implements View.OnClickListener
{
  /**
   * Both counts include the trailing placeholder entry and stay 0 until their list loads.
   */
  int teamCount;
  int provinceCount;
  final Profile2 profile;

  Profile2$4(Profile2 paramProfile2)
  {
    this.profile = paramProfile2;
  }

  @Override
  public void onClick(View paramView)
  {
    Feedback.getInstance(this.profile.getBaseContext()).playClick();
    final Dialog localDialog = new Dialog(this.profile);
    Window localWindow = localDialog.getWindow();
    // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView or the
    // window throws.
    localWindow.requestFeature(1);
    localWindow.setBackgroundDrawable(new ColorDrawable(0));
    localDialog.setCanceledOnTouchOutside(true);
    localDialog.setCancelable(true);
    localDialog.setContentView(R.layout.dialog_set_additional);
    final TextView localTextView1 = (TextView)localDialog.findViewById(R.id.tvProvinceError);
    final Spinner localSpinner1 = (Spinner)localDialog.findViewById(R.id.spProvince);
    final TextView localTextView2 = (TextView)localDialog.findViewById(R.id.tvFootballError);
    final Spinner localSpinner2 = (Spinner)localDialog.findViewById(R.id.spFootball);
    final PersianDatePicker localPersianDatePicker = (PersianDatePicker)localDialog.findViewById(R.id.pdpBirthday);
    final TextView localTextView3 = (TextView)localDialog.findViewById(R.id.tvAccept);
    final TextView localTextView4 = (TextView)localDialog.findViewById(R.id.tvCancel);
    // Limit the height of the spinners' drop-down popups through the hidden mPopup field
    try
    {
      // mPopup is a private Spinner field, so lookup can fail on some platform builds; the catch
      // leaves both spinners with their default popup height instead of 216dp.
      Field localField = Spinner.class.getDeclaredField("mPopup");
      localField.setAccessible(true);
      ListPopupWindow localListPopupWindow1 = (ListPopupWindow)localField.get(localSpinner1);
      localListPopupWindow1.setHeight((int)UiUtils.dpToPx(this.profile.getBaseContext(), 216.0F));
      ListPopupWindow localListPopupWindow2 = (ListPopupWindow)localField.get(localSpinner2);
      localListPopupWindow2.setHeight((int)UiUtils.dpToPx(this.profile.getBaseContext(), 216.0F));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    localTextView4.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmFont());
    localTextView3.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmFont());
    localTextView1.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmUltraLightFont());
    localTextView2.setTypeface(FontProvider.getInstance(this.profile.getBaseContext()).getIsmUltraLightFont());
    localPersianDatePicker.setFont(FontProvider.getInstance(this.profile.getBaseContext()).getIsmLightFont(), 18, this.profile.getResources().getColor(R.color.text));
    // Province list is cached for 86400000 ms, which is 24 hours.
    new HotDataLoader.Builder(this.profile).addAuthParams(buildProvinceParams()).setCacheTime(86400000L).setOnError(new DataRunnable()
    {
      @Override
      public void run()
      {
        UiUtils.showToast(profile, getPayload().getError().getMessage(), getPayload().getError().getCode());
        // A failure in either list closes the whole dialog, since neither spinner can be validated
        // without its list.
        localDialog.cancel();
      }
    }).setOnSuccess(new DataRunnable()
    {
      @Override
      public void run()
      {
        List<Province> localList = getPayload().getSuccess().getProvinces();
        // The placeholder goes last so the adapters can hide it by returning one less than the
        // real count.
        Province localProvince = new Province();
        localProvince.setTitle("استان محل سکونت");
        localList.add(localProvince);
        provinceCount = localList.size();
        ProvinceAdapter localProvinceAdapter = new ProvinceAdapter(profile.getBaseContext());
        localProvinceAdapter.addAll(localList);
        localSpinner1.setAdapter(localProvinceAdapter);
        // Defaults to the placeholder; if no province matches the saved id, it stays selected and
        // validate() rejects it.
        int i = -1 + localList.size();
        for (int j = 0; j < localList.size(); j++)
        {
          if (localList.get(j).getId() == profile.provinceId)
            i = j;
        }
        localSpinner1.setSelection(i);
      }
    }).setOnFailure(new DataRunnable()
    {
      @Override
      public void run()
      {
        localDialog.cancel();
      }
    }).build().execute(new Void[0]);
    new HotDataLoader.Builder(this.profile).addAuthParams(buildFootballParams()).setCacheTime(86400000L).setOnError(new DataRunnable()
    {
      @Override
      public void run()
      {
        UiUtils.showToast(profile, getPayload().getError().getMessage(), getPayload().getError().getCode());
        localDialog.cancel();
      }
    }).setOnSuccess(new DataRunnable()
    {
      @Override
      public void run()
      {
        List<Group> localList = getPayload().getSuccess().getFootballs();
        Group localGroup = new Group();
        localGroup.setTitle("تیم فوتبال محبوبتان");
        localList.add(localGroup);
        // Same layout as the province list: the placeholder is the last entry and the fallback
        // selection.
        teamCount = localList.size();
        TeamAdapter localTeamAdapter = new TeamAdapter(profile.getBaseContext());
        localTeamAdapter.addAll(localList);
        localSpinner2.setAdapter(localTeamAdapter);
        int i = -1 + localList.size();
        for (int j = 0; j < localList.size(); j++)
        {
          if (localList.get(j).getId() == profile.footballId)
            i = j;
        }
        localSpinner2.setSelection(i);
      }
    }).setOnFailure(new DataRunnable()
    {
      @Override
      public void run()
      {
        localDialog.cancel();
      }
    }).build().execute(new Void[0]);
    localTextView4.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        Feedback.getInstance(profile.getBaseContext()).playClick();
        localDialog.cancel();
      }
    });
    // Prefills only when all three parts are set; otherwise the picker keeps its own default date.
    if ((this.profile.birthDay > 0) && (this.profile.birthMonth > 0) && (this.profile.birthYear > 0))
    {
      PersianDate localPersianDate = new PersianDate();
      localPersianDate.setDate(this.profile.birthYear, this.profile.birthMonth, this.profile.birthDay);
      localPersianDatePicker.setDisplayPersianDate(localPersianDate);
    }
    localTextView3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        Feedback.getInstance(profile.getBaseContext()).playClick();
        if (validate())
        {
          // The row's tag is its title TextView, whose own tag is the Integer id set in getView;
          // both tags must stay in that shape.
          profile.provinceId = ((Integer)((TextView)localSpinner1.getSelectedView().getTag()).getTag()).intValue();
          profile.footballId = ((Integer)((TextView)localSpinner2.getSelectedView().getTag()).getTag()).intValue();
          profile.birthDay = localPersianDatePicker.getDisplayPersianDate().getDay();
          profile.birthMonth = localPersianDatePicker.getDisplayPersianDate().getMonth();
          profile.birthYear = localPersianDatePicker.getDisplayPersianDate().getYear();
          // Only the decade of the birth year is shown in the profile.
          profile.yearsView.setText(UiUtils.persianDecadeName(profile.birthYear));
          profile.provinceView.setText(((TextView)localSpinner1.getSelectedView().getTag()).getText());
          profile.footballView.setText(((TextView)localSpinner2.getSelectedView().getTag()).getText());
          localDialog.cancel();
        }
      }

      // The last entry of each spinner is the placeholder hint, which is not a valid choice
      private boolean validate()
      {
        boolean hasError = false;
        // 8 is View.GONE and 0 is View.VISIBLE; errors and error backgrounds are cleared before
        // each check.
        localTextView1.setVisibility(8);
        localTextView2.setVisibility(8);
        localSpinner1.setBackground(profile.getResources().getDrawable(R.drawable.box));
        localSpinner2.setBackground(profile.getResources().getDrawable(R.drawable.box));
        // Before a list loads its count is 0 and a spinner without an adapter reports position -1,
        // so accepting early also fails validation.
        if (localSpinner1.getSelectedItemPosition() == provinceCount - 1)
        {
          localTextView1.setText("لطفا استان محل سکونت خود را انتخاب کنید.");
          localTextView1.setVisibility(0);
          localSpinner1.setBackground(profile.getResources().getDrawable(R.drawable.box_error));
          hasError = true;
        }
        if (localSpinner2.getSelectedItemPosition() == teamCount - 1)
        {
          localTextView2.setText("لطفا یکی از گزینه های تیم فوتبال را انتخاب کنید.");
          localTextView2.setVisibility(0);
          localSpinner2.setBackground(profile.getResources().getDrawable(R.drawable.box_error));
          hasError = true;
        }
        return !hasError;
      }
    });
    new ViewAnimator2.AnimationBuilder(localDialog.findViewById(R.id.dBase)).addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5F, 1.0F).addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5F, 1.0F).setInterpolator(Ease.BOUNCE_OUT).setDuration(500).build().start();
    localDialog.show();
  }

  Map<String, String> buildProvinceParams()
  {
    Map<String, String> localHashMap = new HashMap<>();
    localHashMap.put("method", HotDataLoader.ApiMethod.getProvince.toString());
    return localHashMap;
  }

  Map<String, String> buildFootballParams()
  {
    Map<String, String> localHashMap = new HashMap<>();
    localHashMap.put("method", HotDataLoader.ApiMethod.getFootball.toString());
    return localHashMap;
  }

  class TeamAdapter extends ArrayAdapter<Group>
  {
    public TeamAdapter(Context context)
    {
      super(context, 0);
    }

    @Override
    public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      // The drop-down rows use the same view as the closed spinner, including the hint colour.
      return getView(paramInt, paramView, paramViewGroup);
    }

    // Hides the trailing placeholder entry from the list
    @Override
    public int getCount()
    {
      // The adapter always holds at least the placeholder, so the result is never negative. With
      // 20 teams plus the placeholder, 20 rows are listed and index 20 is still reachable through
      // setSelection.
      return super.getCount() - 1;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      View localView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, null);
      TextView localTextView = (TextView)localView.findViewById(R.id.tvTitle);
      localTextView.setTypeface(FontProvider.getInstance(Profile2$4.this.profile.getBaseContext()).getIsmFont());
      // Only the hidden placeholder has position == getCount(); it is drawn in the hint colour
      // when it is the current selection.
      if (paramInt == getCount())
        localTextView.setTextColor(Profile2$4.this.profile.getResources().getColor(R.color.profileHint));
      else
        localTextView.setTextColor(Profile2$4.this.profile.getResources().getColor(R.color.profile));
      localTextView.setText(((Group)getItem(paramInt)).getTitle());
      localTextView.setTag(Integer.valueOf(((Group)getItem(paramInt)).getId()));
      localView.setTag(localTextView);
      // Each row slides in from 10dp to the left as it is built.
      new ViewAnimator2.AnimationBuilder(localView).addDpProperty(getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0).setInterpolator(Ease.QUART_OUT).build().start();
      return localView;
    }
  }

  class ProvinceAdapter extends ArrayAdapter<Province>
  {
    public ProvinceAdapter(Context context)
    {
      super(context, 0);
    }

    @Override
    public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      return getView(paramInt, paramView, paramViewGroup);
    }

    // Hides the trailing placeholder entry from the list
    @Override
    public int getCount()
    {
      // Same rule as the team adapter: the last entry is the placeholder, and the list hides it.
      return super.getCount() - 1;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      View localView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, null);
      TextView localTextView = (TextView)localView.findViewById(R.id.tvTitle);
      localTextView.setTypeface(FontProvider.getInstance(Profile2$4.this.profile.getBaseContext()).getIsmFont());
      // Position equals getCount() only for the placeholder, which is shown as a hint.
      if (paramInt == getCount())
        localTextView.setTextColor(Profile2$4.this.profile.getResources().getColor(R.color.profileHint));
      else
        localTextView.setTextColor(Profile2$4.this.profile.getResources().getColor(R.color.profile));
      localTextView.setText(((Province)getItem(paramInt)).getTitle());
      localTextView.setTag(Integer.valueOf(((Province)getItem(paramInt)).getId()));
      localView.setTag(localTextView);
      new ViewAnimator2.AnimationBuilder(localView).addDpProperty(getContext(), ViewAnimator2.ViewProperty.translationX, -10, 0).setInterpolator(Ease.QUART_OUT).build().start();
      return localView;
    }
  }
}
