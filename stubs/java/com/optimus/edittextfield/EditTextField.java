// Stand-in for the edit field library's EditTextField (not the library itself): a plain edit field.
package com.optimus.edittextfield;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextField extends AppCompatEditText {
    public EditTextField(Context context) { super(context); }

    public EditTextField(Context context, AttributeSet attrs) { super(context, attrs); }
}
