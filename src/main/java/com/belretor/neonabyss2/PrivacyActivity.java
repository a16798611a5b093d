/*
 * Gates entry to the Unity activity behind a one-time consent flag kept in private shared
 * preferences. On creation, and on each new intent, it first hands the intent to
 * TapInvitationIngress.capture, then either launches CustomAndroidActivity and finishes itself if
 * consent is stored, or shows a non-cancelable dialog whose WebView summary opens its links in
 * WebViewActivity. Accepting stores the flag and enters the game; declining clears the ingress
 * data and finishes. onDestroy tears down the dialog and its WebView.
 */
package com.belretor.neonabyss2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyActivity extends Activity implements DialogInterface.OnClickListener {
    private static final String PREFS_NAME = "privacy_prefs";
    private static final String KEY_AGREED = "privacy_agreed";
    private static final String UNITY_ACTIVITY_CLASS = "com.belretor.neonabyss2.CustomAndroidActivity";
    private static final String URL_USER_AGREEMENT = "https://legal.example/user-agreement.html";
    private static final String URL_PRIVACY_POLICY = "https://legal.example/privacy-policy.html";
    private static final String URL_CHILDREN_RULES = "https://legal.example/children-privacy-rules.html";

    private AlertDialog privacyDialog;
    private WebView dialogWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Capture runs before the consent check, so it sees the intent whether or not the dialog
        // is shown; savedInstanceState lets it restore what onSaveInstanceState saved.
        TapInvitationIngress.capture(this, getIntent(), savedInstanceState);
        if (isPrivacyAccepted()) {
            enterUnityActivity();
        } else {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so later getIntent calls return this one rather
        // than the launch intent.
        setIntent(intent);
        TapInvitationIngress.capture(this, intent, null);
        // Without stored consent nothing more happens here, and the dialog from onCreate stays the
        // only way forward; no second dialog is created.
        if (isPrivacyAccepted()) {
            enterUnityActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the ingress put its own entries into the bundle that onCreate later passes back to
        // capture.
        TapInvitationIngress.saveActivityState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (dialogWebView != null) {
            // The WebView is stopped, blanked and detached from its parent before destroy, since
            // destroy expects a view already out of the hierarchy; nulling the field keeps later
            // code from touching the destroyed view.
            dialogWebView.stopLoading();
            dialogWebView.loadUrl("about:blank");
            ViewGroup parent = (ViewGroup) dialogWebView.getParent();
            if (parent != null) {
                parent.removeView(dialogWebView);
            }
            dialogWebView.destroy();
            dialogWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // apply writes to disk asynchronously, but the in-memory preferences report true
                // at once, so isPrivacyAccepted on a later intent already sees consent.
                setPrivacyAccepted(true);
                
                enterUnityActivity();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // A cleanup failure is logged only by exception class name, and finally still
                // finishes the activity whether or not clearing throws.
                try {
                    TapInvitationIngress.clear(this);
                } catch (RuntimeException cleanupFailure) {
                    Log.w("TapInvitation", "privacy cleanup failed: " + cleanupFailure.getClass().getSimpleName());
                } finally {
                    finish();
                }
                break;
        }
    }

    private void showPrivacyDialog() {
        dialogWebView = new WebView(this);
        dialogWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                openDocumentReader(url);
                return true;
            }
        });
        dialogWebView.loadData(buildSummaryHtml(), "text/html; charset=utf-8", "UTF-8");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable, so back or an outside tap cannot dismiss it without a choice; both
        // buttons route to onClick with this activity as listener.
        builder.setCancelable(false);
        builder.setTitle("隐私政策提示");
        builder.setView(dialogWebView);
        builder.setNegativeButton("不同意", this);
        builder.setPositiveButton("同意", this);
        privacyDialog = builder.show();
    }

    private String buildSummaryHtml() {
        return "<p>欢迎使用本游戏。在使用前，请您充分阅读并理解以下协议：</p>"
                + "<p>我们会根据您使用的具体功能，收集必要的信息以保障服务正常运行。完整信息收集与第三方 SDK 共享清单详见隐私政策。</p>"
                + "<p>完整协议请点击查看：</p>"
                + "<p><a href=\"" + URL_USER_AGREEMENT + "\">《用户协议》</a><br/>"
                + "<a href=\"" + URL_PRIVACY_POLICY + "\">《隐私政策》</a><br/>"
                + "<a href=\"" + URL_CHILDREN_RULES + "\">《儿童个人信息保护规则》</a></p>";
    }

    private void openDocumentReader(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The URL travels under the key extra_url, the name the receiving activity has to read.
        intent.putExtra("extra_url", url);
        startActivity(intent);
    }

    private void enterUnityActivity() {
        Intent intent = new Intent();
        // The target is named by string, so the constant must match CustomAndroidActivity's full
        // class name or startActivity fails.
        intent.setClassName(this, UNITY_ACTIVITY_CLASS);
        // CLEAR_TOP with SINGLE_TOP reuses a game activity already at the top of the task,
        // delivering the intent to its onNewIntent and removing activities above it; finish then
        // removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private boolean isPrivacyAccepted() {
        // Defaults to false when the key is absent, as on first launch.
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    private void setPrivacyAccepted(boolean accepted) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_AGREED, accepted);
        editor.apply();
    }
}
