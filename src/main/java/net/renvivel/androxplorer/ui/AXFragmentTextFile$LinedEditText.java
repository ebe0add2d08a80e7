/*
 * An EditText that draws a thin rule just under the baseline of each text line before drawing the
 * text. It can also pass its edits to a Reloadable through a TextChangedWatcher that it keeps in a
 * field.
 */
package net.renvivel.androxplorer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import net.renvivel.androxplorerbase.d.Reloadable;
import net.renvivel.androxplorerbase.text.TextChangedWatcher;

public class AXFragmentTextFile$LinedEditText extends EditText {

	public AXFragmentTextFile$LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		// Android colours are ARGB ints, so the 0x80 alpha byte makes the stroked rules about half
		// transparent.
		mPaint.setColor(0x800000FF);
	}

	// draws a rule under each line of text
	@Override
	protected void onDraw(Canvas canvas) {

		int count = getLineCount();
        Rect r = mRect;
        Paint paint = mPaint;
        for (int i = 0; i < count; i++) {
            // getLineBounds fills r with the line's box and returns its baseline y, so drawing at
            // baseline + 1 puts the rule one pixel under the glyphs and spans the line's full
            // width.
            int baseline = getLineBounds(i, r);
            canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
        }

        // Calling super after the rules lets the text paint on top of them.
        super.onDraw(canvas);
	}


    /**
     * Each call adds one more watcher to the view, while the field holds only the newest one.
     */
    public void setTextChangedListener(Reloadable parent) {
        this.watcher = new TextChangedWatcher(parent);
        addTextChangedListener(this.watcher);
    }


    /**
     * Reused on every draw, so onDraw makes no new objects per frame.
     */
    private Rect mRect = new Rect();
	private Paint mPaint = new Paint();
    private TextChangedWatcher watcher;

    }
