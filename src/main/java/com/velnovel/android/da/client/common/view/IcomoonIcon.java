package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnovel.android.da.common.fonts.CustomFontTypeEnum;
import com.velnovel.android.da.common.fonts.CustomFonts;

/**
 * Text view drawn with the icon font, so its text is one or more icon glyphs.
 */
public class IcomoonIcon extends TextView {
    public IcomoonIcon(Context context) {
        super(context);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Icomoon));
    }

    public IcomoonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Icomoon));
    }
}
