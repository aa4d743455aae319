/*
 * Shows a modal agreement dialog whose layout is built entirely in code: a rounded white panel
 * with a bold one-line title, a scrollable HTML body with tappable links, and a row of agree and
 * disagree buttons. Builder collects the title, the message and the two listeners. create then
 * assembles the views, shows the dialog and sizes its window through refresh. The Builder keeps
 * the dialog, so refresh can be called again after a rotation to fit the new orientation.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A plain Dialog subclass; all of its content and behavior come from Builder.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {

        super(context);
    }

    public AgreementDialog(Context context,
                           int theme) {

        super(context,
                theme);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String content;

        private DialogInterface.OnClickListener cancelClickListener;
        private DialogInterface.OnClickListener confirmClickListener;

        AgreementDialog dialog;//全局变量，旋转屏幕时可以修改其宽高

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.content = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }

        /**
         * Does nothing before create, and it casts context to Activity to read the display size.
         * Portrait uses 2/3 width and half height; landscape uses half width and 2/3 height. For
         * example, 1080x1920 in portrait gives 720x960, and 1920x1080 in landscape gives 960x720.
         */
        public void refresh() {
            if (dialog != null) {
                DisplayMetrics metric = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
                int metricWidth = metric.widthPixels;  // 屏幕宽度（像素）
                int metricHeight = metric.heightPixels;  // 屏幕高度（像素）

                // 调整dlg宽高
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    lp.width = 2 * metricWidth / 3;
                    lp.height = metricHeight / 2;
                } else {
                    lp.width = metricWidth / 2;
                    lp.height = 2 * metricHeight / 3;
                }
                window.setAttributes(lp);
                // The transparent window background lets the panel's rounded corners show.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        public AgreementDialog create() {
            // Each call builds and shows a new dialog and points the stored field at it; the
            // setters must be called before this, because their values are read here.
            dialog = new AgreementDialog(context);
            //主窗体
            LinearLayout parentLayout = new LinearLayout(context);
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.setPadding(40, 40, 40, 40);
            // The drawable set on the next line replaces this plain color, which gives rounded
            // corners and a gray border.
            parentLayout.setBackgroundColor(Color.WHITE); // 背景色
            parentLayout.setGravity(Gravity.CENTER_HORIZONTAL); // 内容物
            parentLayout.setBackground(createRectangleDrawable(Color.parseColor("#ffffff"), Color.parseColor("#dfe0e5"), 8, 20));


            //标题Tv
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView mTitleTv = new TextView(context);
            mTitleTv.setText(title);
            mTitleTv.setTextSize(16f);
            mTitleTv.setMaxLines(1);
            mTitleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  //加粗
            mTitleTv.setTextColor(Color.BLACK);
            mTitleTv.setHeight(60);
            mTitleTv.setGravity(Gravity.CENTER);
            titleLp.setMargins(0, 10, 0, 30);
            mTitleTv.setLayoutParams(titleLp);
            parentLayout.addView(mTitleTv);


            //可滚动内容
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 gives the scroll area the height left after the title and buttons, so long
            // text scrolls instead of pushing the buttons off screen.
            lp.weight = 1;
            ScrollView scrollView = new ScrollView(context);
            scrollView.setScrollbarFadingEnabled(false);
            scrollView.setLayoutParams(lp);

            //  TextView
            TextView mContentTv = new TextView(context);
            // The content is parsed as HTML, and LinkMovementMethod below makes its links
            // tappable.
            mContentTv.setText(Html.fromHtml(content));
            mContentTv.setLineSpacing(1, 1.2f);
            mContentTv.setTextSize(12f);
            mContentTv.setTextColor(Color.BLACK);
            mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
            scrollView.addView(mContentTv);
            parentLayout.addView(scrollView);


            LinearLayout btnLayout = new LinearLayout(context);
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnLayout.setLayoutParams(btnLayoutParams);


            // One params object serves both buttons, so both get the same size and margins; equal
            // weights split the row between them.
            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);




            //确定Btn
            Button mConfirmBtn = new Button(context);
            mConfirmBtn.setText("同意");

            mConfirmBtn.setTextColor(Color.WHITE);//字体颜色
            mConfirmBtn.setTextSize(12f);
            mConfirmBtn.setBackground(createRectangleDrawable(Color.parseColor("#0e97db"), Color.parseColor("#0e97db"), 1, 80));
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the dialog and BUTTON_POSITIVE, so the listener decides whether to
                    // dismiss it; nothing here closes the dialog.
                    confirmClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            btnLp.width = 400;
            btnLp.height = 120;
            btnLp.weight = 1;
            btnLp.setMargins(10, 20, 10, 20);
            mConfirmBtn.setLayoutParams(btnLp);
            btnLayout.addView(mConfirmBtn);

            //取消Btn
            Button mCancelBtn = new Button(context);
            mCancelBtn.setText("不同意");
            mCancelBtn.setTextColor(Color.BLACK);//字体颜色
            mCancelBtn.setTextSize(12f);
            mCancelBtn.setBackground(createRectangleDrawable(Color.parseColor("#dfe0e5"), Color.parseColor("#dfe0e5"), 1, 80));
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            btnLp.width = 400;
            btnLp.height = 120;
            btnLp.weight = 1;
            btnLp.setMargins(10, 20, 10, 20);
            mCancelBtn.setLayoutParams(btnLp);
            btnLayout.addView(mCancelBtn);

            parentLayout.addView(btnLayout);

            dialog.setContentView(parentLayout);
            // Neither the back key nor an outside tap closes the dialog, so the button listeners
            // are the only way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.show();

            // Runs after show, so the computed size applies to the dialog's window.
            refresh();

            return dialog;
        }

        /**
         * Builds a rectangle with a fill color, a stroke width in pixels and a corner radius; if
         * any step throws, a default drawable is returned instead.
         */
        public static GradientDrawable createRectangleDrawable(int color, int strokeColor, int strokeWidth, float radius) {
            GradientDrawable bg;
            /*** 背景 */
            try {
                bg = new GradientDrawable();
                bg.setShape(GradientDrawable.RECTANGLE);  /* 矩形 */

                bg.setColor(color); /* int color 背景颜色 */
                bg.setStroke(strokeWidth, strokeColor); /*边框实线 */

                bg.setCornerRadius(radius);  /* 设置矩形的边角弧度 */

            } catch (Exception e) {
                bg = new GradientDrawable();
            }
            return bg;
        }

    }

}
