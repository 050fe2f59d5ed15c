package br.com.telbetix.leitor_manga.comic_editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the whole view and cuts a clear, outlined hole over targetRect.
 */
public class TourOverlayView extends View {

    public final Paint clearPaint;
    public final Paint overlayPaint;
    public final Paint strokePaint;
    public Rect targetRect;

    public TourOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);

        // Pintura "Apagadora" para criar o buraco transparente
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        // Pintura para a camada escura de fundo (~67% de opacidade preta)
        overlayPaint = new Paint();
        overlayPaint.setColor(0xAA000000);

        // Pintura para a borda branca ao redor do buraco
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The width is rounded to whole pixels. At density 2.625, 2 × 2.625 = 5.25 gives 5 px.
        strokePaint.setStrokeWidth(Math.round(2 * getResources().getDisplayMetrics().density)); // 2dp de espessura
        strokePaint.setColor(0xFFFFFFFF); // Branco puro
        strokePaint.setAntiAlias(true);

        // IMPORTANTE: Permite que o PorterDuff.Mode.CLEAR funcione recortando a transparência
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 1. Preenche o fundo todo com a cor preta semi-transparente
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);

        // 2. Se tiver um alvo definido, apaga o retângulo transparente e desenha a borda
        if (targetRect != null && !targetRect.isEmpty()) {
            // The hole is cleared before the border is drawn. Drawn the other way, CLEAR would
            // erase the inner half of the centred stroke.
            canvas.drawRect(targetRect, clearPaint);  // Buraco transparente
            canvas.drawRect(targetRect, strokePaint); // Contorno branco
        }
    }

    /**
     * Define o alvo iluminado.
     */
    public void setTargetRect(Rect rect) {
        // The rect is stored, not copied. A null or empty rect leaves the whole view dimmed with
        // no hole.
        this.targetRect = rect;
        invalidate(); // Solicita a repintura do canvas
    }

}
