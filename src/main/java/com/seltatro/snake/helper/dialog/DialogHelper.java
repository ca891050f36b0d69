/*
 * Builds and shows prompt dialogs on ScaledDialog windows, each sized to half the screen width
 * through applyHalfWidth. Each show method inflates a layout, or for showListDialog builds a
 * LinearLayout of TextViews in code. It then fills the text views, wires the buttons to small
 * listener classes and calls show. Every button listener dismisses the dialog before reporting
 * onConfirm, onCancel or an item position, and the DialogCallback ones skip a null callback. Only
 * showNonCancelableDialog and showSingleButtonTip attach a dismiss listener, so in the other
 * dialogs a close by outside touch or BACK reaches no callback.
 */
package com.seltatro.snake.helper.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.module.game.util.DisplayUtil;

/**
 * 提示类Dialog的构建工具
 */
public class DialogHelper {

    /**
     * Whether onCancel fires on an outside touch depends on the show method, since only some of
     * them attach a dismiss listener.
     */
    public interface DialogCallback {

        void onConfirm();//点击确定

        void onCancel();//点击取消或者外部
    }

    /**
     * Confirm button of showDoubleButtonDialog: dismisses first, then calls onConfirm when a
     * callback was given.
     */
    static class SureClickListener implements View.OnClickListener {
        SureClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * Cancel button of showDoubleButtonDialog: dismisses, then reports onCancel when a callback
     * exists.
     */
    static class DismissCancelListener implements View.OnClickListener {

        DismissCancelListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * 两个按钮的dialog
     *
     * @param context  上下文
     * @param title    标题
     * @param msg      内容
     * @param sureStr  确认按钮字样
     * @param callback
     */
    public static void showDoubleButtonDialog(
            Context context, String title, String msg, String sureStr, DialogCallback callback) {
        // Inflated with a null parent, so the layout root's own LayoutParams are dropped and the
        // window width comes from applyHalfWidth.
        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_double_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);
        // An outside touch closes this dialog without calling either callback method, because no
        // dismiss listener is set.
        dialog_tip_dialog.setCanceledOnTouchOutside(true);
        dialog_tip_dialog.applyHalfWidth();

        TextView view_title = (TextView) root_view.findViewById(R.id.id_tip_double_bt_tl);
        TextView view_content = (TextView) root_view.findViewById(R.id.id_tip_double_bt_content_tx);
        // A null or empty title falls back to the default title text; msg is set as given.
        if (title == null || "".equals(title)) {
            title = "提示";
        }
        view_title.setText(title);
        view_content.setText(msg);
        TextView bt_cancel = (TextView) root_view.findViewById(R.id.id_tip_double_bt_cancel_bt);
        TextView view_sure_bt = (TextView) root_view.findViewById(R.id.id_tip_double_bt_sure_bt);
        // Only the confirm label gets a default; the cancel button keeps whatever text the layout
        // gives it.
        if (sureStr == null || "".equals(sureStr)) {
            sureStr = "确定";
        }
        view_sure_bt.setText(sureStr);

        bt_cancel.setOnClickListener(new DismissCancelListener(dialog_tip_dialog, callback));

        view_sure_bt.setOnClickListener(new SureClickListener(dialog_tip_dialog, callback));

        dialog_tip_dialog.show();
    }

    /**
     * 一个按钮的dialog
     *
     * @param context    上下文
     * @param title      标题
     * @param msg        内容
     * @param cancelable 点击外部是否关闭
     * @param callback
     */
    public static void showSingleButtonDialog(Context context, String title, String msg,
                                              boolean cancelable, DialogCallback callback) {
        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_single_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);

        // cancelable only governs outside touches; BACK can still close the dialog, and neither
        // way reaches the callback.
        dialog_tip_dialog.setCanceledOnTouchOutside(cancelable);
        dialog_tip_dialog.applyHalfWidth();

        TextView view_title = (TextView) root_view.findViewById(R.id.id_single_bt_tl);
        TextView view_content = (TextView) root_view.findViewById(R.id.id_single_bt_content_tx);

        if (title == null || "".equals(title)) {
            title = "提示";
        }
        view_title.setText(title);
        view_content.setText(msg);

