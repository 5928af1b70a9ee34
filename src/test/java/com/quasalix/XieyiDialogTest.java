/*
 * Shows XieyiDialog on a plain Robolectric activity and checks its consent text and buttons. Text
 * view content5 holds a Spanned with three clickable links. The second link must open
 * WebViewActivity with the policy URL in the extra requrl, and that activity must load the URL
 * into the WebView that is the first child of its content view. Both buttons call the listener,
 * and the dialog stays open after each.
 */
package com.quasalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quasalix.view.xieyi.XieyiDialog;
import com.quasalix.view.xieyi.XieyiDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XieyiDialogTest {
    @Test
    public void linksOpenWebViewActivityAndButtonsCallListener() {
        // setup() drives the activity through create, start and resume, so a dialog can be shown
        // on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        AlertDialog dialog = new XieyiDialog().showDialog(activity, new XieyiDialogListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onSucess() {
                calls.add("agree");
            }
        });

        TextView content = dialog.getWindow().findViewById(R.id.content5);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().startsWith("您可以阅读完整版《个人信息隐私政策》"));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorting by start offset makes links[1] the second link in reading order, whatever order
        // getSpans returns them in.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals(3, links.length);
        assertEquals("《个人信息收集清单》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Calling onClick with the text view itself simulates a tap on that link.
        links[1].onClick(content);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        String url = "https://policy.example/h5/#/policy/personInfoCollect";
        assertEquals(url, started.getStringExtra("requrl"));
        // Builds WebViewActivity from the captured intent, so it receives the same requrl extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Cancel then agree must record cancel and agree in that order, and neither click
        // dismisses the dialog.
        dialog.getWindow().findViewById(R.id.cancel_btn).performClick();
        dialog.getWindow().findViewById(R.id.sucess_btn).performClick();
        assertEquals(Arrays.asList("cancel", "agree"), calls);
        assertTrue(dialog.isShowing());
    }
}
