package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.velnovel.android.da.common.fonts.CustomFontTypeEnum;
import com.velnovel.android.da.common.fonts.CustomFonts;

/**
 * Button in the app's regular typeface.
 */
public class CustomTypeFaceButton extends Button {
    public CustomTypeFaceButton(Context context) {
        super(context);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Regular));
    }

    public CustomTypeFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Regular));
    }
}