        TextView view_ok_bt = (TextView) root_view.findViewById(R.id.id_single_bt_sure_bt);
        // Only the button reports to the callback; any other way of closing is silent.
        view_ok_bt.setOnClickListener(new SingleConfirmClickListener(dialog_tip_dialog, callback));
        dialog_tip_dialog.show();
    }

    /**
     * Button of showSingleButtonDialog: dismisses, then reports onConfirm when a callback exists.
     */
    static class SingleConfirmClickListener implements View.OnClickListener {
        SingleConfirmClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * Button of showTopBottomSingleButtonDialog: dismisses, then reports onConfirm when a callback
     * exists.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        ConfirmClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * Confirm button of showDoubleButtonDialogNoTitle: dismisses, then reports onConfirm.
     */
    static class PositiveClickListener implements View.OnClickListener {
        PositiveClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * Cancel button of showDoubleButtonDialogNoTitle: dismisses, then reports onCancel.
     */
    static class NegativeClickListener implements View.OnClickListener {
        NegativeClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Row listener for showListDialog; position is the row's index in items, fixed when the row is
     * built. The callback is called without a null check, so showListDialog needs a non-null
     * ItemClickCallback before any row is tapped.
     */
    static class ItemClickListener implements View.OnClickListener {

        ItemClickListener(ScaledDialog dialog, ItemClickCallback callback, int position) {
            this.dialog = dialog;
            this.callback = callback;
            this.position = position;
        }

        private final ScaledDialog dialog;
        private final int position;
        private final ItemClickCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            callback.onItemClick(position);
        }
    }

    /**
     * Button of showSingleButtonTip. It clears the dismiss listener before dismissing so that
     * DismissCallbackListener does not also report onCancel, and a tap yields only onConfirm.
     */
    static class ConfirmActionListener implements View.OnClickListener {
        ConfirmActionListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * Confirm button of showTopBottomDoubleButtonDialog: dismisses, then reports onConfirm.
     */
    static class SureActionListener implements View.OnClickListener {
        SureActionListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * Cancel button of showTopBottomDoubleButtonDialog: dismisses, then reports onCancel.
     */
    static class CancelActionListener implements View.OnClickListener {
        CancelActionListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Dismiss listener of showNonCancelableDialog; any dismissal it still sees becomes onCancel.
     */
    static class ShowDismissListener implements DialogInterface.OnDismissListener {
        ShowDismissListener(DialogCallback callback) {
            this.callback = callback;
        }

        private final DialogCallback callback;

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Dismiss listener of showSingleButtonTip; an outside touch or BACK closes the dialog and
     * arrives here as onCancel.
     */
    static class DismissCallbackListener implements DialogInterface.OnDismissListener {
        DismissCallbackListener(DialogCallback callback) {
            this.callback = callback;
        }

        private final DialogCallback callback;

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Button of showNonCancelableDialog. It detaches ShowDismissListener before dismissing, so the
     * caller hears only onConfirm and not an extra onCancel.
     */
    static class ConfirmOnClickListener implements View.OnClickListener {
        ConfirmOnClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * 顶部和底部都为提示文字的单按钮
     *
     * @param context
     * @param topstr
     * @param bottomstr
     * @param callback
     */
    public static void showTopBottomSingleButtonDialog(Context context,
                                                       String topstr,
                                                       String bottomstr,
                                                       DialogCallback callback) {
        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_double_content_single_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);
        dialog_tip_dialog.setCanceledOnTouchOutside(true);
        dialog_tip_dialog.applyHalfWidth();

        TextView view_top = (TextView) root_view.findViewById(R.id.id_ds_top_tx);
        TextView view_bottom = (TextView) root_view.findViewById(R.id.id_ds_bottom_tx);

        view_top.setText(topstr);
        // Only an exact empty string hides the bottom text; null goes to setText instead. topstr
        // is shown in every case.
        if ("".equals(bottomstr)) {
            view_bottom.setVisibility(View.GONE);
        } else {
            view_bottom.setText(bottomstr);
        }
        TextView view_button = (TextView) root_view.findViewById(R.id.id_ds_sure_bt);
        view_button.setOnClickListener(
                new ConfirmClickListener(dialog_tip_dialog, callback));
        dialog_tip_dialog.show();
    }

