package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.velnovel.android.da.common.fonts.CustomFontTypeEnum;
import com.velnovel.android.da.common.fonts.CustomFonts;

/**
 * Button drawn with the icon font, used for dropdowns whose label ends in an icon glyph.
 */
public class IcomoonIconButton extends Button {
    public IcomoonIconButton(Context context) {
        super(context);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Icomoon));
    }

    public IcomoonIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Icomoon));
    }
}
