package com.brinelin.gosticker.main.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

/**
 * Settings row with an icon, title, description and optional arrow, set from XML attributes or the
 * setters.
 */
public class SettingsItemView extends ConstraintLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private View arrowView;
    /**
     * Type 1 always hides the arrow. Any other type defers to arrowVisibility.
     */
    private int type = 0;
    
    private int arrowVisibility; //箭头是否显示
    
    
    public SettingsItemView(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    public SettingsItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet, 0);
    }
    
    public SettingsItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context, attributeSet, i);
    }
    
    private void init(Context context, AttributeSet attributeSet, int i) {
        LayoutInflater.from(context).inflate(R.layout.layout_settings_item_normal, this);
        setBackgroundResource(R.drawable.base_card_bkg_selector);
        this.iconView = (ImageView) findViewById(com.android.inputmethod.latin.R.id.iv_icon);
        this.titleView = (TextView) findViewById(com.android.inputmethod.latin.R.id.tv_title);
        this.descView = (TextView) findViewById(com.android.inputmethod.latin.R.id.tv_desc);
        this.arrowView = findViewById(R.id.iv_arrow);
        // The numeric indices are positions in the SettingsItemView styleable array and must match
        // its declared order.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, com.brinelin.gosticker.R.styleable.SettingsItemView, i, 0);
        // 0 means no icon attribute, so the layout's own image is kept.
        int resourceId = obtainStyledAttributes.getResourceId(3, 0);
        if (resourceId != 0) {
            this.iconView.setImageResource(resourceId);
        }
        this.titleView.setText(obtainStyledAttributes.getString(4));
        this.descView.setText(obtainStyledAttributes.getString(1));
        // Defaults to 1 (shown), and any other value hides the arrow.
        this.arrowVisibility = obtainStyledAttributes.getInt(0, 1);
        this.arrowView.setVisibility(this.arrowVisibility == 1 ? View.VISIBLE : View.INVISIBLE);
        this.type = obtainStyledAttributes.getInt(5, this.type);
        // Recycled after the last read, because reading a recycled TypedArray is invalid.
        obtainStyledAttributes.recycle();
        // Runs after the arrow line above so that type 1 overrides it.
        setType(this.type);
    }
    
    public int getType() {
        return this.type;
    }
    
    public void setType(int i) {
        this.type = i;
        // INVISIBLE rather than GONE keeps the arrow's space, so the title and description do not
        // shift.
        this.arrowView.setVisibility(this.type == 1 ? View.INVISIBLE : this.arrowVisibility == 1 ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setIcon(int i) {
        this.iconView.setImageResource(i);
    }
    
    public void setTitle(int i) {
        this.titleView.setText(i);
    }
    
    public void setDesc(String str) {
        this.descView.setText(str);
    }
    
    public void setDescTextVisibility(int i) {
        this.descView.setVisibility(i);
    }
}
