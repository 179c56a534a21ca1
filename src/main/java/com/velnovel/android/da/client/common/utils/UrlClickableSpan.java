/*
 * A text span that, when tapped, opens WebViewActivity with its url under the content_url extra,
 * using the context given at construction. It draws the text in the stored color, bold, and
 * without an underline.
 */
package com.velnovel.android.da.client.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velnovel.android.da.client.common.activity.WebViewActivity;

public final class UrlClickableSpan extends ClickableSpan
{

    private Context context;
    private String url;
    private int color;

    public UrlClickableSpan(Context context, String url, int colorId)
    {
        this.context = context;
        this.url = url;
        // The colorId argument goes straight to setColor, which takes a packed ARGB value.
        this.color = colorId;
    }

    @Override
    public final void onClick(View widget)
    {
        Intent urlIntent = new Intent(this.context, WebViewActivity.class);
        urlIntent.putExtra("content_url", this.url);
        this.context.startActivity(urlIntent);
    }

    @Override
    public final void updateDrawState(TextPaint ds)
    {
        ds.setColor(this.color); // set the color of the text
        ds.setUnderlineText(false); // remove the underline
        // Derived from the paint's current typeface, so the font family is kept and only the style
        // becomes bold.
        ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
    }

}
