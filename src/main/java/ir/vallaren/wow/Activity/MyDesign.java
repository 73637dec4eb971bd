/*
 * Shows the signed-in player's own submitted questions as an expandable list, fetched from the
 * server each time the screen resumes. onCreate finds the views, styles and animates the header,
 * and wires the back and bottom buttons. onResume calls loadMyDesigns: on success it replaces the
 * list adapter and toggles the empty-state text, and on error or failure it closes the screen.
 * Tapping a row opens or closes its detail panel, and the open state is stored on the Question so
 * recycled rows restore it. Rows still waiting or needing edits get a menu that opens the editor
 * with the question id or deletes after confirmation, and a successful delete reloads the list.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.Data.Question;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen listing the current player's designed questions; the view fields are filled once by
 * findViews and then used by binding, animation and loading.
 */
public class MyDesign extends BaseActivity {

    ImageView ivAttachment;
    NetworkOriginalImageView ivAvatar;
    ListView lvMain;
    TextView tvNo;
    TextView tv;
    ImageView ivBottomShadow;

    /**
     * findViews must run before init, because bindViews and animateViews dereference the fields it
     * fills; swapping the order would throw a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_my);
        findViews();
        init();
        actions();
    }

    /**
     * Both handlers play a sound before acting; the bottom button opens Design with no
     * "questionID" extra, unlike openEditor below, which passes the id of an existing question.
     */
    private void actions() {
        // btn back click listener
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playBack();
                onBackPressed();
            }
        });
        // btn bottom click listener
        findViewById(R.id.rlBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                startActivity(new Intent(MyDesign.this, Design.class));
            }
        });

    }

    /**
     * Fonts, colors and the avatar are applied before the entry animations start, so the header
     * animates in already styled.
     */
    private void init() {
        // bind views
        bindViews();
        // animate views
        animateViews();
    }

    /**
     * Both views start offset by 40dp, converted to pixels by addDpProperty, and ease back to
     * their layout position: the avatar along X and the text along Y.
     */
    private void animateViews() {
        // view : user avatar
        // property : translationX
        // property-val: from 40 to 0
        // interpolator: EaseOutQuart
        // duration : default
        new ViewAnimator2.AnimationBuilder(ivAvatar)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationX, 40, 0)
                .setInterpolator(Ease.QUART_OUT)
                .build()
                .start();

        // view : text
        // property : translationY
        // property-val: from below to 0
        // interpolator: EaseOutQuart
        // duration : default
        new ViewAnimator2.AnimationBuilder(tv)
                .addDpProperty(getBaseContext(), ViewAnimator2.ViewProperty.translationY, 40, 0)
                .setInterpolator(Ease.QUART_OUT)
                .build()
                .start();
    }

    /**
     * Loading here rather than in onCreate makes the list refetch whenever the screen returns to
     * the foreground, for example after editing in Design.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // load user designs
        loadMyDesigns();
    }

    /**
     * Sends a request whose only method parameter is myDesign and installs three callbacks: error
     * shows the server message and closes, success rebinds the list, failure closes without a
     * message.
     */
    private void loadMyDesigns() {
        // get design of user
        new HotDataLoader.Builder(this)
                .addAuthParams(buildRequestParams())
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        // toast error message
                        UiUtils.showToast(MyDesign.this , getPayload().getError().getMessage() , getPayload().getError().getCode());
                        // Closing after the toast means the screen is never left open with a list
                        // that could not be loaded.
                        finish();
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {
                        // get result
                        List<Question> result = getPayload().getSuccess().getDesigned();
                        // make adapter and set to list
                        QuestionAdapter adapter = new QuestionAdapter(getBaseContext());
                        adapter.addAll(result);
                        // The adapter is set even when the result is empty, so an earlier
                        // non-empty list is cleared and only the empty-state text shows.
                        lvMain.setAdapter(adapter);

                        // check for empty result
                        if (result.size() == 0)
                            tvNo.setVisibility(View.VISIBLE);
                        else
                            tvNo.setVisibility(View.GONE);
                    }
                })
                .setOnFailure(new DataRunnable() {
                    @Override
                    public void run() {
                        // Failure closes the screen silently, while the error path above first
                        // shows a toast.
                        finish();
                    }
                })
                .build()
                .execute();
    }

    /**
     * The status bar takes the design color, the header texts get their custom fonts, the header
     * avatar loads from the player's avatar URL through the shared Volley image loader, and the
     * attachment icon is tinted with the hint color.
     */
    private void bindViews() {
        // set custom fonts
        // view : header
        // fonts: ismFont & titleFont
        setStatusBarColor(getResources().getColor(R.color.design));
        tv.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        ((TextView)findViewById(R.id.tvHeaderTitle)).setTypeface(
                FontProvider.getInstance(getBaseContext()).getTitleFont());
        tvNo.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        // load user avatar
        // colorize icons
        ivAvatar.setImageUrl(Player.getInstance(getBaseContext()).getAvatar() ,
                VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
        ivAttachment.setColorFilter(getResources().getColor(R.color.textHint),PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Only the API method is put in this map; it is handed to addAuthParams on the loader builder.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        // set api method
        params.put("method",HotDataLoader.ApiMethod.myDesign.toString());
        return params;
    }


    /**
     * Every lookup here must match an id in the design_my layout, or the cast field stays null and
     * later calls fail.
     */
    private void findViews() {
        // find views
        lvMain = (ListView)findViewById(R.id.lvMain);
        tvNo = (TextView)findViewById(R.id.tvNo);
        tv = (TextView)findViewById(R.id.tv);
        ivAttachment = (ImageView)findViewById(R.id.ivAttachment);
        ivAvatar = (NetworkOriginalImageView)findViewById(R.id.ivAvatar);
        ivBottomShadow = (ImageView)findViewById(R.id.ivBottomShadow);
    }

    /**
     * Built with resource id 0 because getView inflates design_my_row itself, so ArrayAdapter's
     * own row creation is never used.
     */
    private class QuestionAdapter extends ArrayAdapter<Question>{

        public QuestionAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Dropdown rows reuse the normal row layout and binding.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position , convertView , parent);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Works in two phases: one-time styling when a row is freshly inflated, then per-position
         * binding on every call, since recycled rows keep their styling but must show new data.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Fonts, tints and the avatar are set only for a new row; a recycled convertView
            // already carries them.
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).
                        inflate(R.layout.design_my_row, null);
                NetworkOriginalImageView ivAvatar = (NetworkOriginalImageView) row.findViewById(R.id.ivAvatar);
                ImageButton ibMore = (ImageButton) row.findViewById(R.id.ibMore);
                TextView tvType = (TextView) row.findViewById(R.id.tvType);
                TextView tvDate = (TextView) row.findViewById(R.id.tvDate);
                TextView tvCategory = (TextView) row.findViewById(R.id.tvCategory);
                TextView tvQuestion = (TextView) row.findViewById(R.id.tvQuestion);
                TextView tvStatus = (TextView) row.findViewById(R.id.tvStatus);
                TextView tvIncome= (TextView) row.findViewById(R.id.tvIncome);
                TextView tvComment = (TextView) row.findViewById(R.id.tvComment);
                TextView tv1= (TextView) row.findViewById(R.id.tv1);
                TextView tv2= (TextView) row.findViewById(R.id.tv2);
                TextView tv3= (TextView) row.findViewById(R.id.tv3);
                TextView tvOfferCount	= (TextView) row.findViewById(R.id.tvOfferCount);
                TextView tvSolveCount= (TextView) row.findViewById(R.id.tvSolveCount);
                TextView tvSkipCount= (TextView) row.findViewById(R.id.tvSkipCount);


                tvType.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                tvDate.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                tvCategory.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvQuestion.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tvStatus.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
                tvIncome.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvComment.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                tv1.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tv2.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tv3.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvOfferCount.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvSolveCount.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                tvSkipCount.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());

                // Index 0 is the left compound drawable, so tvIncome's layout must define one or
                // mutate() throws; mutate() keeps the bank tint from spreading to other views that
                // share the same drawable state.
                tvIncome.getCompoundDrawables()[0].mutate().setColorFilter(getResources().getColor(R.color.bank),
                        PorterDuff.Mode.SRC_ATOP);

                ibMore.setColorFilter(getResources().getColor(R.color.textHint),
                        PorterDuff.Mode.SRC_ATOP);
                // load user avatar
                
                ivAvatar.setImageUrl(Player.getInstance(getBaseContext()).getAvatar() ,
                        VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
            }

            // These views are looked up again on every call because no holder is kept, and each
            // visibility below is set in both branches so a recycled row never keeps the state of
            // its previous question.
            ImageView ivAdminAvatar = (ImageView) row.findViewById(R.id.ivAdminAvatar);
            ImageButton ibMore = (ImageButton) row.findViewById(R.id.ibMore);
            TextView tvType = (TextView) row.findViewById(R.id.tvType);
            TextView tvDate = (TextView) row.findViewById(R.id.tvDate);
            TextView tvCategory = (TextView) row.findViewById(R.id.tvCategory);
            TextView tvQuestion = (TextView) row.findViewById(R.id.tvQuestion);
            TextView tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            TextView tvIncome= (TextView) row.findViewById(R.id.tvIncome);
            TextView tvComment = (TextView) row.findViewById(R.id.tvComment);
            TextView tvOfferCount	 = (TextView) row.findViewById(R.id.tvOfferCount);
            TextView tvSolveCount= (TextView) row.findViewById(R.id.tvSolveCount);
            TextView tvSkipCount= (TextView) row.findViewById(R.id.tvSkipCount);
            RelativeLayout rlComment = (RelativeLayout) row.findViewById(R.id.rlComment);
            final LinearLayout llQuestion  = (LinearLayout) row.findViewById(R.id.llQuestion);
            final LinearLayout llDetail = (LinearLayout) row.findViewById(R.id.llDetail);


            // check flag of question
            if(getItem(position).isFlagged())
                // show new details immediately
                llDetail.setVisibility(View.VISIBLE);
            else
                // hide new details immediately
                llDetail.setVisibility(View.GONE);

            // check status of question
            if (getItem(position).getStatus() == Question.ReviewStatus.wait ||
                    getItem(position).getStatus() == Question.ReviewStatus.need_edit)
                // show more button
                ibMore.setVisibility(View.VISIBLE);
            else
                // hide more button
                ibMore.setVisibility(View.GONE);

            // has comment from admin
            if (getItem(position).getComment() != null && getItem(position).getComment().length() != 0
                    && ! getItem(position).getComment().contains("null")) {
                // show admin avatar & set comment
                ivAdminAvatar.setVisibility(View.VISIBLE);
                // A comment shows only when it is non-null, non-empty and has no "null" substring
                // anywhere; any text containing "null" is treated as no comment.
                rlComment.setVisibility(View.VISIBLE);
                tvComment.setText(getItem(position).getComment());
            }else
            {
                // hide admin avatar & comment
                ivAdminAvatar.setVisibility(View.GONE);
                // Hiding both parts here is what stops a recycled row from still showing the
                // comment of a question bound earlier.
                rlComment.setVisibility(View.GONE);
            }


            // question click listener
            llQuestion.setOnClickListener(new View.OnClickListener() {
                // isShown is true only when the panel and all its ancestors are visible; the flag
                // written back to the Question is what getView reads on the next bind, so the open
                // state survives scrolling.
                @Override
                public void onClick(View v) {
                    // toggle detail view
                    if (llDetail.isShown()){
                        llDetail.setVisibility(View.GONE);
                        getItem(position).setFlagged(false);
                    }else{
                        llDetail.setVisibility(View.VISIBLE);
                        getItem(position).setFlagged(true);
                    }
                }
            });
            // The question id is stored on the view and read when a menu item is clicked, not
            // captured here; it is set again on every bind so a recycled row carries its current
            // question's id.
            llQuestion.setTag(getItem(position).getId());

            // more btn click listener
            ibMore.setOnClickListener(new View.OnClickListener() {
                // Builds a new popup on each tap, anchored under the question area, 150dp wide
                // converted to pixels, and modal so an outside touch dismisses it instead of
                // reaching the list.
                @Override
                public void onClick(View v) {
                    Feedback.getInstance(getBaseContext()).playClick();
                    // show more menu
                    final ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());
                    // menu should have two menu items so... two items!
                    listPopupWindow.setAdapter(new PopupAdapter(getContext()));
                    listPopupWindow.setAnchorView(llQuestion);
                    listPopupWindow.setWidth((int) UiUtils.dpToPx(getContext(),150));
                    listPopupWindow.setModal(true);
                    listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This position is the menu row index and hides the row position of
                            // getView; 0 edits and 1 deletes, matching the order PopupAdapter
                            // draws.
                            switch (position){
                                case 0: // edit
                                    Feedback.getInstance(getBaseContext()).playClick();
                                    // The tag holds a boxed id, and the (int) cast unboxes it.
                                    openEditor((int)llQuestion.getTag());
                                    break;
                                case 1: // delete
                                    Feedback.getInstance(getBaseContext()).deleteFeedback();
                                    showDeleteDialog((int)llQuestion.getTag());
                                    break;
                            }
                            // The popup closes after either action; an index other than 0 or 1
                            // just closes it.
                            listPopupWindow.dismiss();
                        }

                        // Builds a confirmation dialog on the activity; confirming sends the
                        // delete request for questionId, and cancelling or touching outside just
                        // closes it.
                        private void showDeleteDialog(final int questionId) {
                            // open delete dialog
                            final Dialog dialog = new Dialog(MyDesign.this);
                            Window window = dialog.getWindow();
                            // The no-title feature must be requested before setContentView;
                            // Android refuses window features once content has been added.
                            window.requestFeature(Window.FEATURE_NO_TITLE);
                            // A transparent window background lets the dialog_message layout draw
                            // its own shape without the default frame behind it.
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.dialog_message);

                            final TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
                            final TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
                            final TextView tvAccept = (TextView)dialog.findViewById(R.id.tvAccept);
                            final TextView tvCancel = (TextView)dialog.findViewById(R.id.tvCancel);

                            tvTitle.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                            tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                            tvCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                            tvAccept.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());

                            // The four dialog texts are fixed strings set in code rather than
                            // taken from string resources.
                            tvMessage.setText("آیا میخواهید این معما را حذف کنید؟");
                            tvTitle.setText("حذف معما");
                            tvCancel.setText("نه");
                            tvAccept.setText("بله");

                            // Dialog's Click Events
                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Feedback.getInstance(getBaseContext()).playClick();
                                    // Cancel closes the dialog and sends no request.
                                    dialog.cancel();
                                }
                            });
                            // Confirm sends deleteQuestion with this questionId; the list changes
                            // only through the reload in the success callback.
                            tvAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Feedback.getInstance(getBaseContext()).playClick();

                                    // do  api call to delete question
                                    new HotDataLoader.Builder(MyDesign.this)
                                            .addAuthParams(buildDeleteParams(questionId))
                                            .setOnError(new DataRunnable() {
                                                // A failed delete only shows the server message;
                                                // unlike a failed load, the screen stays open and
                                                // the list is unchanged.
                                                @Override
                                                public void run() {
                                                    // toast error message
                                                    UiUtils.showToast(MyDesign.this , getPayload().getError().getMessage()
                                                            , getPayload().getError().getCode());
                                                }
                                            })
                                            .setOnSuccess(new DataRunnable() {
                                                // Success shows the server's message and then
                                                // reloads the whole list, which also drops the
                                                // deleted row.
                                                @Override
                                                public void run() {
                                                    // toast result message
                                                    UiUtils.showToast(MyDesign.this ,getPayload().getSuccess().getMessage() ,
                                                            Toast.LENGTH_SHORT);
                                                    // refresh
                                                    loadMyDesigns();
                                                }
                                            }).build().execute();
                                    // The dialog is cancelled right after execute() is called,
                                    // without waiting for the response callbacks.
                                    dialog.cancel();
                                }
                            });

                            // The dialog body grows on both axes from half size to full with a
                            // bounce, using a duration of 500; the animation is started before
                            // show() is called.
                            new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                                    .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                                    .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                                    .setInterpolator(Ease.BOUNCE_OUT)
                                    .setDuration(500)
                                    .build()
                                    .start();

                            dialog.show();
                        }

                        // The key "questionID" is the same one openEditor puts in the Intent
                        // extras, and the id is sent as its decimal string.
                        private Map<String, String> buildDeleteParams(int questionId) {
                            Map<String, String> params = new HashMap<>();
                            // set api method
                            params.put("method", HotDataLoader.ApiMethod.deleteQuestion.toString());
                            params.put("questionID" , String.valueOf(questionId));
                            return params;
                        }

                        // Opens Design with the question id as an extra, the same screen the
                        // bottom button opens with no id.
                        private void openEditor(int questionId) {
                            Intent i = new Intent(MyDesign.this , Design.class);
                            i.putExtra("questionID" , questionId);
                            startActivity(i);
                        }
                    });
                    // The popup is shown only after its adapter, anchor, width and listener are
                    // set.
                    listPopupWindow.show();
                }
                // Menu adapter with no items added; getCount forces two rows and each row's icon
                // and label come from its position alone.
                class PopupAdapter extends ArrayAdapter<String> {

                    public PopupAdapter(Context context) {
                        super(context, 0);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = convertView;
                        // Inflating with parent and false keeps the parent's layout params without
                        // attaching the row; the font is set once per new row.
                        if (convertView == null) {
                            row = LayoutInflater.from(getContext()).
                                    inflate(R.layout.popup_row, parent, false);
                            TextView tv = (TextView) row.findViewById(R.id.tv);
                            tv.setTypeface(FontProvider.getInstance(getContext()).getIsmLightFont());
                        }
                        TextView tv = (TextView) row.findViewById(R.id.tv);
                        // Position 0 is edit and every other position is delete, so with getCount
                        // at 2 only row 1 is delete.
                        switch (position) {
                            case 0:
                                tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        getResources().getDrawable(R.drawable.ic_edit), null);
                                tv.setText(getResources().getString(R.string.edit));
                                break;
                            default:
                                tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        getResources().getDrawable(R.drawable.ic_delete), null);
                                tv.setText(getResources().getString(R.string.delete));
                                break;
                        }
                        // Index 2 is the right drawable set just above; mutate() keeps the hint
                        // tint from changing the shared edit and delete icons used elsewhere.
                        tv.getCompoundDrawables()[2].mutate().setColorFilter(getResources().getColor(R.color.textHint),
                                PorterDuff.Mode.SRC_ATOP);

                        return row;
                    }

                    @Override
                    public int getCount() {
                        // Fixed at two rows, edit and delete, which the switch in the click
                        // listener expects.
                        return 2;
                    }
                }
            });
            // Texts are rebound on every call; the date, income and the three counts go through
            // toPersianDigits after being turned into strings.
            tvType.setText(typeLabel(getItem(position).getModel()));
            tvDate.setText(UiUtils.toPersianDigits(getItem(position).getDate()));
            tvCategory.setText(getItem(position).getQuestionCategoryTitle());
            tvQuestion.setText(getItem(position).getQuestion());
            tvStatus.setText(statusLabel(getItem(position).getStatus()));
            tvIncome.setText(UiUtils.toPersianDigits(String.valueOf(getItem(position).getIncome()+"")));
            tvOfferCount.setText(UiUtils.toPersianDigits(getItem(position).getOffer() + ""));
            tvSolveCount.setText(UiUtils.toPersianDigits(getItem(position).getSolve() + ""));
            tvSkipCount.setText(UiUtils.toPersianDigits(getItem(position).getSkip() + ""));

            return row;
        }

        /**
         * Maps the four review statuses to fixed labels and returns an empty string for any other
         * value; a null status throws a NullPointerException when the switch runs.
         */
        private String statusLabel(Question.ReviewStatus status) {
            String label = "";
            switch (status){
                case wait:
                    label = "در انتظار بررسی";
                    break;
                case accept:
                    label = "تایید شده";
                    break;
                case reject:
                    label = "رد شده";
                    break;
                case need_edit:
                    label = "نیاز به تغییر دارد";
                    break;
            }
            return label;
        }

        /**
         * Maps the four question models to fixed labels and returns an empty string for any other;
         * as with statusLabel, a null model throws when the switch runs.
         */
        private String typeLabel(Question.QuestionModel model) {
            String label = "";
            switch (model){
                case question:
                    label = "پرسشی";
                    break;
                case blank:
                    label = "جاخالی";
                    break;
                case picture:
                    label = "تصویری";
                    break;
                case sound:
                    label = "صوتی";
                    break;
            }
            return label;
        }

    }
}
