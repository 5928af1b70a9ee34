/*
 * Shows a consent dialog that an outside tap does not dismiss. Its text links to three policy
 * pages, and its two buttons report the user's choice to a XieyiDialogListener. showDialog builds
 * and shows the dialog, wires the buttons to onClick and renders its HTML text through
 * setTextLink. setTextLink swaps each link for a span that opens the page in WebViewActivity.
 * Neither button closes the dialog here; the caller keeps the returned AlertDialog for that.
 */
package com.quasalix.view.xieyi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quasalix.R;
import com.quasalix.WebViewActivity;

public class XieyiDialog implements View.OnClickListener {

private AlertDialog myDialog;
private Button cancelBtn, sucessBtn;
private TextView contentTv;
private XieyiDialogListener xieyiDialogListener;

public XieyiDialog() {
}


public AlertDialog showDialog(Context context, XieyiDialogListener xieyiDialogListener) {
    myDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).create();
    myDialog.show();
    // The content view is set on the window after show(), and the views below are looked up only
    // after that, since findViewById finds nothing before the layout is in place.
    myDialog.getWindow().setContentView(R.layout.checkmessage_dialog);
    myDialog.setCanceledOnTouchOutside(false);
    this.xieyiDialogListener = xieyiDialogListener;
    cancelBtn = myDialog.getWindow().findViewById(R.id.cancel_btn);
    sucessBtn = myDialog.getWindow().findViewById(R.id.sucess_btn);

    contentTv = myDialog.getWindow().findViewById(R.id.content5);
    // Without LinkMovementMethod, taps on the ClickableSpans set by setTextLink would not reach
    // their onClick.
    contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    contentTv.setText(setTextLink(context, "<div >您可以阅读完整版<a href='https://policy.example/h5/#/policy/privacy'>《个人信息隐私政策》</a>、<a href='https://policy.example/h5/#/policy/personInfoCollect'>《个人信息收集清单》</a>、<a href='https://policy.example/h5/#/policy/appRootInfo'>《应用权限说明》</a></div>"));

    cancelBtn.setOnClickListener(this);
    sucessBtn.setOnClickListener(this);
    return myDialog;
}


@Override
public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.cancel_btn) {
        // The listener may be null, in which case the buttons do nothing.
        if (xieyiDialogListener != null) {
            xieyiDialogListener.onCancel();
        }
    } else if (id == R.id.sucess_btn) {
        if (xieyiDialogListener != null) {
            xieyiDialogListener.onSucess();
        }
    }
}

public SpannableStringBuilder setTextLink(Context context, String textStr) {
    if (!TextUtils.isEmpty(textStr)) {
        // The separator flags put a single line break after each block element, such as the div,
        // instead of a blank line.
        Spanned spanned = Html.fromHtml(textStr, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        if (spanned instanceof SpannableStringBuilder) {

            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) spanned;
            int end = spannableStringBuilder.length();
            Object[] annotations = spannableStringBuilder.getSpans(0, end, URLSpan.class);
            if (annotations == null || annotations.length == 0)
                return spannableStringBuilder;

            // Replace each URL span with one that opens the link inside the app's web view
            for (Object annotation : annotations) {

                // Span bounds are read before removeSpan, which would leave them unavailable
                // afterwards.
                final int start = spannableStringBuilder.getSpanStart(annotation);
                final int endPos = spannableStringBuilder.getSpanEnd(annotation);
                if (annotation instanceof URLSpan) {
                    final String url = ((URLSpan) annotation).getURL();
                    spannableStringBuilder.removeSpan(annotation);
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            // WebViewActivity receives the link under the "requrl" extra.
                            intent.putExtra("requrl", url);
                            context.startActivity(intent);
                        }
                    }, start, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                }

            }
            return spannableStringBuilder;
        }
    }
    // Reached for empty text or a non-builder result; the raw string, tags included, is wrapped
    // unparsed.
    return new SpannableStringBuilder(textStr);
}


}
