/*
 * Compound view that inflates the dy_internal_icon layout, finds its image and caption views, and
 * adds the inflated tree as its child. After construction, callers set the bitmap and the caption
 * through the two setters.
 */
package com.garsavan.dayuanservice.Ctlib.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.R;

public class InternalIcon extends LinearLayout {

    ImageView imgIcon;
    TextView tvIcon;

    public InternalIcon(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because no parent is passed, the layout root's own layout_* attributes are dropped, and
        // addView below gives it this LinearLayout's default params.
        View myView = inflater.inflate(R.layout.dy_internal_icon, null);

        imgIcon = (ImageView) myView.findViewById(R.id.img_icon);
        tvIcon = (TextView) myView.findViewById(R.id.tv_icon);

        addView(myView);
    }

    public void setIconImage(Bitmap bitmap){
        // If the layout lacked the id, the lookup gave null and the call is ignored.
        if (imgIcon != null){
            imgIcon.setImageBitmap(bitmap);
        }
    }

    public void setIconName(String tvName){
        if (tvIcon != null){
            tvIcon.setText(tvName);
        }
    }
}
