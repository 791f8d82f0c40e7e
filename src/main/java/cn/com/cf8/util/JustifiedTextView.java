/*
 * Replaces TextView drawing with its own. onDraw walks the lines of the current Layout, starting
 * the baseline at the text size and adding the line height per line. It sends wrapped, non-final
 * lines to drawJustifiedLine and draws the rest as plain text. viewWidth and currentY are written
 * in onDraw and read by drawJustifiedLine, so that method is only valid during onDraw.
 */
package cn.com.cf8.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws its own text: wrapped lines are spread to the view width one character at a time, and
 * lines ending in a newline, and the last line, are drawn as they are.
 */
public class JustifiedTextView extends TextView{

    /**
     * Measured width, refreshed each draw; the target each justified line is stretched to.
     */
    private int viewWidth;
    /**
     * Baseline of the line being drawn.
     */
    private int currentY;

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // super.onDraw is not called, so color and drawable state must be copied to the paint
        // here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        viewWidth = getMeasuredWidth();
        // The cast only works while getText returns a String, not styled text.
        String text = (String) getText();

        currentY = 0;

        // First baseline sits one text size below the top.
        currentY += getTextSize();

        Layout layout = getLayout();

        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);

            // Natural width of the line's characters, used to size the spare gap.
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());

            // The last line and lines ending in a newline are drawn unjustified.
            if (i < layout.getLineCount() - 1 && isWrappedLine(line)) {
                drawJustifiedLine(canvas, lineStart, line, width);
            } else {
                canvas.drawText(line, 0, currentY, paint);
            }
            currentY += getLineHeight();
        }
    }

    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float width) {
        float x = 0;
        if (hasIndent(lineStart, line)) {
            // A two-space indent is drawn as-is and excluded from the stretching.
            canvas.drawText("  ", 0, currentY , getPaint());
            float indentWidth = StaticLayout.getDesiredWidth("  ", getPaint());
            x += indentWidth;
            line = line.substring(2);
        }

        // Example: viewWidth 300, width 280 and 11 characters give extra 2, so the last character
        // ends at the right edge.
        float gap = viewWidth - width;

        // extra gap added after each character
        float extra = gap / (line.length() - 1);

        for (int i = 0; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            // Each character is measured alone, so pair kerning is not applied.
            float cw = StaticLayout.getDesiredWidth(c, getPaint());

            canvas.drawText(c, x, currentY, getPaint());
            x += cw + extra;
        }
    }

    private boolean hasIndent(int lineStart, String line) {
        // An indent is two leading spaces on a line longer than 3 characters.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean isWrappedLine(String line) {
        // Empty lines and lines ending in '\n' are not treated as wrapped.
        return line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }
}
