package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Makes the view of an adapter's item for a HorizontalSlideView.
 */
public interface ViewFactory
{
	public View createView(AdapterView<?> view, Adapter adapter, int position, View convertView, ViewGroup parent);
}
