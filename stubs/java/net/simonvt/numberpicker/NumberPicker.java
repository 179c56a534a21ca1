package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the SimonVT number picker (not served), under the names the app calls: a plain
 * picker built on the platform's NumberPicker. a and b mirror the minimum and maximum value,
 * a(int, boolean) sets the value and optionally reports it, g is the value listener.
 */
public class NumberPicker extends android.widget.NumberPicker
{
    /**
     * Listener for a new value.
     */
    public interface g
    {
        void a(int newValue);
    }

    public int a;
    public int b;
    private g listener;

    public NumberPicker(Context context)
    {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setMinValue(int minValue)
    {
        super.setMinValue(minValue);
        a = getMinValue();
    }

    @Override
    public void setMaxValue(int maxValue)
    {
        super.setMaxValue(maxValue);
        b = getMaxValue();
    }

    public void setOnValueChangedListener(final g valueListener)
    {
        listener = valueListener;
        super.setOnValueChangedListener(new OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                valueListener.a(newVal);
            }
        });
    }

    /**
     * Sets the value; with notify, the listener hears about it as if the user had picked it.
     */
    public void a(int value, boolean notify)
    {
        setValue(value);
        if (notify && listener != null)
        {
            listener.a(getValue());
        }
    }
}
