package com.velnovel.android.da.common.fonts;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;

import com.velnovel.android.da.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The icon strings are characters that the icon font draws, each its own mark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconFontTest
{
    @Test
    public void everyIconIsADistinctGlyphOfTheIconFont() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Paint paint = new Paint();
        paint.setTypeface(CustomFonts.getFont(context, CustomFontTypeEnum.Icomoon));
        Map<String, String> iconByMark = new HashMap<String, String>();
        for (Field field : R.string.class.getFields())
        {
            // The widget's network icons repeat the screens' own.
            if (!field.getName().startsWith("ic_") || field.getName().startsWith("ic_widget_"))
                continue;
            String mark = context.getString(field.getInt(null));
            assertTrue(field.getName() + " is not drawn", paint.hasGlyph(mark));
            String other = iconByMark.put(mark, field.getName());
            assertTrue(field.getName() + " looks like " + other, other == null);
        }
        assertTrue(iconByMark.size() > 30);
    }
}
