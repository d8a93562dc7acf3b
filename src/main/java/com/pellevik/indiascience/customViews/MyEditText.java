/*
 * Edit text that loads its typeface from the assets folder when its XML sets the customFont
 * attribute, reading the same MyTextView styleable as MyTextView. Each constructor passes its
 * attribute set to init. The one-argument constructor passes null, so views created in code keep
 * the default typeface.
 */
package com.pellevik.indiascience.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.pellevik.indiascience.R;

public class MyEditText extends android.support.v7.widget.AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
        init(null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            // If the attribute is absent, this is null and the default typeface stays.
            String font = ta.getString(R.styleable.MyTextView_customFont);
            if (font != null) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
                setTypeface(typeface);
            }
            // Recycling returns the TypedArray to the shared pool, so it has to come after the
            // last read from it.
            ta.recycle();
        }
    }
}
