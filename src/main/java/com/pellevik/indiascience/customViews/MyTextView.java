/*
 * Text view whose XML customFont value names a file under the assets folder "fonts/". For example,
 * a value of title.ttf loads fonts/title.ttf and makes it the typeface. Views built in code pass
 * null attributes and keep the inherited typeface.
 */
package com.pellevik.indiascience.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pellevik.indiascience.R;

public class MyTextView extends android.support.v7.widget.AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
        init(null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            String typefaceAssetPath = typedArray.getString(R.styleable.MyTextView_customFont);
            // With no customFont in the XML the string is null, and the typeface set by the
            // superclass stays.
            if (typefaceAssetPath != null) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
                setTypeface(typeface);
            }
            typedArray.recycle();
        }
    }
}
