package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velnovel.android.da.common.fonts.CustomFontTypeEnum;
import com.velnovel.android.da.common.fonts.CustomFonts;

/**
 * Edit text in the app's regular typeface.
 */
public class CustomEditText extends EditText {
    public CustomEditText(Context context) {
        super(context);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Regular));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Regular));
    }
}
