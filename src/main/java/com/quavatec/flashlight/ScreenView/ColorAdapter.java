/*
 * Shows each colour string of the adapter list as a square swatch. Tapping a swatch stores its
 * parsed colour as an int under "Color" in the "Settings" preferences. When the host activity is a
 * ColorPalette, it is then told a colour was picked, which closes that screen. NativeAdapter
 * supplies the data list, the host activity, the cell width and the holder base type; this adapter
 * only supplies the colour cell.
 */
package com.quavatec.flashlight.ScreenView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatec.flashlight.Adapters.NativeAdapter;
import com.quavatec.flashlight.R;

import java.util.ArrayList;

public class ColorAdapter extends NativeAdapter {

    private SharedPreferences.Editor editor;
    private SharedPreferences settingsValues;
    protected FrameLayout.LayoutParams itemParams;


    public ColorAdapter(Activity context, ArrayList<Object> data) {
        super(context, data);
        settingsValues = context.getSharedPreferences("Settings", context.MODE_PRIVATE);
        editor = settingsValues.edit();
        // Cells are square, using the width inherited from NativeAdapter for both sides.
        itemParams = new FrameLayout.LayoutParams(width,width);
    }

    @Override
    public UniversalHolder createVH(ViewGroup viewGroup) {
        // Inflated with no parent, so the cell gets no layout params from its XML; the holder sets
        // itemParams itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_card, null);
        return new CustomViewHolder(view);
    }

    public class CustomViewHolder extends UniversalHolder{

        public ImageView colorImage;

        public CustomViewHolder(View view){
            super(view);
            colorImage = (ImageView) view.findViewById(R.id.color_image);
            view.setLayoutParams(itemParams);
        }

        public void setData(final int position){
            // Color.parseColor throws IllegalArgumentException when the entry is not a colour
            // string such as "#FF0000".
            colorImage.setBackgroundColor(Color.parseColor((String) mData.get(position)));
            colorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read again at click time, at the position captured when the cell
                    // was bound; commit writes the value before colorPicked closes the palette.
                    editor.remove("Color");
                    editor.putInt("Color" ,Color.parseColor((String) mData.get(position)));
                    editor.commit();
                    if (mActivity instanceof ColorPalette) {
                        ((ColorPalette) mActivity).colorPicked();
                    }
                }
            });
        }

    }
}
