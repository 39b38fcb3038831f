/*
 * Stand-in for the pdfmyxml library's AbstractViewRenderer, which no registry here serves: one
 * PDF page drawn from a layout. Written from this project's calls only.
 */
package com.hendrix.pdfmyxml.viewRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractViewRenderer {

    protected Context _ctx;
    private final int layoutResId;

    public AbstractViewRenderer(Context context, int layoutResId) {
        this._ctx = context;
        this.layoutResId = layoutResId;
    }

    /**
     * Fills the page's freshly inflated layout.
     */
    protected abstract void initView(View view);

    /**
     * Inflates the layout, lets initView fill it, lays it out at the given size and draws it.
     */
    public Bitmap render(int width, int height) {
        View view = LayoutInflater.from(_ctx).inflate(layoutResId, null);
        initView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        view.draw(canvas);
        return bitmap;
    }
}