    /**
     * 上下两段文字、两个按钮的提示
     *
     * @param context
     * @param topstr
     * @param bottomstr
     * @param callback
     */
    public static void showDoubleButtonDialogNoTitle(Context context,
                                                     String topstr,
                                                     String bottomstr,
                                                     DialogCallback callback) {
        // Both texts are set as given with no defaults, and this dialog has no title view to fill.
        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_double_content_double_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);
        dialog_tip_dialog.setCanceledOnTouchOutside(true);
        dialog_tip_dialog.applyHalfWidth();

        TextView view_top = (TextView) root_view.findViewById(R.id.id_dd_top_tx);
        TextView view_bottom = (TextView) root_view.findViewById(R.id.id_dd_bottom_tx);

        view_top.setText(topstr);
        view_bottom.setText(bottomstr);
        TextView view_cancel = (TextView) root_view.findViewById(R.id.id_dd_cancel_bt);
        TextView view_sure = (TextView) root_view.findViewById(R.id.id_dd_sure_bt);

        // Confirm maps to onConfirm and cancel to onCancel; an outside touch closes the dialog
        // with neither.
        view_sure.setOnClickListener(
                new PositiveClickListener(dialog_tip_dialog, callback));
        view_cancel.setOnClickListener(
                new NegativeClickListener(dialog_tip_dialog, callback));
        dialog_tip_dialog.show();
    }

    /**
     * Receives the zero-based index, into the items array, of the tapped row.
     */
    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    //================================动态构建Dialog====================================
    //动态构建dialog
    public static void showListDialog(Context context,
                                      String[] items,
                                      boolean hasHeader,
                                      String headerText,
                                      boolean cancelable,
                                      ItemClickCallback callback) {

        // Built in code rather than inflated; the header, rows and divider lines are appended to
        // this vertical layout in call order.
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        ScaledDialog listdialog = new ScaledDialog(context, R.style.dialog_style);
        listdialog.setContentView(rootView);
        listdialog.setCanceledOnTouchOutside(cancelable);
        listdialog.applyHalfWidth();
        if (hasHeader) {
            // The header is created before any row, so it sits at the top; a null headerText shows
            // as empty.
            TextView headTv = createListHeader(context, rootView);
            if (headerText == null) {
                headerText = "";
            }
            headTv.setText(headerText);
        }

        // items must be non-null; an empty array gives a dialog holding only the header, if one
        // was asked for.
        int len = items.length;
        for (int index = 0; index < len; index++) {
            // index == len - 1 flags the last row, which gets no divider below it; e.g. three
            // items get dividers after rows 0 and 1 only.
            TextView createdItem = createListItem(
                    context, rootView, (index == len - 1), hasHeader);
            createdItem.setText(items[index]);
            createdItem.setOnClickListener(
                    new ItemClickListener(listdialog, callback, index));
        }

        // Taps on the root layout that no row consumes, such as on the header or the divider
        // lines, dismiss the dialog without any callback.
        if (cancelable) {//点击出去也可以取消
            rootView.setOnClickListener(new DismissClickListener(listdialog));
        }
        listdialog.show();
    }

    /**
     * Closes the list dialog and tells no callback.
     */
    static class DismissClickListener implements View.OnClickListener {
        DismissClickListener(ScaledDialog listdialog) {
            this.listdialog = listdialog;
        }

        private final ScaledDialog listdialog;

        @Override
        public void onClick(View v) {
            listdialog.dismiss();
        }
    }

    /**
     * Adds a white 16dp header with the inner_dialog_shape_tl background, then a 0.5dp gray
     * divider under it, and returns the header for the caller to fill.
     */
    private static TextView createListHeader(Context context, LinearLayout parent) {
        TextView headTv = new TextView(context);
        headTv.setTextColor(Color.WHITE);
        headTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // 15dp left padding, 12dp top and bottom, none on the right.
        headTv.setPadding(DisplayUtil.dp2px(15F), DisplayUtil.dp2px(12F), 0, DisplayUtil.dp2px(12F));

        headTv.setBackgroundResource(R.drawable.inner_dialog_shape_tl);
        parent.addView(headTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView line = new ImageView(context);
        line.setBackgroundColor(Color.rgb(221, 220, 224));
        parent.addView(line, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.5F)));

