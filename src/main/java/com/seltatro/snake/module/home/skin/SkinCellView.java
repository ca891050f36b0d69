/*
 * A list cell that shows one skin's name, price and image, and marks whether the user owns it and
 * whether it is selected. The constructors inflate the layout and cache the child views; bind then
 * fills them from a SkinConfig, so it must be called after construction.
 */
package com.seltatro.snake.module.home.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.helper.image.ImageDisplayHelper;

public class SkinCellView extends LinearLayout {

    // origin data
    private Context context;

    // views
    private TextView nameText;
    private ImageView iconImage;
    private TextView priceText;
    private TextView ownText;
    private ImageView tipImage;
    private LinearLayout priceLayout;

    /**
     * constructors
     * */
    public SkinCellView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SkinCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * UIs
     * */
    private void initViews() {
        // Inflated into this LinearLayout, so the cell's own children supply the fields below.
        LayoutInflater.from(context).inflate(R.layout.skin_cell_view, this);
        nameText = (TextView) findViewById(R.id.skin_name_tx);
        iconImage = (ImageView) findViewById(R.id.skin_icon_image);
        priceText = (TextView) findViewById(R.id.skin_price_tx);
        tipImage = (ImageView) findViewById(R.id.skin_tip_image);
        ownText = (TextView) findViewById(R.id.skin_own_tx);
        priceLayout = (LinearLayout) findViewById(R.id.skin_price_lay);
    }

    /**
     * logics
     * */
    public void bind(SkinConfig skinInfo, boolean isOwn) {
        nameText.setText(skinInfo.name);
        priceText.setText(skinInfo.cost + "");
        // ImageDisplayHelper loads the picture from imgUrl into the icon view.
        ImageDisplayHelper.displayImage(skinInfo.imgUrl, iconImage);

        // INVISIBLE rather than GONE keeps the space of both views, so the owned label and the
        // price swap in place without shifting the cell. Each call sets both views, so a reused
        // cell never keeps the previous skin's state.
        if (isOwn) {
            ownText.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.INVISIBLE);
        } else {
            ownText.setVisibility(View.INVISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
        }

        // The tip is shown only when the skin's isSelected() returns true; otherwise it stays
        // invisible but keeps its space.
        tipImage.setVisibility(skinInfo.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

}
