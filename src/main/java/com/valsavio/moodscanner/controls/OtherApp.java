/*
 * A vertical layout that shows another app's icon and name, taken from its XML attributes, and
 * opens that app's store listing when tapped. The constructor inflates the child layout into this
 * view and then fills it from the attributes. A tap first tries the store app's link scheme and
 * falls back to the web store page.
 */
package com.valsavio.moodscanner.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavio.moodscanner.R;
import com.valsavio.moodscanner.utils.StoreLinksUtils;

import java.util.HashMap;
import java.util.Map;

public class OtherApp extends LinearLayout implements View.OnClickListener {

    private ImageView icon;
    private TextView name;
    private Context context;
    private String appId;

    public OtherApp(Context context) {
        super(context);
    }

    public OtherApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
        this.setOnClickListener(this);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.other_app, this, true);

        icon = (ImageView) findViewById(R.id.appIcon);
        name = (TextView) findViewById(R.id.appName);

        // The attributes come from the OtherApp styleable, and appId is the package id that
        // onClick appends to both store prefixes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtherApp, 0, 0);
        icon.setImageDrawable(a.getDrawable(R.styleable.OtherApp_appIcon));
        name.setText(a.getText(R.styleable.OtherApp_appName));
        appId = a.getString(R.styleable.OtherApp_appId);
        // Recycling comes after every read, because the TypedArray must not be used once it has
        // been recycled.
        a.recycle();

        // The font is loaded from the app's assets each time a view is built this way.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Signika-Regular.ttf");
        name.setTypeface(face);
    }

    @Override
    public void onClick(View v) {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinksUtils.STORE_PREFIX + appId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinksUtils.WEB_STORE_PREFIX + appId)));
        }
        Map<String, Object> flurryOtherApp = new HashMap<>();
        flurryOtherApp.put("App Id", appId);

    }
}