        return headTv;
    }

    /**
     * Adds one 60dp-high row and, unless atEnd, a 0.5dp divider after it; because rows are
     * appended, callers must call this in item order.
     */
    private static TextView createListItem(Context context,
                                           LinearLayout parent,
                                           boolean atEnd,
                                           boolean hasHeader) {
        TextView childTv = new TextView(context);
        childTv.setTextColor(Color.rgb(51, 51, 51));
        childTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        childTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        childTv.setPadding(DisplayUtil.dp2px(15F), 0, 0, 0);

        // Only the last row of a list with a header uses inner_dialog_sel_bottom_item; for
        // example, the last row without a header still uses dialog_item_selector.
        childTv.setBackgroundResource(hasHeader && atEnd ?
                R.drawable.inner_dialog_sel_bottom_item :
                R.drawable.dialog_item_selector);
        if (hasHeader) {
            parent.addView(childTv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(60F)));
        } else {
            parent.addView(childTv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(60F)));
        }

        if (!atEnd) {
            ImageView line = new ImageView(context);
            line.setBackgroundColor(Color.rgb(221, 220, 224));
            parent.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.5F)));
        }
        return childTv;
    }

    /**
     * Same layout as showDoubleButtonDialog, but both button labels can be set, and each falls
     * back to a default when null or empty.
     */
    public static void showDoubleButtonDialogWithLabels(Context context,
                                                        String title,
                                                        String msg,
                                                        String sureStr,
                                                        String cancelStr,
                                                        DialogCallback callback) {

        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_double_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);
        // As in showDoubleButtonDialog, an outside touch closes the dialog with no callback.
        dialog_tip_dialog.setCanceledOnTouchOutside(true);
        dialog_tip_dialog.applyHalfWidth();

        TextView view_title = (TextView) root_view.findViewById(R.id.id_tip_double_bt_tl);
        TextView view_content = (TextView) root_view.findViewById(R.id.id_tip_double_bt_content_tx);
        if (title == null || "".equals(title)) {
            title = "提示";
        }
        view_title.setText(title);
        view_content.setText(msg);
        TextView view_cancel_bt = (TextView) root_view.findViewById(R.id.id_tip_double_bt_cancel_bt);
        TextView view_sure_bt = (TextView) root_view.findViewById(R.id.id_tip_double_bt_sure_bt);
        if (sureStr == null || "".equals(sureStr)) {
            sureStr = "确定";
        }
        if (cancelStr == null || "".equals(cancelStr)) {
            cancelStr = "取消";
        }

        view_sure_bt.setText(sureStr);
        view_cancel_bt.setText(cancelStr);

        view_cancel_bt.setOnClickListener(
                new CancelClickListener(dialog_tip_dialog, callback));

        view_sure_bt.setOnClickListener(
                new SureOnClickListener(dialog_tip_dialog, callback));

