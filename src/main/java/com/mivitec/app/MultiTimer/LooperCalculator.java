/*
 * Builds a dialog without a title from the calculator layout and sends every key's label to one
 * handler. The state is a running result, the operator waiting for its right operand, and the
 * digits typed since the last operator; each operator key folds the entry into the result and
 * shows the result.
 */
package com.mivitec.app.MultiTimer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Calculator dialog. Operators apply from left to right: 2 + 3 × 4 = 20.
 */
public class LooperCalculator {

    private final Dialog mDialog;
    private final TextView mDisplay;
    /**
     * US symbols keep a dot as the decimal mark on any device locale, and the pattern drops
     * trailing zeros: 4.0 shows as 4, one third as 0.3333333333.
     */
    private final DecimalFormat mFormat = new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US));

    private double mResult = 0;
    private String mOperator = "";
    private String mEntry = "";

    public LooperCalculator(MainActivity activity) {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.calculator);
        mDisplay = mDialog.findViewById(R.id.calculator_display);

        View.OnClickListener onKey = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyClicked(((Button) v).getText().toString());
            }
        };
        // Keys sit two levels deep, buttons in rows inside calculator_keys; any other layout
        // breaks these casts.
        ViewGroup keys = mDialog.findViewById(R.id.calculator_keys);
        for (int row = 0; row < keys.getChildCount(); row++) {
            ViewGroup keysRow = (ViewGroup) keys.getChildAt(row);
            for (int i = 0; i < keysRow.getChildCount(); i++) {
                keysRow.getChildAt(i).setOnClickListener(onKey);
            }
        }

        mDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    private void onKeyClicked(String key) {
        if (key.equals("C")) {
            mResult = 0;
            mOperator = "";
            mEntry = "";
            mDisplay.setText("0");
        } else if (Character.isDigit(key.charAt(0))) {
            mEntry += key;
            mDisplay.setText(mEntry);
        } else {
            // An operator or "=" first applies the pending operator to the number just entered.
            if (!mEntry.isEmpty()) {
                double value = Double.parseDouble(mEntry);
                // Cases match the labels' signs −, × and ÷, not ASCII ones; with no pending
                // operator the entry replaces the result. For 2 + 3 × 4 = the result goes 2, 5,
                // 20.
                switch (mOperator) {
                    case "+": mResult += value; break;
                    case "−": mResult -= value; break;
                    case "×": mResult *= value; break;
                    case "÷": mResult /= value; break;
                    default: mResult = value;
                }
                mEntry = "";
            }
            // After = the operator is empty, so the next number starts a new result; two operators
            // with no digits between them keep only the second.
            mOperator = key.equals("=") ? "" : key;
            mDisplay.setText(mFormat.format(mResult));
        }
    }
}
