/*
 * Settings row that inflates its own layout and reads icon, title, description, arrow visibility
 * and type from XML attributes. All three constructors run the same init. Arrow visibility is
 * always derived from two stored values: type 1 hides the arrow; otherwise an arrow visibility of
 * 1 shows it and any other value hides it. setType applies that rule again whenever the type
 * changes.
 */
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

public class SettingsItemView extends ConstraintLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private View arrowView;
    /**
     * 0 is both the starting type and the default when the siv_type attribute is absent.
     */
    private int type = 0;
    
    /**
     * Kept after init so that setType can restore the XML choice when the type changes back from
     * 1.
     */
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
        this.iconView = findViewById(R.id.iv_icon);
        this.titleView = findViewById(R.id.tv_title);
        this.descView = findViewById(R.id.tv_desc);
        this.arrowView = findViewById(R.id.iv_arrow);
        // The constructor's style attribute is passed as the default style, with no default style
        // resource.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.SettingsItemView, i, 0);
        int resourceId = obtainStyledAttributes.getResourceId(R.styleable.SettingsItemView_siv_icon, 0);
        // A resource id of 0 means no icon attribute, so the layout's own image is kept.
        if (resourceId != 0) {
            this.iconView.setImageResource(resourceId);
        }
        this.titleView.setText(obtainStyledAttributes.getString(R.styleable.SettingsItemView_siv_title));
        this.descView.setText(obtainStyledAttributes.getString(R.styleable.SettingsItemView_siv_desc));
        // The default is 1, so the arrow shows when the attribute is absent.
        this.arrowVisibility = obtainStyledAttributes.getInt(R.styleable.SettingsItemView_siv_arrow_visibility, 1);
        this.arrowView.setVisibility(this.arrowVisibility == 1 ? View.VISIBLE : View.INVISIBLE);
        this.type = obtainStyledAttributes.getInt(R.styleable.SettingsItemView_siv_type, this.type);
        // The TypedArray is recycled once all attributes are read; setType below needs none of
        // them.
        obtainStyledAttributes.recycle();
        // This can undo the visibility set above. Example: arrow visibility 1 with type 1 still
        // leaves the arrow INVISIBLE.
        setType(this.type);
    }
    
    public int getType() {
        return this.type;
    }
    
    public void setType(int i) {
        this.type = i;
        // INVISIBLE rather than GONE keeps the arrow's space, so the row's layout does not shift.
        this.arrowView.setVisibility(this.type == 1 ? View.INVISIBLE : this.arrowVisibility == 1 ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setIcon(int i) {
        this.iconView.setImageResource(i);
    }
    
    public void setTitle(int i) {
        this.titleView.setText(i);
    }
    
    public void setDesc(String desc) {
        this.descView.setText(desc);
    }
    
    public void setDescTextVisibility(int i) {
        this.descView.setVisibility(i);
    }
}
