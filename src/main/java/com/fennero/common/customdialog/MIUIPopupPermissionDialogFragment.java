/*
 * Shows a dialog whose content is a looping animated demo of two lists, with positive and negative
 * buttons that report back to a DialogActionListener under an integer dialogId. onCreateDialog
 * resolves the listener (falling back to the host activity), restores the id, and builds the
 * dialog around a fresh ContentHelper. ContentHelper chains its animators: scroll the first list,
 * pulse its check icon, swap to the second list, pulse that icon, clear both selections, wait, and
 * start again. Every exit path (either button, back, or any dismissal) cancels the animators and
 * drops the helper, so the loop stops once the dialog goes away.
 */
package com.fennero.common.customdialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.SoftReference;

public class MIUIPopupPermissionDialogFragment extends DialogFragment {

    /**
     * A value of -1 in either field leaves that button off the dialog, because onCreateDialog only
     * adds a button when its resource is not -1.
     */
    protected int positiveTextRes = StringIds.dialogPositiveButton;
    protected int negativeTextRes = StringIds.dialogNegativeButton;
    /**
     * Passed to every listener callback so one listener can tell several dialogs apart; it
     * survives recreation under the bundle key "dlg_id".
     */
    protected int dialogId;

    /**
     * Can be set before the dialog is built; otherwise onCreateDialog falls back to the activity.
     * If the reference is null or cleared, clicks still close the dialog but reach no listener.
     */
    SoftReference<DialogActionListener> listenerRef;
    /**
     * Set to null after the first cleanup so that later exit paths (for example onDismiss after a
     * button) skip cancelAnimators.
     */
    ContentHelper contentHelper;



    void restoreDialogId(Bundle savedInstanceState) {
        // getInt yields 0 when the key is absent.
        dialogId = savedInstanceState.getInt("dlg_id");
    }

