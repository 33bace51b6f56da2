package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Builds the start screen's image from a saved picture.
 */
public class StartImageLoader
{
	/**
	 * null when the file holds no picture.
	 */
	public static ImageView loadStartImage(Activity activity, int gravity, String path, int height)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
		{
			return null;
		}
		ImageView imageView = new ImageView(activity);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return imageView;
	}
}
