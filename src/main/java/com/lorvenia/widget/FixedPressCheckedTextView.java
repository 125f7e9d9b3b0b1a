/*
 * A CheckedTextView that does not show a pressed state while its parent view is pressed, so
 * pressing a containing row does not also highlight this child.
 */
package com.lorvenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

public class FixedPressCheckedTextView extends CheckedTextView {  
     
    public FixedPressCheckedTextView(Context context) {  
        super(context);  
    }  
     
    public FixedPressCheckedTextView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
 
    public FixedPressCheckedTextView(Context context, AttributeSet attrs,  
            int defStyle) {  
        super(context, attrs, defStyle);  
    }  
     
    /**
     * Clearing the pressed state (pressed false) always reaches the superclass, so the view can
     * still leave a pressed state.
     */
    @Override  
    public void setPressed(boolean pressed) {  
        // 父控件处于按下状态时不跟随显示按下
        if (pressed && (getParent() instanceof View) &&  
                ((View) getParent()).isPressed()) {  
             
            return;  
        }  
        super.setPressed(pressed);  
    } 

}