    void saveDialogId(Bundle outState) {
        outState.putInt("dlg_id", dialogId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A listener supplied earlier is kept unless the soft reference has been cleared; only
        // then is the host activity tried, and only if it implements the interface.
        if (listenerRef == null || listenerRef.get() == null) {
            if (getActivity() instanceof DialogActionListener) {
                listenerRef = new SoftReference<>((DialogActionListener) getActivity());
            }
        }

        if (savedInstanceState != null)
            restoreDialogId(savedInstanceState);

        // A new helper is built on every onCreateDialog call, and its constructor already starts
        // the animation loop.
        contentHelper = new ContentHelper(getContext());

        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.setView(contentHelper.getView());
        builder.setStyle(2);
        if (positiveTextRes != -1) {
            builder.setPositiveButton(positiveTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The listener is notified before the animation is torn down; nulling the
                    // field keeps the later onDismiss from cancelling a second time.
                    if (listenerRef != null && listenerRef.get() != null)
                        listenerRef.get().onPositiveClick(dialogId);

                    if (contentHelper != null) {
                        contentHelper.cancelAnimators();
                        contentHelper = null;
                    }
                }
            });
        }
        if (negativeTextRes != -1) {
            builder.setNegativeButton(negativeTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (listenerRef != null && listenerRef.get() != null)
                        listenerRef.get().onNegativeClick(dialogId);

                    if (contentHelper != null) {
                        contentHelper.cancelAnimators();
                        contentHelper = null;
                    }
                }
            });
        }
        final Dialog dialog = builder.create();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back is treated exactly like the negative button: the same callback and cleanup
                // run, then the dialog is dismissed here.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (listenerRef != null && listenerRef.get() != null)
                        listenerRef.get().onNegativeClick(dialogId);

                    if (contentHelper != null) {
                        contentHelper.cancelAnimators();
                        contentHelper = null;
                    }

                    dialog.dismiss();
                }
                // Returning true for every key code consumes all key events, so no key reaches the
                // dialog's default handling, back included.
                return true;
            }
        });
        // With outside touches ignored, the dialog closes only through the buttons, back, or a
        // direct dismiss.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveDialogId(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Covers dismissals that do not pass through the button or back handlers, so the animators
        // never outlive the dialog.
        super.onDismiss(dialog);
        if (contentHelper != null) {
            contentHelper.cancelAnimators();
            contentHelper = null;
        }
    }

    /**
     * Inflates the dialog body and drives the demo animation. The primary list is scrolled upward,
     * its highlighted row is selected while its check icon shrinks and grows, then the lists swap
     * and the same pulse plays on the secondary list's check before everything resets and repeats.
     */
    static class ContentHelper {

        /**
         * Given to the dialog builder as its view, and also searched at animation time for the
         * check icons inside list rows.
         */
        private View rootView;

        /**
         * Only one of the two lists is visible at a time; which one depends on the current stage
         * of the animation loop.
         */
        RecyclerView primaryList;
        RecyclerView secondaryList;

        ValueAnimator scrollAnimator;
        ValueAnimator secondIconAnimator;
        ValueAnimator firstIconAnimator;

        View firstIcon;

        View secondIcon;

        PrimaryAdapter primaryAdapter;
        SecondaryAdapter secondaryAdapter;

        /**
         * Starts the next round of the loop by restarting the scroll and showing the primary list
         * again. After cancelAnimators has nulled scrollAnimator, start() throws here and the
         * catch swallows it, so a callback still pending from before dismissal just ends the loop.
         */
        Runnable switchPagesRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    scrollAnimator.start();
                    secondaryList.setVisibility(View.GONE);
                    primaryList.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

            }
        };

        public ContentHelper(Context context) {
            rootView = LayoutInflater.from(context).inflate(LayoutIds.popupPermissionDialog, null);

            TextView title = rootView.findViewById(ViewIds.dialogTitle);
            String titleString;
            // The title fills the format string with the permission name; if formatting fails, the
            // plain permission name is shown instead.
            try {
                String xiaomiLabel = context.getResources().getString(StringIds.permissionName);
                titleString = context.getResources().getString(StringIds.popupPermissionTitleFormat, xiaomiLabel);
            } catch (Exception e) {
                titleString = context.getResources().getString(StringIds.permissionName);
            }
            title.setText(titleString);

            primaryList = rootView.findViewById(ViewIds.permissionList);
            secondaryList = rootView.findViewById(ViewIds.optionList);

            // The secondary list starts hidden so that the first stage shows only the primary
            // list.
            secondaryList.setVisibility(View.GONE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            primaryList.setLayoutManager(linearLayoutManager);
            primaryAdapter = new PrimaryAdapter(context);
            primaryList.setAdapter(primaryAdapter);

            LinearLayoutManager linearLayoutManagerSecondary = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            secondaryList.setLayoutManager(linearLayoutManagerSecondary);
            secondaryAdapter = new SecondaryAdapter(context);
            secondaryList.setAdapter(secondaryAdapter);

            // This pixel distance sets how far the primary list scrolls in each round.
            int dialogHeight = context.getResources().getDimensionPixelSize(DimenIds.popupPermissionScrollDistance);

            // Used as the offset of the list's first item, so the list slides up by the full
            // distance over 1300 ms; with a distance of 300 px the offset goes from 0 through
            // about -150 to -300.
            scrollAnimator = ValueAnimator.ofInt(0, -dialogHeight);
            scrollAnimator.setDuration(1300);

            // A down-and-up pulse: dividing by 20 gives scale 1.0, then 0.5 at the midpoint, then
            // back to 1.0, over 800 ms.
            firstIconAnimator = ValueAnimator.ofInt(20, 10, 20);
            firstIconAnimator.setDuration(800);

            secondIconAnimator = ValueAnimator.ofInt(0, -dialogHeight);
            secondIconAnimator.setDuration(1300);

            // The same 800 ms pulse, applied to the check icon in the secondary list.
            secondIconAnimator = ValueAnimator.ofInt(20, 10, 20);
            secondIconAnimator.setDuration(800);

            firstIconAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE keeps the primary list's layout space while the secondary list is
                    // shown over it.
                    primaryList.setVisibility(View.INVISIBLE);
                    secondaryList.setVisibility(View.VISIBLE);
                    // The icon is looked up only at this point, once the secondary list is visible
                    // and its rows exist.
                    secondIcon = rootView.findViewById(ViewIds.optionCheck);

                    secondIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (secondIconAnimator == null || animation == null)
                                return;

                            int value = (int) animation.getAnimatedValue();
                            if (secondIcon != null) {
                                secondIcon.setScaleX(value / 20.0f);
                                secondIcon.setScaleY(value / 20.0f);
                            }

                            // At the smallest point of the pulse, row 1 of the secondary list is
                            // marked selected, so the selected state appears mid-pulse.
                            if (value == 10) {
                                secondaryAdapter.setSelectedPosition(1);
                            }

                        }
                    });
                    secondIconAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            secondIconAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing both selections triggers rebinds that remove the selected state
                    // before the next round.
                    primaryAdapter.setSelectedPosition(-1);
                    secondaryAdapter.setSelectedPosition(-1);

                    // After a one-second pause the loop restarts; the post goes through the
                    // secondary list's handler.
                    secondaryList.postDelayed(switchPagesRunnable, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            scrollAnimator.addUpdateListener(animation -> scrollPrimaryList(animation));

            scrollAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The first icon is looked up only after the scroll ends, when the scrolled
                    // rows have been laid out.
                    firstIcon = rootView.findViewById(ViewIds.permissionCheck);
                    firstIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (secondIconAnimator == null || animation == null)
                                return;

                            int value = (int) animation.getAnimatedValue();
                            if (firstIcon != null) {
                                firstIcon.setScaleX(value / 20.0f);
                                firstIcon.setScaleY(value / 20.0f);
                            }

                            if (value == 10) {
                                // The primary list's row 1 is marked selected at the pulse's
                                // midpoint value of 10.
                                primaryAdapter.setSelectedPosition(1);
                            }

                        }
                    });

                    firstIconAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Starting here, inside the constructor, means the animation is already running before
            // the dialog appears.
            scrollAnimator.start();
        }

        /**
         * The animated value is a non-positive pixel offset for item 0; a negative offset places
         * that item's top edge above the top of the list, which scrolls the content upward.
         */
        private void scrollPrimaryList(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();

            ((LinearLayoutManager) primaryList.getLayoutManager()).scrollToPositionWithOffset(0, value);
        }

        public View getView() {
            return rootView;
        }

        /**
         * Listeners are removed before cancel() because cancel also delivers onAnimationEnd, which
         * would otherwise start the next stage. Nulling the fields makes repeat calls do nothing.
         */
        public void cancelAnimators() {
            if (scrollAnimator != null) {
                scrollAnimator.removeAllUpdateListeners();
                scrollAnimator.removeAllListeners();
                scrollAnimator.cancel();
                scrollAnimator = null;
            }

            if (secondIconAnimator != null) {
                secondIconAnimator.removeAllUpdateListeners();
                secondIconAnimator.removeAllListeners();
                secondIconAnimator.cancel();
                secondIconAnimator = null;
            }

            if (firstIconAnimator != null) {
                firstIconAnimator.removeAllListeners();
                firstIconAnimator.removeAllUpdateListeners();
                firstIconAnimator.cancel();
                firstIconAnimator = null;
            }
        }

        /**
         * Fixed three-row list: row 1 uses the highlighted layout (view type 0) and rows 0 and 2
         * use the plain layout. selectedPosition is -1 when no row is selected.
         */
        public class PrimaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            Context context;
            int selectedPosition = -1;

            public PrimaryAdapter(Context context) {
                this.context = context;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    View contentView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.permissionItemHighlighted, parent, false);
                    return new ItemViewHolder(contentView);
                } else {
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.permissionItem, parent, false);
                    return new FooterViewHolder(footerView);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Dispatching on the same view type used in onCreateViewHolder guarantees that
                // each cast matches the holder class that was created.
                if (getItemViewType(position) == 0) {
                    bindItemViewHolder((ItemViewHolder) holder, position);
                } else {
                    bindFooterViewHolder((FooterViewHolder) holder, position);
                }
            }

            private void bindFooterViewHolder(FooterViewHolder holder, int position) {
                holder.titleView.setText(context.getResources().getString(StringIds.otherPermissionName));
                holder.subtitleView.setText(context.getResources().getString(StringIds.otherPermissionName));
            }

            private void bindItemViewHolder(ItemViewHolder holder, int position) {
                holder.titleView.setText(context.getResources().getString(StringIds.permissionName));
                holder.subtitleView.setText(context.getResources().getString(StringIds.permissionName));

                // Only the highlighted row reflects selection; setSelectedPosition(1) marks row 1
                // selected on its next bind.
                holder.itemView.setSelected(selectedPosition == position);
            }

            /**
             * A rebind is requested only when moving from -1 to a row or from a row back to -1.
             * The animation only ever alternates -1, 1, -1; changing directly from one row to
             * another would refresh neither row.
             */
            public void setSelectedPosition(int position) {
                int lastPosition = selectedPosition;
                selectedPosition = position;
                if (lastPosition == -1 && position != -1) {
                    notifyItemChanged(position);
                } else if (position == -1 && lastPosition != -1) {
                    notifyItemChanged(lastPosition);
                }
            }

            @Override
            public int getItemCount() {
                // The row count is fixed at three and does not depend on any data.
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 1) {
                    return 0;
                }
                return 1;
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            class ItemViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;
                TextView subtitleView;
                ImageView checkbox;

                ItemViewHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(ViewIds.permissionTitle);
                    subtitleView = itemView.findViewById(ViewIds.permissionSummary);
                    checkbox = itemView.findViewById(ViewIds.permissionCheck);
                }
            }

            class FooterViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;
                TextView subtitleView;

                FooterViewHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(ViewIds.permissionTitle);
                    subtitleView = itemView.findViewById(ViewIds.permissionSummary);
                }
            }
        }

        /**
         * Same scheme as PrimaryAdapter but with two rows: row 1 uses the highlighted option
         * layout and row 0 the plain one.
         */
        public class SecondaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            Context context;
            int selectedPosition = -1;

            public SecondaryAdapter(Context context) {
                this.context = context;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    View contentView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.optionItemHighlighted, parent, false);
                    return new ItemViewHolder(contentView);
                } else {
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.optionItem, parent, false);
                    return new FooterViewHolder(footerView);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (getItemViewType(position) == 0) {
                    bindItemViewHolder((ItemViewHolder) holder, position);
                } else {
                    bindFooterViewHolder((FooterViewHolder) holder, position);
                }
            }

            private void bindFooterViewHolder(FooterViewHolder holder, int position) {
                // Plain option rows show only a title and never reflect selection.
                holder.titleView.setText(context.getResources().getString(StringIds.permissionOptionOther));
            }

            private void bindItemViewHolder(ItemViewHolder holder, int position) {
                holder.titleView.setText(context.getResources().getString(StringIds.permissionOptionSelected));
                holder.itemView.setSelected(selectedPosition == position);
            }

            public void setSelectedPosition(int position) {
                int lastPosition = selectedPosition;
                selectedPosition = position;
                if (lastPosition == -1 && position != -1) {
                    notifyItemChanged(position);
                } else if (position == -1 && lastPosition != -1) {
                    notifyItemChanged(lastPosition);
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 1) {
                    return 0;
                }
                return 1;
            }

            class ItemViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;
                ImageView checkbox;

                ItemViewHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(ViewIds.optionTitle);
                    checkbox = itemView.findViewById(ViewIds.optionCheck);
                }
            }

            class FooterViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;

                FooterViewHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(ViewIds.optionTitle);
                }
            }
        }
    }
}