        dialog_tip_dialog.show();
    }

    static class CancelClickListener implements View.OnClickListener {
        CancelClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    static class SureOnClickListener implements View.OnClickListener {
        SureOnClickListener(ScaledDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        private final ScaledDialog dialog;
        private final DialogCallback callback;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    //======================================禁止取消的dialog===================================
    /**
     * 弹窗不能取消的dialog，并且屏蔽返回键
     *
     * @param context
     * @param msg
     * @param callback
     */
    public static void showNonCancelableDialog(Context context,
                                               String msg,
                                               DialogCallback callback) {
        // Consumes BACK events with repeat count 0, which covers both the down and up of a single
        // press. Held-key repeats return false, but setCancelable(false) still keeps BACK from
        // closing the dialog.
        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        };

        //region dialog初始化
        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_single_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);
        // Neither BACK nor an outside touch can close this dialog, so the button is the way the
        // user leaves it.
        dialog_tip_dialog.setCancelable(false);
        dialog_tip_dialog.setOnKeyListener(keylistener);
        dialog_tip_dialog.setCanceledOnTouchOutside(false);
        dialog_tip_dialog.applyHalfWidth();

        TextView view_content = (TextView) root_view.findViewById(R.id.id_single_bt_content_tx);
        TextView view_title = (TextView) root_view.findViewById(R.id.id_single_bt_tl);
        // With the title hidden, only msg and the button show.
        view_title.setVisibility(View.GONE);
        view_content.setText(msg);

        TextView view_ok_bt = (TextView) root_view.findViewById(R.id.id_single_bt_sure_bt);
        view_ok_bt.setOnClickListener(new ConfirmOnClickListener(dialog_tip_dialog, callback));

        // A close other than by the button, which clears this first, calls onCancel.
        dialog_tip_dialog.setOnDismissListener(new ShowDismissListener(callback));
        //endregion


        dialog_tip_dialog.show();
    }

    /**
     * 无标题的单按钮提示，按钮回调onConfirm，其他关闭回调onCancel
     *
     * @param context
     * @param msg
     * @param callback
     */
    public static void showSingleButtonTip(Context context,
                                           String msg,
                                           DialogCallback callback) {
        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_single_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);
        // An outside touch or BACK closes the dialog, and DismissCallbackListener turns that into
        // onCancel.
        dialog_tip_dialog.setCanceledOnTouchOutside(true);
        dialog_tip_dialog.applyHalfWidth();

        TextView view_content = (TextView) root_view.findViewById(R.id.id_single_bt_content_tx);
        TextView view_title = (TextView) root_view.findViewById(R.id.id_single_bt_tl);
        view_title.setVisibility(View.GONE);
        view_content.setText(msg);
        //隐藏该标题

        TextView view_ok_bt = (TextView) root_view.findViewById(R.id.id_single_bt_sure_bt);
        view_ok_bt.setOnClickListener(new ConfirmActionListener(dialog_tip_dialog, callback));

        // A close other than by the button, which clears this first, calls onCancel.
        dialog_tip_dialog.setOnDismissListener(new DismissCallbackListener(callback));

        dialog_tip_dialog.show();
    }

    /**
     * 无标题，内容加两个按钮
     *
     * @param context
     * @param msg       内容
     * @param sureStr   确认按钮字样
     * @param cancelStr 取消按钮字样
     * @param callback
     */
    public static void showTopBottomDoubleButtonDialog(Context context,
                                                       String msg,
                                                       String sureStr,
                                                       String cancelStr,
                                                       DialogCallback callback) {
        View root_view = LayoutInflater.from(context).inflate(
                R.layout.inner_dialog_tip_double_bt, null);
        ScaledDialog dialog_tip_dialog = new ScaledDialog(context, R.style.dialog_style);
        dialog_tip_dialog.setContentView(root_view);
        // An outside touch closes this dialog without any callback, since no dismiss listener is
        // set.
        dialog_tip_dialog.setCanceledOnTouchOutside(true);
        dialog_tip_dialog.applyHalfWidth();

        // msg goes into the content view; the title view is hidden.
        TextView view_content = (TextView) root_view.findViewById(R.id.id_tip_double_bt_content_tx);
        TextView view_cancel_bt = (TextView) root_view.findViewById(R.id.id_tip_double_bt_cancel_bt);
        TextView view_title = (TextView) root_view.findViewById(R.id.id_tip_double_bt_tl);
        view_title.setVisibility(View.GONE);
        view_content.setText(msg);
        TextView view_sure_bt = (TextView) root_view.findViewById(R.id.id_tip_double_bt_sure_bt);
        // Labels are set as given with no defaults, so a null or empty string leaves that button
        // blank.
        view_sure_bt.setText(sureStr);
        view_cancel_bt.setText(cancelStr);
        view_sure_bt.setOnClickListener(new SureActionListener(dialog_tip_dialog, callback));
        view_cancel_bt.setOnClickListener(new CancelActionListener(dialog_tip_dialog, callback));
        dialog_tip_dialog.show();
    }
}
