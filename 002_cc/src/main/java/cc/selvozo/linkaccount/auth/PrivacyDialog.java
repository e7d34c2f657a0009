/*
 * Shows a full-screen dialog whose WebView loads one page. Its title follows the page title, a
 * progress bar hides once loading completes, and a back button dismisses the dialog. Colors and
 * icon are fixed at construction and applied in onCreate, and a supplied Drawable takes priority
 * over an icon looked up by name.
 */
package cc.selvozo.linkaccount.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.selvozo.linkaccount.R;
import cc.selvozo.linkaccount.v4.content.ContextCompat;

public class PrivacyDialog extends Dialog {
    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private RelativeLayout privacyLayout;
    private Drawable backIcon;
    private String url;
    private int backgroundColor;
    private int titleColor;
    /**
     * Drawable resource name, used only when backIcon is null.
     */
    private String iconName;

    /**
     * backgroundColor and titleColor are color resource ids resolved in onCreate, not ARGB values.
     */
    public PrivacyDialog(Context context, String url, int backgroundColor,String iconName, Drawable backIcon, int titleColor) {
        super(context);
        this.url = url;
        this.backgroundColor = backgroundColor;
        this.iconName = iconName;
        this.backIcon = backIcon;
        this.titleColor = titleColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the webview, title, progressBar, back and privacy_rl ids, since
        // each found view is used without a null check.
        setContentView(R.layout.privacy_dialog_layout);
        webView = findViewById(R.id.webview);
        titleView = findViewById(R.id.title);
        titleView.setTextColor(ContextCompat.getColor(getContext(),titleColor));
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.back);
        privacyLayout = findViewById(R.id.privacy_rl);
        privacyLayout.setBackgroundColor(ContextCompat.getColor(getContext(),backgroundColor));
        if (backIcon != null) {
            backButton.setImageDrawable(backIcon);
        } else {
            // getIdentifier returns 0 when the app package has no drawable with this name.
            int drawableId = getContext().getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
            backButton.setImageResource(drawableId);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is loaded in this same WebView; returning
                // true tells WebView the navigation has been handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value under 100 shows the bar again, so each new page load brings it back.
                // For example, 40 shows it at 40 and 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar text is replaced by each page's own title as WebView reports it.
                titleView.setText(title);
            }
        });
        // A ColorDrawable built without a color is transparent, so the layout's own background
        // shows; the MATCH_PARENT layout then makes the window fill the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
    }
}
