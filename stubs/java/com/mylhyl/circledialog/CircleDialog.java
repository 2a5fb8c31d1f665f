// Stand-in for the CircleDialog library (not served by any registry): CircleDialog.Builder collects a
// title, a text, an optional input field and a negative and a positive button; show(FragmentManager)
// shows them in a plain android.app.Dialog, hosted by this DialogFragment (committed with showNow, so
// the dialog is showing when show returns). The views carry no ids: the title, the text and the
// buttons are TextViews/Buttons found by their text, the input is the dialog's only EditText.
// A button click calls its listener with the clicked view and dismisses the dialog; the input
// listener gets the typed text and the dialog is dismissed only when it returns true.
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.res.values.CircleDimen;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;

public final class CircleDialog extends DialogFragment {

    private Builder builder;

    /**
     * For the FragmentManager only. A copy it re-creates after a state restore has no Builder, shows
     * nothing and removes itself.
     */
    public CircleDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContent(context, dialog));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (builder != null && dialog != null && dialog.getWindow() != null) {
            int width = (int) (getResources().getDisplayMetrics().widthPixels * builder.width);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View createContent(Context context, final Dialog dialog) {
        final Builder b = builder;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, CircleDimen.DIALOG_RADIUS));
        root.setBackground(background);
        int pad = (int) dp(context, 16);
        root.setPadding(pad, pad, pad, pad / 2);

        if (b.title != null) {
            TextView title = new TextView(context);
            title.setText(b.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (b.text != null) {
            TextView text = new TextView(context);
            text.setText(b.text);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(text);
        }
        final EditText input;
        if (b.input) {
            input = new EditText(context);
            input.setText(b.inputText);
            input.setHint(b.inputHint);
            if (b.inputHeight > 0) {
                input.setMinHeight((int) dp(context, b.inputHeight));
            }
            if (!b.inputEmoji) {
                input.setFilters(new InputFilter[]{new NoEmojiFilter()});
            }
            root.addView(input, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            input = null;
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (b.negativeText != null) {
            addButton(buttons, b.negativeText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (b.negativeListener != null) {
                        b.negativeListener.onClick(v);
                    }
                }
            });
        }
        if (b.positiveText != null) {
            addButton(buttons, b.positiveText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (b.positiveInputListener != null) {
                        String typed = input == null ? "" : input.getText().toString();
                        if (b.positiveInputListener.onClick(typed, v)) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    dialog.dismiss();
                    if (b.positiveListener != null) {
                        b.positiveListener.onClick(v);
                    }
                }
            });
        }
        if (buttons.getChildCount() > 0) {
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private static void addButton(LinearLayout row, String label, View.OnClickListener listener) {
        Button button = new Button(row.getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private static float dp(Context context, int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** Drops surrogate pairs and symbol characters, which is where emoji live. */
    private static final class NoEmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
                    changed = true;
                } else {
                    kept.append(c);
                }
            }
            return changed ? kept : null;
        }
    }

    /** Collects the dialog's content; every setter returns the Builder. */
    public static class Builder {
        private float width = 0.9f;
        private String title;
        private String text;
        private boolean input;
        private String inputText;
        private String inputHint;
        private int inputHeight;
        private boolean inputEmoji = true;
        private String negativeText;
        private View.OnClickListener negativeListener;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private OnInputClickListener positiveInputListener;

        public Builder() {
        }

        /** Width as a fraction of the screen width, e.g. 0.7f. */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** Shows the input field with this hint. */
        public Builder setInputHint(String hint) {
            this.input = true;
            this.inputHint = hint;
            return this;
        }

        /** Shows the input field holding text, with hint. */
        public Builder setInputText(String text, String hint) {
            this.input = true;
            this.inputText = text;
            this.inputHint = hint;
            return this;
        }

        /** Minimum height of the input field, in dp. */
        public Builder setInputHeight(int height) {
            this.inputHeight = height;
            return this;
        }

        /** Whether emoji may be typed into the input field (true by default). */
        public Builder setInputEmoji(boolean emoji) {
            this.inputEmoji = emoji;
            return this;
        }

        /** A null listener only dismisses. */
        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** Positive button of an input dialog; shows the input field. */
        public Builder setPositiveInput(String text, OnInputClickListener listener) {
            this.input = true;
            this.positiveText = text;
            this.positiveInputListener = listener;
            return this;
        }

        /** Shows the dialog now through manager and returns its fragment (dismiss() closes it). */
        public CircleDialog show(FragmentManager manager) {
            CircleDialog dialog = new CircleDialog();
            dialog.builder = this;
            dialog.showNow(manager, "CircleDialog");
            return dialog;
        }
    }
}
