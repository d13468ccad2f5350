/*
 * Wraps a platform AlertDialog around a custom layout whose title, message and two buttons are
 * filled in through chained setters. The constructor builds and shows the dialog at once, so each
 * setter edits the live view afterwards instead of configuring it beforehand. Text uses the
 * application's shared typeface, and each button dismisses the dialog after running its optional
 * listener.
 */
package com.dorraro.appdownload.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorraro.appdownload.MyApplication;
import com.dorraro.appdownload.R;

public final class MyAlertDialog {
    public static final Factory factory = new Factory();
    /**
     * Set by showDialog during construction; the button handlers and setCancelable depend on it
     * being non-null.
     */
    private AlertDialog alertDialog;
    private View view;
    private Context context;
    private AlertDialog.Builder alertBuilder;

    public MyAlertDialog(Context context) {
        this.context = context;
        showDialog();
    }

    /**
     * The view must be inflated and attached to the builder before show(), because show() both
     * creates and displays the dialog; the root is inflated without a parent since the dialog
     * supplies its own window.
     */
    private final void showDialog() {
        alertBuilder = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_my_alert, null);
        alertBuilder.setView(view);
        bindViews();
        alertDialog = alertBuilder.show();
    }

    private final void bindViews() {
        Typeface typeface = MyApplication.typefaceProvider.getTypeface();
        Button cancelBtn = view.findViewById(R.id.cancelBtn);
        Button okBtn = view.findViewById(R.id.okBtn);
        TextView titleTv = view.findViewById(R.id.titleTv);
        TextView messageTv = view.findViewById(R.id.messageTv);
        StatusFileFilter.FilterCompanion.applyTypeface(typeface, cancelBtn, okBtn, titleTv, messageTv);
    }

    /**
     * The message view becomes visible only here, so a dialog without a message keeps whatever
     * visibility the layout gives it.
     */
    public final MyAlertDialog setMessage(String message) {
        TextView messageTv = view.findViewById(R.id.messageTv);
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        return this;
    }

    /**
     * A null listener is allowed, and the button then only dismisses. The listener runs before
     * dismiss, so it still sees the dialog open.
     */
    public final MyAlertDialog setOkButton(String title, final View.OnClickListener clickListener) {
        Button okBtn = view.findViewById(R.id.okBtn);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setText(title);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickListener != null) clickListener.onClick(v);
                alertDialog.dismiss();
            }
        });

        return this;
    }

    public final MyAlertDialog setCancelable(boolean cancelable) {
        alertBuilder.setCancelable(cancelable);
        // The dialog is already shown by the constructor, so apply it there too.
        alertDialog.setCancelable(cancelable);
        return this;
    }

    public final MyAlertDialog setTitle(String title) {
        TextView titleTv = view.findViewById(R.id.titleTv);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        return this;
    }

    public final MyAlertDialog setCancelButton(String title, final View.OnClickListener clickListener) {
        Button cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(title);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickListener != null) clickListener.onClick(v);
                alertDialog.dismiss();
            }
        });
        return this;
    }

    /**
     * One shared instance lives in the static field; the private constructor keeps other code from
     * making more.
     */
    public static final class Factory {
        private Factory() {
        }

        public final MyAlertDialog create(Context context) {
            return new MyAlertDialog(context);
        }

    }
}
