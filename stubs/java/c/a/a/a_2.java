package c.a.a;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the autofit text helper (not served), under the shrunk name the app uses: it
 * shrinks a text view's text size between a minimum (c) and a maximum (d), in pixels, until the
 * text fits in at most b lines of the view's width. a is the text view; a() makes sure the helper
 * follows the view's text and size changes, b() fits the text again.
 */
public class a_2
{
    public final TextView a;
    public int b = 1;
    public float c;
    public float d;
    private boolean watching;

    public a_2(TextView view)
    {
        a = view;
        c = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, view.getResources().getDisplayMetrics());
        d = view.getTextSize();
    }

    public void a()
    {
        if (watching)
        {
            return;
        }
        watching = true;
        a.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                b();
            }
        });
        a.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom)
            {
                if (right - left != oldRight - oldLeft)
                {
                    b();
                }
            }
        });
    }

    public void b()
    {
        int width = a.getWidth() - a.getPaddingLeft() - a.getPaddingRight();
        if (width <= 0)
        {
            return;
        }
        String text = a.getText().toString();
        TextPaint paint = new TextPaint(a.getPaint());
        float size = d;
        paint.setTextSize(size);
        while (size > c && paint.measureText(text) > width * (float) b)
        {
            size -= 0.5f;
            paint.setTextSize(size);
        }
        a.setMaxLines(b);
        a.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, c));
    }
}
