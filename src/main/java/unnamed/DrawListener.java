package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obvelia.DrawView;

/**
 * Draws a DrawView's content: value is what the view holds (for the battery, the fill width).
 */
public interface DrawListener
{
	public void drawBatteryIcon(DrawView view, Canvas canvas, Paint paint, Object value);
}
